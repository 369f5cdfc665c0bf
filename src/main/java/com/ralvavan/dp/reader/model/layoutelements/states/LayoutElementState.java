package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * The state of a layout element that a view of the same element takes over (for example when it is
 * shown in full screen and back): the index of the content it shows. Element kinds with more to keep
 * extend it.
 */
public class LayoutElementState implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 0 until set, so a fresh state shows the first content.
     */
    private int _contentIndex;

    public int getContentIndex()
    {
        return _contentIndex;
    }

    public void setContentIndex(int contentIndex)
    {
        _contentIndex = contentIndex;
    }
}
