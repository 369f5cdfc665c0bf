package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Notified by a SimpleCursorManager when one of its cursors gains or loses focus.
 */
public interface CursorListener {

    /**
     * Fired methode when a cursor is selected
     * @param cursor the selected cursor
     */
    public void onCursorSelected(SimpleCursorManager cursor);
    /**
     * Fired methode when a cursor has stopped moving and lost focus
     * @param cursor the concerned cursor
     */
    public void onCursorLostFocus(SimpleCursorManager cursor);
}
