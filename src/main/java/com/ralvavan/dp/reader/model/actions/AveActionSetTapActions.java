package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Action that keeps tap action list.
 */
public class AveActionSetTapActions extends AveActionDescription
{
    /** List of action that are bound to this action. */
    private List<AveActionDescription> _tapActions;
    /** Number of executions of the actions in the action list. */
    private int _numberOfExecutions;

    public AveActionSetTapActions()
    {
        super(SPECIAL_ACTION_SET_TAP_ACTIONS);
    }

    /**
     * Returns the action list.
     *
     * @return the action list.
     */
    public List<AveActionDescription> getTapActions()
    {
        // A null list gives a new empty list each call, so additions to it are lost. A list that
        // was set is returned live and can be changed by the caller.
        return _tapActions == null ? new ArrayList<AveActionDescription>() : _tapActions;
    }

    /**
     * Returns the number of times the action's action list should be executed.
     *
     * @return the number of executions.
     */
    public int getNumberOfExecutions()
    {
        return _numberOfExecutions;
    }

    /**
     * Sets the action's action list.
     *
     * @param tap the action list.
     */
    public void setTapActions(List<AveActionDescription> tap)
    {
        _tapActions = tap;
    }

    /**
     * Sets the number of executions required.
     *
     * @param c the number of executions.
     */
    public void setNumberOfExecutions(int c)
    {
        _numberOfExecutions = c;
    }

    @Override
    public String toString()
    {
        return "AveActionSetTapActions got " + (_tapActions == null ? "0" : Integer.toString(_tapActions.size())) + " actions to execute " + _numberOfExecutions + " times.";
    }
}
