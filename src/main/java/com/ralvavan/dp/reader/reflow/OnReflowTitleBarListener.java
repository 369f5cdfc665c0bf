package com.ralvavan.dp.reader.reflow;

/**
 * Listener for the reflow title bar.
 *
 */
public  interface OnReflowTitleBarListener {

}
