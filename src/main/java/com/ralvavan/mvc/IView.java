package com.ralvavan.mvc;

/**
 * A view driven by an {@link IPresenter}.
 */
public interface IView {

    /**
     * Called by the presenter that drives this view, so the view can reach it.
     */
    void setPresenter(Object presenter);
}
