/*
 * Base task that parses an AveGenAction in the background and hands the list, with the original
 * action, to the executor; setIGenActionExecutor must be called before postExecute runs.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

public abstract class GenActionParserTask<R> extends Task<AveGenAction, List<R>> {

    private IGenActionExecutor<R> _executor;

    public GenActionParserTask(AveGenAction data) {
        super(data);
    }

    public void setIGenActionExecutor(IGenActionExecutor<R> executor) {
        _executor = executor;
    }

    @Override
    public void postExecute(List<R> result) {
        _executor.executeGenericParserResult(_data, result);
    }

    @Override
    public abstract List<R> doInBackground();
}
