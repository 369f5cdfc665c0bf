/*
 * Builds the settings page as a vertical list of section views chosen by string keys. newInstance
 * stores the key list in the arguments. onCreateView reads that list and fills the container, and
 * update() rebuilds the sections from the same list. Between resume and pause the fragment is the
 * TouchLocker listener, and it shows an overlay view while touches are locked.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.RestoreView;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.fragment.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements TouchLocker.TouchLockListener, UpdateCallback {

    /**
     * These keys must match the ones the activity puts in the list; an unknown key produces no
     * view and no separator.
     */
    public static final String SETTINGS_ANALYTICS = "analytics";
    public static final String SETTINGS_PUSH = "settingsPush";
    public static final String SETTINGS_ABOUT = "settingsAbout";
    public static final String SETTINGS_RESTORE = "settingsRestore";
    public static final String SETTINGS_LICENCES = "settingsLicences";
    public static final String SETTINGS_LEGAL = "settingsLegal";
    public static final String SETTINGS_ARGS_NAME = "settingsArgumentName";

    protected View _touchLockerView;
    protected LinearLayout _settingsContainer;
    /**
     * Set only in onCreateView, so update() does nothing before the view has been created.
     */
    protected List<String> _settingViewsType;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance(ArrayList<String> settingViewsTypes) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(SETTINGS_ARGS_NAME, settingViewsTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        _touchLockerView = view.findViewById(R.id.touch_locker_view);
        _settingsContainer = ((LinearLayout) view.findViewById(R.id.settings_container));

        if (getArguments() != null) {
            _settingViewsType = getArguments().getStringArrayList(SETTINGS_ARGS_NAME);

            // With a null or empty list, the container stays empty.
            if (_settingViewsType != null && _settingViewsType.size() > 0) {
                displaySettingsViews(_settingViewsType);
            }
        }

        return view;
    }

    @Override
    public void update() {
        if (_settingViewsType != null && _settingViewsType.size() > 0) {
            displaySettingsViews(_settingViewsType);
        }
    }

    private void displaySettingsViews(List<String> typeList) {
        View settingsView;
        // The container is cleared first so that repeated update() calls replace the sections
        // instead of adding duplicates.
        _settingsContainer.removeAllViews();

        for (String type : typeList) {
            // Reset on each pass so that a key that yields no view cannot re-add the previous
            // key's view.
            settingsView = null;
            switch (type) {

                case SETTINGS_ANALYTICS:
                    settingsView = new AnalyticsSettingsView(getActivity());
                    break;

                case SETTINGS_PUSH:
                    // The push and restore flags are checked again here, so a key in the list is
                    // skipped when its flag is now off.
                    if (KioskParams.isPushEnabled(getContext())) {
                        if (KioskParams.isPushSettingsByTitleEnabled(getContext())) {
                            settingsView = getPushByTitleSettingsView();
                        }
                        else {
                            settingsView = getPushSettingsView();
                        }
                    }
                    break;

                case SETTINGS_RESTORE:
                    if (KioskParams.isRestoreEnable(getContext())) {
                        settingsView = new RestoreView(getActivity());
                    }
                    break;

                case SETTINGS_ABOUT:
                    settingsView = LayoutInflater.from(getContext()).inflate(R.layout.about_view, _settingsContainer, false);
                    break;

                case SETTINGS_LICENCES:
                    settingsView = new LicencesView(getActivity());
                    break;

                case SETTINGS_LEGAL:
                    // The legal section appears only when the legal URL string resource is
                    // non-empty.
                    if (!TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_legals_url))) {
                        settingsView = new LegalView(getActivity());
                    }
                    break;
            }

            if (settingsView != null) {
                _settingsContainer.addView(settingsView);
            }

            // No separator after the last entry
            if (typeList.indexOf(type) < typeList.size() - 1 && settingsView != null) {
                // Example: if settingsAbout, settingsLicences and settingsLegal all produce views,
                // the container holds about, separator, licences, separator, legal.
                _settingsContainer.addView(createSeparator());
            }
        }

    }

    protected View getPushSettingsView() {
        PushSettingsView pushSettingsView = (PushSettingsView) LayoutInflater.from(getContext()).inflate(R.layout.settings_push_view, _settingsContainer, false);
        // Every push settings view built here has automatic download enabled.
        pushSettingsView.setIsAutomaticDownloadEnabled(true);
        return pushSettingsView;
    }

    /**
     * By default the by-title variant is the same view as plain push settings; subclasses can
     * override it.
     */
    protected View getPushByTitleSettingsView() {
        return getPushSettingsView();
    }

    private View createSeparator() {
        View view = new View(getActivity());
        // A full-width divider 1 dip high, coloured with the drawer menu divider colour.
        int height = Pixels.convertDipsToPixels(1);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.drawer_menu_divider_color));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is the touch lock listener only while resumed; pausing sets the listener
        // back to null.
        TouchLocker.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TouchLocker.getInstance().setListener(null);
    }

    @Override
    public void onTouchLockStateChanged(boolean isLocked) {
        if (!isLocked) {
            // The overlay is hidden when touches are unlocked and shown while they are locked.
            _touchLockerView.setVisibility(View.GONE);
        } else {
            _touchLockerView.setVisibility(View.VISIBLE);
        }
    }
}
