package com.ralvavan.dp.reader.layoutelements.translation.render;

/**
 * Holds one spread render request. Width and height are full container pixels, and the rendered
 * bitmap is half of each. The right page url may be empty, in which case only the left page is
 * sent to the page script. Instances are mutable and are read when the task runs, so changing one
 * after it is queued changes what gets drawn.
 */
public class DisplaySpreadParameter {
    /**
     * Width for render canvas
     */
    private int _containerWidth;
    /**
     * Height for render canvas
     */
    private int _containerHeight;
    /**
     * Index of the spread to render
     */
    private int _spreadIndex;
    /**
     * Url of the left page for this spread
     */
    private String _leftPageUrl;
    /**
     * Url of the right page for this spread
     */
    private String _rightPageUrl;

    /**
     * Constructor.
     *
     * @param containerWidth
     * @param containerHeight
     * @param spreadIndex
     * @param leftPageUrl
     * @param rightPageUrl
     */
    public DisplaySpreadParameter(final int containerWidth, final int containerHeight, final int spreadIndex,
                                  final String leftPageUrl, final String rightPageUrl) {
        _containerWidth = containerWidth;
        _containerHeight = containerHeight;
        _spreadIndex = spreadIndex;
        _leftPageUrl = leftPageUrl;
        _rightPageUrl = rightPageUrl;
    }

    public int getContainerWidth() {
        return _containerWidth;
    }

    public void setContainerWidth(final int containerWidth) {
        this._containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return _containerHeight;
    }

    public void setContainerHeight(final int containerHeight) {
        this._containerHeight = containerHeight;
    }

    public int getSpreadIndex() {
        return _spreadIndex;
    }

    public void setSpreadIndex(final int spreadIndex) {
        this._spreadIndex = spreadIndex;
    }

    public String getLeftPageUrl() {
        return _leftPageUrl;
    }

    public void setLeftPageUrl(final String leftPageUrl) {
        this._leftPageUrl = leftPageUrl;
    }

    public String getRightPageUrl() {
        return _rightPageUrl;
    }

    public void setRightPageUrl(final String rightPageUrl) {
        this._rightPageUrl = rightPageUrl;
    }
}
