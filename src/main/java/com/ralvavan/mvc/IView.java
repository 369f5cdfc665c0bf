package com.ralvavan.mvc;

/**
 * A view driven by an {@link IPresenter}.
 */
public interface IView {
}
