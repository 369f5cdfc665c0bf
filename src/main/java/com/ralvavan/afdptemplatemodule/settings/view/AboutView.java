/*
 * Shows an about dialog when this view is tapped. Each tap inflates a fresh content layout, fills
 * in the version labels and hands the layout to SettingPopupUtils as a full-size dialog. A long
 * press on the powered-by image inside that dialog fades the versions block in or out. The shared
 * _versionsLayout field ties that listener to the most recently inflated dialog.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.SettingPopupUtils;
import com.ralvavan.dp.connection.ConnectionHelper;

public class AboutView extends FrameLayout  implements View.OnClickListener {

    /**
     * Set by every showAboutPopup call to the versions block of the latest dialog; null until the
     * first one.
     */
    private LinearLayout _versionsLayout;

    private OnLongClickListener _versionsLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Switches between GONE and VISIBLE, starting the matching fade first. Any other
            // visibility, such as INVISIBLE, counts as shown and gets hidden.
            if (_versionsLayout.getVisibility() == View.GONE) {
                _versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
                _versionsLayout.setVisibility(View.VISIBLE);
            } else {
                _versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                _versionsLayout.setVisibility(View.GONE);
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    public AboutView(Context context) {
        super(context);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AboutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skips wiring the click listener in the layout editor preview.
        if (isInEditMode())
            return;

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        showAboutPopup();
    }

    public void showAboutPopup() {

        View container = LayoutInflater.from(getContext()).inflate(R.layout.about_content_view, null);

        _versionsLayout = (LinearLayout)container.findViewById(R.id.versions);
        ImageView poweredBy = (ImageView)container.findViewById(R.id.poweredBy);
        TextView appFactoryVersion = (TextView)container.findViewById(R.id.app_factory_version);
        TextView kioskTemplateVersion = (TextView)container.findViewById(R.id.kiosk_template_version);
        TextView readerVersion = (TextView)container.findViewById(R.id.reader_version);

        // The versions block can be revealed only through this long press, so hiding poweredBy
        // below also removes the way to show it.
        poweredBy.setOnLongClickListener(_versionsLongClickListener);

        ConnectionHelper connectionHelper = ConnectionHelper.getInstance(getContext());

        boolean noBranding = connectionHelper.noBrandingPoweredBy();

        if (noBranding)
            poweredBy.setVisibility(View.GONE);

        // The layout is inflated anew on each call, so the same parenthesized suffix is appended
        // once to each label's layout text rather than piling up.
        appFactoryVersion.setText(appFactoryVersion.getText() + " (4.7.2)");
        kioskTemplateVersion.setText(kioskTemplateVersion.getText() + " (4.7.2)");
        readerVersion.setText(readerVersion.getText() + " (4.7.2)");
        SettingPopupUtils.createDialogFragment(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
