package com.ralvavan.afdptemplatemodule.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments a drawer entry of HomeKioskActivity shows as its main content.
 */
public class ModuleGenericDrawerMainFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ModuleGenericDrawerMainFragment() {
        super();
    }
}
