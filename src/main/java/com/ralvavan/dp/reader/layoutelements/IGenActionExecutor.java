package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Runs generic actions and the lists parsed from them; T matches the parser task's result type.
 */
public interface IGenActionExecutor<T> {

    /**
     * Execute a generic Action
     *
     * @param view optional source view
     * @param aveGenAction
     */
    public void executeGenAction(View view, AveGenAction aveGenAction);

    /**
     * Execute a generic Action
     *
     * @param aveGenAction
     */
    public void executeGenAction(AveGenAction aveGenAction);

    /**
     * Execute the result List parsed from a given generic Action
     *
     * @param action
     * @param actions
     */
    public void executeGenericParserResult(AveGenAction action, List<T> actions);
}
