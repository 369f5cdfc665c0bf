package com.ralvavan.dp.kioskwidgets.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * Horizontal progress dialog whose bar can be hidden while only a message is shown.
 */
public class KioskProgressDialog extends ProgressDialog {

    /**
     * The style has to be set before the dialog is first shown, since the dialog's layout is built
     * from it then.
     */
    public KioskProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * The bar exists only once the dialog is shown; before that the call does nothing.
     */
    public void setVisibilityToProgressBar(int visibility) {
        View progressBar = findViewById(android.R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
