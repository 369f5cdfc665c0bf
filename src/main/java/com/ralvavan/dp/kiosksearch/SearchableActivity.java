/*
 * Shows the issues matching a search query: each ACTION_SEARCH intent, whether it launched the
 * activity or came to the running one, gives a query that becomes the title and goes to the
 * application's search presentation, whose answer fills the list view built in onCreate.
 */
package com.ralvavan.dp.kiosksearch;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.SearchIssuesListView;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchEntitiesListener;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

/**
 * Searchable activity: runs the query of each ACTION_SEARCH intent through the search
 * presentation and shows the issues found.
 */
public class SearchableActivity extends AppCompatActivity {

    /** Cache, then web service, as the other issue lists ask. */
    private static final int SEARCH_FLAGS = 259;

    protected SearchIssuesListView _searchIssuesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _searchIssuesListView = new SearchIssuesListView(this);
        setContentView(_searchIssuesListView);
        // Runs after setContentView, so a result arriving at any time has the list view to fill.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer intent from now on rather than the one that first
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any other intent, or none, leaves the title and list as they are.
        if (intent == null || !Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        setTitle(query);
        StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSearchPresentation().searchForIssues(query, SEARCH_FLAGS,
                new SearchEntitiesListener<IssueKiosk>() {
                    @Override
                    public void retrieveEntities(@Nullable List<IssueKiosk> entities, int outputFlags, @NonNull ConnectionError connectionError) {
                        // The answer comes back after the request; a finishing activity's view is
                        // no longer updated. The list may be null, and the error is passed on as
                        // it came.
                        if (!isFinishing()) {
                            _searchIssuesListView.setDataset(entities, connectionError, 0);
                        }
                    }
                });
    }
}
