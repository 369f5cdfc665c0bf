/*
 * Shows an info dialog with an icon, title and text, reporting the user's answer to the given
 * listener.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

public interface KioskDialogListener {

    void showInfoDialog(final int resourceIconID, final String title, final String content, final DialogUtils.SimpleQuestionListener simpleQuestionListener);

}
