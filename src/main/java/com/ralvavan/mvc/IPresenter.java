package com.ralvavan.mvc;

import android.widget.BaseAdapter;

/**
 * Binds a model M to a view V and keeps the view up to date with it.
 */
public interface IPresenter<M, V extends IView> {

    M getModel();

    V getView();

    void setModel(M m);

    /**
     * By the IView contract, the presenter calls the view's setPresenter.
     */
    void setView(V v);

    /**
     * The adapter, if any, to notify when the model changes.
     */
    void setAdapter(BaseAdapter adapter);
}
