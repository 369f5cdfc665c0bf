/*
 * Shows a restore-purchases button that opens a StoreKit RestoreDialog and logs an analytics event
 * on each tap. The constructors chain to the three-argument one. That constructor sets vertical
 * padded layout parameters and then inflates R.layout.restore_view into the view itself. The
 * dialog is created once during init and reused for every tap.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.storekit.view.restore.RestoreDialog;

public class RestoreView extends LinearLayout implements View.OnClickListener
{
    private RestoreDialog _restoreDialog;

    public RestoreView(Context context)
    {
        this(context, null);
    }

    public RestoreView(Context context, AttributeSet attrs)
    {
        // Passes -1 as defStyle for the one- and two-argument forms.
        this(context, attrs, -1);
    }

    public RestoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setLayoutParams();
        init();
    }

    private void setLayoutParams()
    {
        setOrientation(VERTICAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingInPx = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        // Animates changes to children, such as views being added or removed.
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void init()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view, so the lookups below search the newly
        // attached children.
        View inflatedView = layoutInflater.inflate(R.layout.restore_view, this, true);
        _restoreDialog = new RestoreDialog(getContext());

        TextView restoreButton = (TextView) inflatedView.findViewById(R.id.restore_control);
        // The button is tinted with the app's primary dark color from resources, not the kiosk
        // theme.
        restoreButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_solid_primary_dark_color));
        restoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the restore control reacts, since this view listens for clicks on that child alone.
        if (v.getId() == R.id.restore_control)
        {
            _restoreDialog.show();

            trackAnalyticsEvent();
        }
    }

    /**
     * Builds an event with the ks_restore tracking type as its action and a fixed category. It is
     * sent through the analytics controller from the ModuleKioskApplication factory.
     */
    public void trackAnalyticsEvent()
    {
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.ks_restore.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_restore_event"));
    }
}
