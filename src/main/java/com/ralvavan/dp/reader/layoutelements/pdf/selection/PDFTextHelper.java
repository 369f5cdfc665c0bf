/*
 * Contract for text access on a PDF page. It maps between character indexes, excerpts and points,
 * gives character boxes, words and line bounds, and converts points and rectangles between device
 * and page coordinates. It also exposes the display context it is working in. The selectors and
 * segment finders in this package call it with device-space points and rectangles and get
 * character indexes back.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public interface PDFTextHelper {

    public int getTextLength();

    public String getText(int startIndex, int length);

    public String getFullText();

    public String getFullText(boolean tag);

    public RectF[] getExcerptSurroundingRectF(TextExcerpt textExcerpt);

    public TextExcerpt getExcerpt(PointF pressPoint, PointF releasePoint);

    /**
     * Callers in this package treat a negative index as no character found.
     */
    public int getCharIndex(PointF point, int page, int scale);

    public int getCharIndex(PointF point);

    /**
     * The box is in page coordinates; the segment finders convert it to device space before
     * comparing it with the cursor, and skip null boxes.
     */
    public RectF getCharBox(int index);

    public Character getCharAtPos(PointF point);

    public Character getCharAtPos(int index);

    public TextExcerpt getWord(int charIndex);

    public TextExcerpt getWord(PointF point);

    /**
     * The horizontal finder uses this and getLineStartIndexFor to stretch a hit to the end or
     * start of its line.
     */
    public int getLineLastIndexFor(int charIndex);

    public int getLineStartIndexFor(int charIndex);

    public void copyToClipboard(Context context, TextExcerpt excerpt);

    public DisplayContext getDisplayContext();

    public DisplayContext pushContext(DisplayContext dc);

    public DisplayContext popContext();

    public boolean isReady(DisplayContext dc);

    /**
     * Takes a device-space rectangle; callers skip a null result.
     */
    public SegmentHelper.Segment[] getSegments(Rect devicePortion);

    public RectF convertRectFFromDeviceToPage(RectF result);

    public RectF convertRectFFromPageToDevice(RectF result);

    public PointF convertFromDeviceToPDFPosition(PointF point);

    public PointF convertFromPDFToDevicePosition(PointF point);

    /**
     * Get the width of the device
     */
    public int getDeviceWidth();

    /**
     * Get the height of the device
     */
    public int getDeviceHeight();

    /**
     * Get the current page number
     */
    public int getPageNumber();
}
