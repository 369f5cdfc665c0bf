/*
 * Pairs an UnzipTask with a view reporting SimpleProgress by handing both to TaskPresenter, then
 * registering itself as that view's presenter.
 */
package com.ralvavan.zip;

import com.ralvavan.tasks.ITaskView;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TaskPresenter;

public class UnzipTaskPresenter<V extends ITaskView<SimpleProgress>> extends TaskPresenter<SimpleProgress, V> {

    /**
     * Registers with no view, unlike the other constructors.
     */
    public UnzipTaskPresenter() {
    }

    public UnzipTaskPresenter(UnzipTask task, V view) {
        super(task, view);
        view.setPresenter(this);
    }

    /**
     * @param task Associated Task
     * @param view Associated View
     */
    public UnzipTaskPresenter(UnzipTask task, V view, boolean globalProgress) {
        super(task, view, globalProgress);
        view.setPresenter(this);
    }
}
