package com.ralvavan.dp.reader.model.layoutelements.states;

/**
 * The state of an image comparator: the cursor's clip level and the images chosen in the before and
 * after galleries (-1 when a gallery is absent).
 */
public class LEImageComparatorState extends LayoutElementState
{
    private static final long serialVersionUID = 1L;

    /**
     * 0 until a cursor position is saved.
     */
    private int _cursorPosition;
    /**
     * -1 means the gallery is absent. 0 would be its first image, so a state saved without
     * galleries never points at an image.
     */
    private int _beforeGalleryPosition = -1;
    private int _afterGalleryPosition = -1;

    public int getCursorPosition()
    {
        return _cursorPosition;
    }

    public void setCursorPosition(int cursorPosition)
    {
        _cursorPosition = cursorPosition;
    }

    public int getBeforeGalleryPosition()
    {
        return _beforeGalleryPosition;
    }

    public void setBeforeGalleryPosition(int beforeGalleryPosition)
    {
        _beforeGalleryPosition = beforeGalleryPosition;
    }

    public int getAfterGalleryPosition()
    {
        return _afterGalleryPosition;
    }

    public void setAfterGalleryPosition(int afterGalleryPosition)
    {
        _afterGalleryPosition = afterGalleryPosition;
    }
}
