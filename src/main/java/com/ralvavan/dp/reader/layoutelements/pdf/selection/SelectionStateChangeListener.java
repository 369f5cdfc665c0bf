package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * The listener of the State Machine designed to give feedback of its state
 */
public interface SelectionStateChangeListener {

    /**
     * history holds the earlier states, oldest first, and does not yet include the state being
     * left.
     */
    public void onStateChanged(List<SelectionDetector.SelectingState> history, SelectionDetector.SelectingState newState);

}
