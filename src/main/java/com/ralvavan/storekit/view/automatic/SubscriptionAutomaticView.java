/*
 * Shows the automatic-subscription block: a line of text and a subscribe button whose label and
 * check mark reflect whether the user is already a subscriber. Child views are looked up and
 * themed in onFinishInflate, so the layout must contain the referenced ids, and the update methods
 * need that step to have run outside edit mode. A click anywhere on the view hands the SKU list
 * last passed to setSkuList to SubscriptionViewUtil.displaySubscription.
 */
package com.ralvavan.storekit.view.automatic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.theme.KioskThemeInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

import java.util.List;

public class SubscriptionAutomaticView extends RelativeLayout
{
    private TextView _subscriptionText;

    private View _subscriptionBtn;
    private TextView _subscriptionBtnText;
    private ImageView _subscribeCheck;
    private List<String> _skuList;

    public SubscriptionAutomaticView(Context context, AttributeSet attrs)
    {
        // Passes -1 as defStyle on to the three-argument constructor.
        this(context, attrs, -1);
    }

    public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // In the layout editor the children are not looked up, so every field stays null there.
        if (!isInEditMode())
        {
            _subscriptionText = (TextView) findViewById(R.id.subscription_automatic_text);

            _subscriptionBtn = findViewById(R.id.subscription_button);
            _subscriptionBtnText = (TextView) findViewById(R.id.subscribe_to_text);
            _subscribeCheck = (ImageView) findViewById(R.id.subscribe_to_check);

            setMainBackgroundColor();

            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // _skuList is read when the click happens, so a later setSkuList call changes
                    // what is shown; it is null if setSkuList was never called.
                    SubscriptionViewUtil.getInstance().displaySubscription(SubscriptionAutomaticView.this.getContext(), _skuList, SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_subscription.name());
                }
            });
        }
    }

    private void setMainBackgroundColor()
    {
        KioskThemeInterface theme = StoreKitApplication.getInstance().getKioskTheme();

        // Colors come from the application-wide kiosk theme at inflation time, so a theme change
        // afterwards does not reach views already built.
        _subscriptionBtn.setBackgroundColor(theme.getPrimaryDarkColor());
        _subscriptionText.setTextColor(theme.getPrimaryTitleColor());
    }

    public void updateToNoSubscribedView()
    {
        _subscriptionText.setText(getResources().getString(R.string.store_element_subscription_not_already_subscriber));
        _subscriptionBtn.setVisibility(VISIBLE);
        _subscriptionBtnText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
        // INVISIBLE rather than GONE keeps the check mark's space in the layout.
        _subscribeCheck.setVisibility(INVISIBLE);
    }

    public void updateToSubscribedView()
    {
        _subscriptionText.setText(getResources().getString(R.string.store_element_subscription_already_subscriber));
        _subscriptionBtn.setVisibility(VISIBLE);
        _subscriptionBtnText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
        _subscribeCheck.setVisibility(VISIBLE);
    }

    public void setSkuList(List<String> skuList)
    {
        // Keeps the caller's list reference as given.
        _skuList = skuList;
    }
}
