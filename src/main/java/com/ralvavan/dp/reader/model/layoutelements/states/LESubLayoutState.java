package com.ralvavan.dp.reader.model.layoutelements.states;

import com.ralvavan.dp.reader.model.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a sub-layout: its page (the content index), the scroll of its current page and the
 * states of that page's children, keyed as the page's children collection keys them.
 */
public class LESubLayoutState extends LayoutElementState
{
    private static final long serialVersionUID = 1L;

    /**
     * Never null from construction on. getScroll returns this object itself, so changes made to it
     * change the saved state.
     */
    private Constants.Point _scroll = new Constants.Point();
    /**
     * Keys follow the page's children collection. A second addChildState with the same key
     * replaces the earlier state.
     */
    private final Map<String, LayoutElementState> _childrenStates = new HashMap<String, LayoutElementState>();

    public Constants.Point getScroll()
    {
        return _scroll;
    }

    /**
     * Keeps a copy, so later moves of the page do not change the saved scroll.
     */
    public void setScroll(Constants.Point scroll)
    {
        _scroll = new Constants.Point(scroll);
    }

    public Map<String, LayoutElementState> getChildrenStates()
    {
        return _childrenStates;
    }

    public void addChildState(String key, LayoutElementState state)
    {
        _childrenStates.put(key, state);
    }
}
