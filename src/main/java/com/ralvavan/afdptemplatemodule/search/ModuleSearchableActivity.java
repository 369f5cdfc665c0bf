/*
 * A search screen that sends a "search" analytics view every time it resumes, after the superclass
 * has resumed.
 */
package com.ralvavan.afdptemplatemodule.search;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.dp.kiosksearch.SearchableActivity;

public class ModuleSearchableActivity extends SearchableActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("search");
    }
}
