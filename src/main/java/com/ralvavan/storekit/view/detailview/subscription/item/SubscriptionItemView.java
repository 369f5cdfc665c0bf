/*
 * Shows one subscription offer: its localized interval, its price, and either a "subscribe to"
 * text or a subscriber text with a check mark. Child views and helpers are created in
 * onFinishInflate, so the view must come from a layout containing the expected IDs before
 * updateModel is called. updateModel fills the texts and calls updateState, which sets colors,
 * background, border and the click listener from the model. A click either asks the controller to
 * subscribe and reacts to the callback type, or shows a snackbar. A callback of any other type
 * re-runs updateState to refresh the cell.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.ItemSubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.ItemSubscriptionControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.SubscriptionItemCellViewDTO;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.restore.RestoreDialog;

public class SubscriptionItemView extends PercentFrameLayout implements StoreKitGenericItemInterface<SubscriptionItemCellViewDTO> {

    // Controller for this view
    private ItemSubscriptionControllerInterface _controller;

    // Model for this view
    private SubscriptionItemCellViewDTO _model;

    // Subscription interval (ex: 1 month)
    private TextView _interval;

    // Subscription price
    private TextView _price;

    // Subscribe to & subscriber
    private RelativeLayout _subscribe;

    // Subscribe to text
    private TextView _subscribeText;

    // Subscribe check mark
    private ImageView _subscribeCheck;

    // ColorStateList
    private ColorStateList _colorStateList;

    /**
     * Built once per view with the already-purchased message, and shown when a subscribe attempt
     * reports ALREADY_BOUGHT.
     */
    private RestoreDialog _restoreDialog;

    public SubscriptionItemView(Context context) {
        super(context);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In layout editor previews, the lookups, controller and application singleton calls below
        // are skipped.
        if(isInEditMode()) {
            return;
        }
        // Find the subscription interval (ex: 1 month)
        _interval = (TextView) findViewById(R.id.subscription_interval);

        // Find the subscription price
        _price = (TextView) findViewById(R.id.subscription_price);

        // Find the subscribe to area
        _subscribe = (RelativeLayout) findViewById(R.id.subscribe_to);

        // Find the subscribe to text
        _subscribeText = (TextView) findViewById(R.id.subscribe_to_text);

        // Find the subscribe check mark
        _subscribeCheck = (ImageView) findViewById(R.id.subscribe_to_check);

        // Adds a shadow of radius 1, offset 2 px right and 2 px down, in the theme's opposite
        // color.
        _price.setShadowLayer(1, 2, 2, StoreKitApplication.getInstance().getKioskTheme().getPrimaryOppositeColor());

        // Create the controller
        _controller = new ItemSubscriptionControllerImpl();

        // Create the restore dialog used if already bought
        _restoreDialog = new RestoreDialog(getContext());
        _restoreDialog.displayGenericMessageAlreadyPurchase();

        // A negated attribute matches when that state is absent, so the second set means "not
        // enabled". ColorStateList picks the first set that matches.
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};

        // The enabled state uses the theme's dark primary color and the disabled state uses the
        // system darker gray, in the same order as the state sets.
        int[] colors = new int[]{StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor(),
                getResources().getColor(android.R.color.darker_gray)};

        _colorStateList = new ColorStateList(states, colors);
        // From here on, the price color follows _price.setEnabled, which enableItem drives.
        _price.setTextColor(_colorStateList);

        // Runs after _colorStateList is built, which enableItem needs. The item looks enabled
        // until a model says otherwise.
        enableItem(true);
    }

    @Override
    public void updateModel(SubscriptionItemCellViewDTO model) {
        // A null model is ignored, and the previous texts and listener stay.
        if (model != null) {

            _model = model;
            // The localized interval is inserted into the popup_subscription_time_text format
            // string.
            _interval.setText(String.format(getContext().getResources().getString(R.string.popup_subscription_time_text), getLocalInterval(_model.getProduct().getSubscriptionInterval())));
            _price.setText(_model.getProduct().getSku().getPrice());

            updateState();
        }
    }

    /**
     * Rebuilds all model-driven appearance and replaces the click listener, so it can be called
     * again from the purchase callback to refresh the cell.
     */
    private void updateState() {

        if(_model.getProduct().isSubscribed()){
            _subscribeText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
            _subscribeCheck.setVisibility(VISIBLE);
        } else {
            _subscribeText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
            // INVISIBLE keeps the check mark's space, so the text does not shift between the two
            // states.
            _subscribeCheck.setVisibility(INVISIBLE);
        }

        enableItem(_model.isEnabled());



        // Chooses a dark or light background from a model flag; the last item in a family gets a
        // different border as its foreground.
        setItemBackground(_model.isColorDarker() ? R.drawable.subscription_item_background_dark : R.drawable.subscription_item_background_light);

        setItemForeground(_model.isLastInFamily() ? R.drawable.subs_border_last : R.drawable.subs_border);

        // Only an item that is enabled and not yet subscribed gets the purchase click handler.
        if (_model.isEnabled() && !_model.getProduct().isSubscribed()) {

            // With no title IDs the method returns before setting any listener, so whatever
            // listener was set earlier stays in place.
            if(_model.getProduct().getTitleIDs() == null || _model.getProduct().getTitleIDs().isEmpty())
                return;

            // The first title ID is the one passed to the subscribe call.
            final String titleId = _model.getProduct().getTitleIDs().get(0);
            // Set subscribe callback
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The listener reads _model at click time, so a model set later through
                    // updateModel is used. titleId, by contrast, stays fixed at the value it had
                    // when the listener was set.
                    _controller.subscribe(_model.getProduct(), titleId, _model.getFromView(), new SubscriptionListener() {

                        @Override
                        public void callback(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
                            // A connectivity error shows the no-internet snackbar anchored on the
                            // clicked view.
                            if (PurchaseCallbackType.CONNECTIVITY_ERROR.equals(purchaseCallbackType)) {
                                SKSnackbar.makeNoInternetSnackBar(v, null).show();
                            } else if (PurchaseCallbackType.ALREADY_BOUGHT.equals(purchaseCallbackType)) {
                                _restoreDialog.show();
                            } else if (PurchaseCallbackType.ERROR.equals(purchaseCallbackType)) {
                                final Snackbar snack = SKSnackbar.make(v, getResources().getString(R.string.an_error_occurred), Snackbar.LENGTH_LONG);
                                // The action label comes from the system's own "OK" string, not
                                // from the app's resources.
                                snack.setAction(Resources.getSystem().getString(android.R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snack.dismiss();
                                    }
                                });
                                snack.show();
                            } else {
                                // Every other callback type refreshes the cell. For example, the
                                // cell switches to the subscriber text and check mark if the
                                // product now reports subscribed.
                                updateState();
                            }
                        }
                    });

                }
            });
        } else {
            // Reached when the item is disabled or already subscribed; both cases show the
            // already-subscribed message.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Snackbar snack = SKSnackbar.make(v, getResources().getString(R.string.subscription_already_subscribed_to_title), Snackbar.LENGTH_LONG);
                    snack.setAction(Resources.getSystem().getString(android.R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snack.dismiss();
                        }
                    });
                    snack.show();
                }
            });
        }

    }

    private void enableItem(boolean isEnabled){
        // A single-state array yields the dark primary color for true and darker gray for false.
        // The subscribe area takes that color directly as its background, while the price text
        // picks its color through its enabled state.
        _subscribe.setBackgroundColor(_colorStateList.getColorForState(new int[]{isEnabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled}, _colorStateList.getDefaultColor()));
        _price.setEnabled(isEnabled);
    }

    private void setItemBackground(@DrawableRes int drawable) {
        // getDrawable(int, Theme) exists from API 21; older devices use the deprecated overload
        // without a theme, plus setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(getResources().getDrawable(drawable, getContext().getTheme()));
        } else {
            setBackgroundDrawable(getResources().getDrawable(drawable));
        }
    }

    private void setItemForeground(@DrawableRes int drawable) {
        // Uses the same API 21 split as setItemBackground; FrameLayout's setForeground is used on
        // both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setForeground(getResources().getDrawable(drawable, getContext().getTheme()));
        } else {
            setForeground(getResources().getDrawable(drawable));
        }
    }

    /**
     * Maps seven exact English interval strings to localized resource texts. For example, "1 year"
     * becomes the popup_subscription_1_year_text string, while any other value such as "2 weeks"
     * is returned unchanged. A null argument throws NullPointerException at the first equals call.
     */
    private String getLocalInterval(String intervalRetrieved) {
        String intervalResource = intervalRetrieved;
        if(intervalRetrieved.equals("7 days") || intervalRetrieved.equals("1 month") || intervalRetrieved.equals("2 months") || intervalRetrieved.equals("3 months") || intervalRetrieved.equals("6 months") || intervalRetrieved.equals("1 year") || intervalRetrieved.equals("1 season")) {
            if (intervalRetrieved.equals("7 days")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_7_days_text));
            } else if (intervalRetrieved.equals("1 month")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_1_month_text));
            } else if (intervalRetrieved.equals("2 months")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_2_month_text));
            } else if (intervalRetrieved.equals("3 months")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_3_month_text));
            } else if (intervalRetrieved.equals("6 months")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_6_month_text));
            } else if (intervalRetrieved.equals("1 year")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_1_year_text));
            } else if (intervalRetrieved.equals("1 season")) {
                intervalResource = String.format(getResources().getString(R.string.popup_subscription_1_season_text));
            }
        }
        return intervalResource;
    }

}
