package com.ralvavan.dp.reader.model.events.glasspane;

import com.ralvavan.dp.reader.glasspane.Glasspane;

/**
 * Event that asks to show or hide a glasspane bar
 * 
 * 
 */
public class ShowHideGlasspanebarEvent extends GlasspaneEvent {

    protected Glasspane.GlasspaneBar _bar;
    protected boolean _show;

    /**
     * The bar is not checked for null, but getFeatureCode and toString dereference it.
     */
    public ShowHideGlasspanebarEvent(Glasspane.GlasspaneBar bar, boolean show) {
        _bar = bar;
        _show = show;
    }

    /**
     * @return the glasspane bar concerned by this event
     */
    public Glasspane.GlasspaneBar getBar() {
        return _bar;
    }

    /**
     * @return the feature code of the bar
     */
    public int getFeatureCode() {
        // Delegates to the bar each call, so the code reflects the bar's current state.
        return _bar.getFeatureCode();
    }

    /**
     * @return true if the bar has to be shown
     */
    public boolean show() {
        return _show;
    }

    @Override
    public String toString() {
        return "ShowHideGlasspanebarEvent: bar id(" + getFeatureCode() + ") show:" + show();
    }
}
