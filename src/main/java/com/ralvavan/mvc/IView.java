package com.ralvavan.mvc;

/**
 * A view driven by an {@link IPresenter}.
 */
public interface IView {

    /**
     * Hands the view the presenter that drives it.
     */
    void setPresenter(Object presenter);
}
