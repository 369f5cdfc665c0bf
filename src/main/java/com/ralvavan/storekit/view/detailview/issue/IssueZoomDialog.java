/*
 * Shows a dialog fragment for one issue id, whose content is inflated from a layout with a themed
 * context. newInstance puts the id into the arguments; onCreate reads it back from the arguments,
 * or from saved state when there are none, and onSaveInstanceState writes it under the same key.
 * The content view is built in onCreateDialog, not onCreateView.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;

public class IssueZoomDialog extends DialogFragment {

    private static final String ARGS_ISSUE_ID = "argsIssueId";

    private View _inflatedView;
    private String _issueId;


    public static IssueZoomDialog newInstance(final String issueId) {
        IssueZoomDialog issueZoomDialog = new IssueZoomDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_ISSUE_ID, issueId);

        issueZoomDialog.setArguments(args);
        return issueZoomDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates the content view here, because onCreateDialog runs before onCreateView.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        // A null parent is passed because the builder, not a view group, attaches the view.
        _inflatedView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_issue_zoom, null, false);
        builder.setView(_inflatedView);

        Dialog dialog = builder.create();
        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments survive recreation, so saved state is read only for an instance created
        // without arguments.
        if (getArguments() != null) {
            _issueId = getArguments().getString(ARGS_ISSUE_ID);
        } else if (savedInstanceState != null) {
            _issueId = savedInstanceState.getString(ARGS_ISSUE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created in onCreateDialog and attached by the dialog builder, so none is returned here.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARGS_ISSUE_ID, _issueId);
    }
}
