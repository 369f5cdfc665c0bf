/*
 * Callback contract for views reporting that one or several AVE action descriptions occurred,
 * passing the originating view.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public interface AveActionListener {

    void onAveActionsHappened(View source, List<AveActionDescription> actions);

    void onAveActionHappened(View source, AveActionDescription action);
}
