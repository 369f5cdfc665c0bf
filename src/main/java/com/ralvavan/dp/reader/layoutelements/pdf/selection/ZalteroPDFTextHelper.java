/*
 * Implements the PDF text helper interface with fixed results only: every object-returning lookup
 * and conversion gives null, counts and indexes give 0, array lookups give empty arrays, isReady
 * gives false and copying to the clipboard does nothing. No state is kept, so pushContext and
 * popContext track nothing and getDisplayContext never returns a context.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class ZalteroPDFTextHelper implements PDFTextHelper {

    @Override
    public String getFullText(boolean forceSlowGetText) {
        return null;
    }

    @Override
    public String getFullText() {
        return null;
    }

    @Override
    public String getText(int index, int length) {
        return null;
    }

    @Override
    public int getTextLength() {
        return 0;
    }

    /**
     * Both overloads return index 0 whatever the position or tolerance, so every lookup lands on
     * the first character.
     */
    @Override
    public int getCharIndex(PointF posInPdf) {
        return 0;
    }

    @Override
    public int getCharIndex(PointF posInPdf, int xTolerance, int yTolerance) {
        return 0;
    }

    @Override
    public Character getCharAtPos(int charIndex) {
        return null;
    }

    @Override
    public Character getCharAtPos(PointF posInPdf) {
        return null;
    }

    @Override
    public TextExcerpt getWord(int charIndex) {
        return null;
    }

    @Override
    public TextExcerpt getWord(PointF intentPosition) {
        return null;
    }

    @Override
    public TextExcerpt getExcerpt(PointF firstCharPositionRatio, PointF lastCharPositionRatio) {
        return null;
    }

    /**
     * The empty array lets callers loop over segments without a null check; the frame is not read.
     */
    @Override
    public SegmentHelper.Segment[] getSegments(Rect frame) {
        return new SegmentHelper.Segment[0];
    }

    /**
     * Both line lookups return 0 for any index, so each line seems to start and end at the first
     * character.
     */
    @Override
    public int getLineStartIndexFor(int index) {
        return 0;
    }

    @Override
    public int getLineLastIndexFor(int index) {
        return 0;
    }

    @Override
    public void copyToClipboard(Context context, TextExcerpt currentExcerpt) {
    }

    /**
     * Returns a zero-length array for any excerpt, including null, since the argument is never
     * read.
     */
    @Override
    public RectF[] getExcerptSurroundingRectF(TextExcerpt excerpt) {
        return new RectF[0];
    }

    @Override
    public RectF convertRectFFromDeviceToPage(RectF deviceRect) {
        return null;
    }

    @Override
    public RectF convertRectFFromPageToDevice(RectF pdfRect) {
        return null;
    }

    @Override
    public PointF convertFromPDFToDevicePosition(PointF pdfPos) {
        return null;
    }

    @Override
    public PointF convertFromDeviceToPDFPosition(PointF devicePos) {
        return null;
    }

    @Override
    public RectF getCharBox(int index) {
        return null;
    }

    @Override
    public int getDeviceWidth() {
        return 0;
    }

    @Override
    public int getDeviceHeight() {
        return 0;
    }

    @Override
    public int getPageNumber() {
        return 0;
    }

    @Override
    public DisplayContext pushContext(DisplayContext context) {
        return null;
    }

    @Override
    public DisplayContext popContext() {
        return null;
    }

    @Override
    public DisplayContext getDisplayContext() {
        return null;
    }

    /**
     * Reports not ready for every context, including null.
     */
    @Override
    public boolean isReady(DisplayContext mDisplayContext) {
        return false;
    }
}
