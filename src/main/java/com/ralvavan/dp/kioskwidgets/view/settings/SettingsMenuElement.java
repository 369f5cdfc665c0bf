/*
 * Pairs a menu label with the Fragment class to create when that entry is picked;
 * SettingsMenuFragment matches entries by this name.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.support.v4.app.Fragment;

public class SettingsMenuElement {

    private String _name;
    private java.lang.Class<? extends Fragment> _fragment;

    public SettingsMenuElement(String name, Class<? extends Fragment> fragment) {
        _name = name;
        _fragment = fragment;
    }

    public String getName() {
        return _name;
    }

    public Class<? extends Fragment> getFragment() {
        return _fragment;
    }
}
