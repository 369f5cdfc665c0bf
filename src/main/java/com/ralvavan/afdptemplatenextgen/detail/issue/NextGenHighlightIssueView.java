/*
 * Extends the store kit highlight issue view and replaces its account popup with a launch of the
 * account activity.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;

import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;

public class NextGenHighlightIssueView extends StoreKitHighlightIssueView {
    public NextGenHighlightIssueView(Context context) {
        super(context);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void showAccountPopup() {
        // The activity is started only when the view's context is an AppCompatActivity; in any
        // other context the request is dropped without feedback.
        if (getContext() instanceof AppCompatActivity) {
            Intent intent = new Intent(getContext(), AccountActivity.class);
            getContext().startActivity(intent);
        }
    }
}
