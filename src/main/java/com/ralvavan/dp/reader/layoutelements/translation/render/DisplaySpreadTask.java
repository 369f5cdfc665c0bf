/*
 * Bundles one spread's display parameters with the listener that should receive its bitmap, as a
 * Task whose background and post-execute steps do nothing here, so callers subclass it to supply
 * the work. Equality and hash depend only on the spread index, so two tasks for the same spread
 * compare equal even when their sizes, page URLs or listeners differ.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import com.ralvavan.utils.os.Task;

/**
 * Task used to execute javascript method for spread display.
 */
public class DisplaySpreadTask extends Task<DisplaySpreadParameter, Void> {

    /**
     * The render listener.
     */
    private RenderListener _renderListener;

    /**
     * Constructor.
     *
     * @param data     the data passed to the javascript method.
     * @param listener the render listener to notify the rendered view.
     */
    public DisplaySpreadTask(DisplaySpreadParameter data, RenderListener listener) {
        // The parameter is held by Task and read back through getData() and _data.
        super(data);
        _renderListener = listener;
    }

    /**
     * Called to do background work.
     *
     * @return the result of the task.
     */
    @Override
    public Void doInBackground() {
        // No work by default; HtmlTranslationRenderImpl overrides this with the JavaScript call.
        return null;
    }

    /**
     * Called after method "doInBackground()".
     *
     * @param result the result of the task.
     */
    @Override
    public void postExecute(Void result) {
    }

    /**
     * Getter of _renderListener.
     *
     * @return the render listener.
     */
    public RenderListener getRenderListener() {
        return _renderListener;
    }

    /**
     * Get the data of the spread to display.
     *
     * @return the data (type DisplaySpreadParameter).
     */
    public DisplaySpreadParameter getDisplaySpreadParameter() {
        return getData();
    }

    /**
     * Two tasks are equal when they display the same spread index.
     *
     * @return true if Task are equals, false otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // Container size, page URLs and listener are ignored: two tasks for spread 4 with widths
        // 800 and 1024 are equal.
        return object instanceof DisplaySpreadTask
                && _data.getSpreadIndex() == ((DisplaySpreadTask) object).getDisplaySpreadParameter().getSpreadIndex();
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal tasks always share a hash code.
        return _data.getSpreadIndex();
    }
}
