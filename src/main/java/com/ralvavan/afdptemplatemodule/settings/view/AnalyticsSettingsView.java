/*
 * Provides a settings row with a checkbox that turns analytics on or off, plus a description whose
 * link text opens a configured web page. The stored preference in ModuleSharedPrefManager drives
 * the checkbox: the box is synced from it at construction, and each user change is written back to
 * it. The same value is pushed into static tracking flags on the analytics dispatcher and the
 * stats controller. On detach the checkbox state is written once more, so both stores end up
 * matching what was shown.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.framework.utils.view.ButtonUtils;
import com.ralvavan.storekit.StoreKitApplication;

public class AnalyticsSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    protected AppCompatCheckBox _analyticsCheckView;
    protected TextView _analyticsText;
    protected TextView _analyticsDescriptionText;

    protected ModuleSharedPrefManager _kioskModuleSharePreference;

    public AnalyticsSettingsView(Context context) {
        this(context, null);
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Order matters: init inflates the layout and finds the checkbox, which setColorParams then
     * tints, so swapping them would hand it a null checkbox.
     */
    public AnalyticsSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defineLayoutParams();
        init();
        setColorParams();
    }

    private void defineLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int paddingInPx = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        // Bottom padding is half the others using integer division, e.g. 15px gives 7px.
        setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx / 2);
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void setColorParams() {

        int colorDark = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        int colorDarkWithAlpha = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();

        ButtonUtils.setCheckBoxColors(_analyticsCheckView, colorDark, colorDarkWithAlpha);
    }

    private void init() {

        final String urlString = getResources().getString(R.string.analytics_description_url);
        // With an empty URL resource the link fragment is empty; otherwise the URL fills both
        // placeholders of the formatted-link template.
        CharSequence urlHtml = TextUtils.isEmpty(urlString) ? "" : Html.fromHtml(getResources().getString(R.string.analytics_description_formated_url, urlString, urlString));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_analytics_view, this, true);

        _kioskModuleSharePreference = ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController();

        // Init analytics check view
        _analyticsCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxAnalytics);
        _analyticsText = (TextView) findViewById(R.id.checkBoxTextAnalytics);
        _analyticsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _analyticsCheckView.toggle();
            }
        });
        _analyticsDescriptionText = (TextView) findViewById(R.id.analyticsDescription);
        // The link fragment is embedded in the description template, and the result is parsed as
        // HTML again.
        _analyticsDescriptionText.setText(Html.fromHtml(getResources().getString(R.string.analytics_description_text, urlHtml)));

        _analyticsDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Adds a click span over the first place the raw URL string appears in the rendered
        // description, so tapping it opens the URL through KioskUtils.goToWeb. If the rendered
        // text lacks that string, no span is added.
        clickify(_analyticsDescriptionText, urlString, new OnSpanClickListener() {
            @Override
            public void onClick() {
                KioskUtils.goToWeb(getContext(), Uri.parse(urlString));
            }
        });
        initCheckedView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

        // Analytics check view changed value and is different from shared preference
        if (buttonView == _analyticsCheckView && isChecked != _kioskModuleSharePreference.isAnalyticsEnable()) {
            // The preference is updated before the static flags, and both receive the same value.
            _kioskModuleSharePreference.enableAnalytics(isChecked);
            enableAppTracking(isChecked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Writes the visible state unconditionally, whether or not onCheckedChanged already stored
        // it.
        _kioskModuleSharePreference.enableAnalytics(_analyticsCheckView.isChecked());
        enableAppTracking(_analyticsCheckView.isChecked());
        super.onDetachedFromWindow();
    }

    public void initCheckedView() {
        boolean isAnalyticsEnable = _kioskModuleSharePreference.isAnalyticsEnable();

        // Detaching the listener stops setChecked from calling onCheckedChanged while the box is
        // synced to the stored value.
        _analyticsCheckView.setOnCheckedChangeListener(null);

        _analyticsCheckView.setChecked(isAnalyticsEnable);

        _analyticsCheckView.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the same value on two static flags, so the change applies process-wide to
     * AnalyticsDispatcherImpl and StatsController, not just to this view.
     */
    public static void enableAppTracking(boolean appTracking)
    {
        AnalyticsDispatcherImpl.sAppTrackingEnable = appTracking;
        StatsController.sAppTrackingEnable = appTracking;
    }

    public interface OnSpanClickListener {
        void onClick();
    }

    public static class ClickSpan extends ClickableSpan {

        private OnSpanClickListener mListener;

        public ClickSpan(OnSpanClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {

            // A span built with a null listener does nothing when tapped.
            if (mListener != null) {

                mListener.onClick();
            }
        }
    }

    public static void clickify(TextView view, final String clickableText, final OnSpanClickListener listener) {
        CharSequence text = view.getText();
        String string = text.toString();

        ClickSpan span = new ClickSpan(listener);

        // Matches only the first occurrence; e.g. in "Read our policy here" with clickableText
        // "policy", start is 9 and end is 15.
        int start = string.indexOf(clickableText);
        int end = start + clickableText.length();
        if (start == -1)
            return;

        // Spannable text is marked in place. Any other text is copied into a SpannableString and
        // set back, so the span sits on the text actually displayed.
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(s);
        }

        MovementMethod m = view.getMovementMethod();
        // Spans receive taps only under LinkMovementMethod, so it is installed unless already
        // present.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
