/*
 * Receives generic actions, parses their XML on the handler into a list of action data, and runs
 * each entry by looking up a named action list on this element's description. Each entry names an
 * action list and a delay in seconds: a zero or negative delay runs the list at once, and a
 * positive one posts it for later. Posted runnables stay in _runnableList until they fire, so
 * onUnload can cancel any that are still pending.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LEActionConcentrator extends LEDefault implements IGenActionExecutor<LEActionConcentratorGenActionParser.ActionData> {
    /**
     * Holds delayed runnables that have not fired yet. Copy-on-write lets a runnable remove itself
     * while onUnload iterates over a snapshot, without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<Runnable> _runnableList = new CopyOnWriteArrayList<Runnable>();

    public LEActionConcentrator(Context context) {
        super(context);
    }

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        final AveGenAction genericAction1 = genericAction;

        final Runnable parserRunnable = new Runnable() {
            public void run() {
                LEActionConcentratorGenActionParser parser = new LEActionConcentratorGenActionParser(genericAction1);
                parser.setIGenActionExecutor(LEActionConcentrator.this);
                parser.execute();

            }
        };
        // Parser creation and execution run on the handler. This element is set as the parser's
        // executor, and its executeGenericParserResult receives the resulting list.
        _handler.post(parserRunnable);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<LEActionConcentratorGenActionParser.ActionData> ids) {
        // Execute the Action Data List give by the parser.

        if (ids != null && ids.size() > 0) {
            for (LEActionConcentratorGenActionParser.ActionData currentAction : ids) {
                // Delays are not cumulative: entries with delays 2 and 5 are both posted now, so
                // they fire 2 s and 5 s later, not 2 s and 7 s.
                executeActionData(currentAction);
            }
        }
    }

    public void executeActionData(LEActionConcentratorGenActionParser.ActionData actionData) {

        if (actionData != null) {
            // An id with no matching list, or with an empty list, does nothing.
            final List<AveActionDescription> actionList = ((LEActionConcentratorDescription) getLayoutElementDescription()).getAveActionsList(actionData.getActionId());

            if (actionList != null && !actionList.isEmpty()) {

                if (actionData.getActionDelay() > 0) {

                    Runnable currentRunnable = new Runnable() {
                        public void run() {
                            // Removing itself first keeps the list limited to runnables that are
                            // still pending.
                            _runnableList.remove(this);
                            performOnAveActions(actionList);
                        }
                    };

                    _runnableList.add(currentRunnable);
                    // The delay is in seconds, so a delay of 3 posts the runnable for 3000 ms.
                    _handler.postDelayed(currentRunnable, actionData.getActionDelay() * 1000);
                } else {
                    performOnAveActions(actionList);
                }
            }
        }
    }

    @Override
    public void onUnload() {
        super.onPause();
        // Cancels every delayed action list that has not fired yet, so none runs after unload.
        for (Runnable currentRunnable : _runnableList) {
            _handler.removeCallbacks(currentRunnable);
        }
    }

    @Override
    public void executeGenAction(View Sender, AveGenAction genericAction) {
        // The sender view is ignored here.
        executeGenAction(genericAction);
    }

}
