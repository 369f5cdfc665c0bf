/*
 * Shows the library's issues of one title inside the container of the collapsable store activity.
 * The title id and name come from the launching intent's extras; the id is kept in a field so the
 * first build and each network update refresh the same LibraryListView with it. The network
 * receiver reports the coordinator layout as its container.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.utils.view.StoreModelUtils;

/**
 * The library's issues of one title (CURRENT_TITLE_ID, named CURRENT_TITLE_NAME), opened from the
 * title's row in the library.
 */
public class NextGenIssuesLibraryActivity extends StoreKitCollapsableActivity {

    /**
     * Assigned in onCreate and read again on each network update.
     */
    private LibraryListView _listView;
    private String _titleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing extra leaves the id null, and it goes to updateModel as it is.
        _titleId = getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_ID);
        setTitle(getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_NAME));

        // Inflated against the container without attaching, so it gets the container's layout
        // params, then added by hand.
        View inflatedView = LayoutInflater.from(this).inflate(R.layout.library_fragment, getContainer(), false);
        _listView = (LibraryListView) inflatedView.findViewById(R.id.library_list_view);
        getContainer().addView(inflatedView);
        // With a title id the list shows that title's issue grid, built once the view is measured.
        _listView.updateModel(_titleId);
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                // Rebuilds the list for the same title whenever the receiver reports an update.
                _listView.updateModel(_titleId);
            }

            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }
        };
    }
}
