package com.ralvavan.dp.reader.model.actions;

/**
 * The goToAnchor action binds to a UI element in the current viewer (its contentID).
 * Tapping on the element goes to the desired anchor name.
 * <p/>
 * This action needs to be bound to a UI element.
 */
public class AveActionGoToAnchor extends AveActionDescription
{
    /**
     * Serial UID is shared with AveActionGoToArticle. This does no harm, since the UID is checked
     * per class.
     */
    private static final long serialVersionUID = 6621L;

    /**
     * Null until set. The constructor does not check for it.
     */
    private String _anchorName = null;

    /**
     * Constructor.
     */
    public AveActionGoToAnchor()
    {
        super(ACTION_TYPE_GOTOANCHOR);
    }

    /**
     * Sets the anchor name defined for the text content object.
     * @param anchorName the anchor name.
     */
    public void setAnchorName(String anchorName)
    {
        _anchorName = anchorName;
    }

    /**
     * Gets the anchor name defined for the text content object.
     * @return the anchor name.
     */
    public String getAnchorName()
    {
        return _anchorName;
    }
}
