package com.ralvavan.dp.reader.reflow;

/**
 * Listener for reflow popup actions.
 *
 */
public  interface OnReflowPopupListener {

    /**
     * Fired when the user chooses to go to reflow.
     */
    public void onGoToReflow();

}
