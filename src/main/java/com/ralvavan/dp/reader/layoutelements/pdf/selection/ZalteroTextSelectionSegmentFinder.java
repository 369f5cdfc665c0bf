/*
 * Turns a pointer position into a character index while a selection is being extended, by probing
 * text segments inside rectangles placed around the cursor. getIndex takes the character box at
 * the excerpt's start when moving forward, or at its end when moving backward, and converts its
 * corners to device coordinates to serve as a reference point. It then asks the subclass to build
 * rectangles keyed by corner id and to order them by where the reference lies relative to the
 * cursor. findInWidenedRect fetches the segments for each rectangle in that order and returns the
 * first index that the subclass's findIndex yields. Both the rectangles and their order sit in
 * instance fields that each getIndex call overwrites.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Algorithm of this finder :
 * <ul>
 *     <li> Accept only one solution provided by the order List provider : iterate over it for every direction</li>
 *     <li> For each "sub finder" provided by the order list, iterate over it and get first excerpt found</li>
 * </ul>
 */
public abstract class ZalteroTextSelectionSegmentFinder implements SelectionFinder {

    /**
     * Corner ids that serve as SparseArray keys and as entries in the order list; the vertical
     * finder builds only the two top ones.
     */
    protected final int TOP_LEFT        = 0,
                        TOP_RIGHT       = 1,
                        BOTTOM_LEFT     = 2,
                        BOTTOM_RIGHT    = 3;

    /**
     * Rectangles and their trial order from the latest getIndex call; findInWidenedRect reads both
     * after getIndex has replaced them.
     */
    private SparseArray<Rect> _surroundingRects;
    private List<Integer> _order;

    @Override
    public int getIndex(TextExcerpt excerpt, PointF devicePosition, PDFTextSelector.SelectionDirection direction, PDFTextHelper helper) {
        // Without an excerpt there is no anchor character, so the no-match value -1 is returned.
        if (excerpt == null)
            return -1;
        SegmentFinderInfo info = new SegmentFinderInfo();
        info.direction = direction;
        info.helper = helper;
        info.excerpt = excerpt;
        RectF lastClickedCharBox;
        PointF armRightReference;
        PointF armLeftReference;
        if (direction == PDFTextSelector.SelectionDirection.FORWARD) { // Choose which reference (left arm or right arm) to use depending on selection direction
            // Forward selection anchors on the excerpt's first character and backward selection on
            // its last; a null box from getCharBox ends the search with -1.
            lastClickedCharBox = helper.getCharBox(excerpt.getStartIndex());
        } else {
            lastClickedCharBox = helper.getCharBox(excerpt.getEndIndex());
        }
        if (lastClickedCharBox == null)
            return -1;
        // The left reference is the box's top-left corner and the right reference its bottom-right
        // corner, both still in page coordinates at this point.
        info.deviceLeftReference = armLeftReference = new PointF(lastClickedCharBox.left, lastClickedCharBox.top);
        info.deviceRightReference = armRightReference = new PointF(lastClickedCharBox.right, lastClickedCharBox.bottom);
        // The two PointF objects are shared with info.deviceLeftReference and
        // deviceRightReference, so converting them in place also leaves those fields holding
        // device coordinates.
        helper.convertFromPDFToDevicePosition(armLeftReference);
        helper.convertFromPDFToDevicePosition(armRightReference);

        // Forward uses the converted top-left corner and backward the bottom-right corner,
        // truncated to ints; for example, a converted corner of (102.7, 48.2) becomes reference
        // (102, 48).
        if (direction == PDFTextSelector.SelectionDirection.FORWARD) {
            info.reference = new Point((int)armLeftReference.x, (int)armLeftReference.y);
        } else { // BACKWARD
            info.reference = new Point((int)armRightReference.x, (int)armRightReference.y);
        }
        // The cursor is truncated the same way, so it and the reference can be compared on the
        // same integer grid.
        info.cursorPosition = new Point((int)devicePosition.x, (int)devicePosition.y);

        this._surroundingRects = buildRects(info);
        this._order = this.order(info);

        // A null order yields -1. The horizontal order always matches a branch, but the vertical
        // order returns null whenever the reference lies below the cursor.
        return _order != null ? findInWidenedRect(info) : -1;
    }

    private int findInWidenedRect(SegmentFinderInfo info) {
        int index;
        // Rectangles are tried in the subclass's order. Ids missing from the array and rectangles
        // with null segments are skipped, and the first index other than -1 wins.
        for (int rectId, i = 0; i < _order.size(); i++) { // Try rects until one matches
            rectId = _order.get(i);
            Rect rect = _surroundingRects.get(rectId, null);
            if (rect == null ) continue;
            SegmentHelper.Segment[] segments = info.helper.getSegments(rect);
            if (segments == null)
                continue;
            if ((index = findIndex(info, rectId, segments)) != -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns a character index chosen from the segments found in rectangle rectId, or -1 for
     * none.
     */
    protected abstract int findIndex(SegmentFinderInfo info, int rectId, SegmentHelper.Segment[] segments);

    /**
     * Builds the rectangles around info.cursorPosition, keyed by the corner ids.
     */
    protected abstract SparseArray<Rect> buildRects(SegmentFinderInfo info);

    /**
     * Returns the corner ids in trial order, or null to try none.
     */
    protected abstract List<Integer> order(SegmentFinderInfo info);

    /**
     * Per-call data for the subclass hooks. reference and cursorPosition are device pixels, and
     * the left and right references are device-space corners of the anchor character box.
     */
    public static class SegmentFinderInfo {
        public Point reference;
        public PointF deviceLeftReference;
        public PointF deviceRightReference;
        public Point cursorPosition;
        public PDFTextSelector.SelectionDirection direction;
        public PDFTextHelper helper;
        public TextExcerpt excerpt;
    }

    public static class HorizontalIndexFinder extends ZalteroTextSelectionSegmentFinder {
        /**
         * Width floor for each rectangle; the horizontal distance between the cursor and the right
         * reference is added to it.
         */
        protected final int MIN_RECT_WIDTH = 30;

        protected final int RECT_HEIGHT = 20;

        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
            // Example: cursor x 200 and right reference x 150 give width 30 + 50 = 80. The left
            // rectangles then span x 120..200 and the right ones 200..280, each 20 high above or
            // below the cursor.
            int rect_width = MIN_RECT_WIDTH + (int)Math.abs(info.cursorPosition.x - info.deviceRightReference.x);
            int rect_height = RECT_HEIGHT;
            SparseArray<Rect> surroundingRects = new SparseArray<Rect>();
            surroundingRects.append(TOP_LEFT, new Rect(info.cursorPosition.x - rect_width, info.cursorPosition.y - rect_height, info.cursorPosition.x, info.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y - rect_height, info.cursorPosition.x + rect_width, info.cursorPosition.y));
            surroundingRects.append(BOTTOM_LEFT, new Rect(info.cursorPosition.x - rect_width, info.cursorPosition.y, info.cursorPosition.x, info.cursorPosition.y + rect_height));
            surroundingRects.append(BOTTOM_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y, info.cursorPosition.x + rect_width, info.cursorPosition.y + rect_height));
            return surroundingRects;
        }

        @Override
        protected List<Integer> order(SegmentFinderInfo info) {
            // With <= and >= on both axes one branch always matches, and ties on x or y fall into
            // the earliest branch. The rectangle in the reference's quadrant is tried first, then
            // the other on the same side, then the opposite side; for example, reference (100,
            // 100) and cursor (150, 200) try top-left first.
            if (info.reference.x <= info.cursorPosition.x && info.reference.y <= info.cursorPosition.y) { // Top left of device context
                return new ArrayList<Integer>(Arrays.asList(TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT));
            } else if (info.reference.x >= info.cursorPosition.x && info.reference.y <= info.cursorPosition.y) { // Top right
                return new ArrayList<Integer>(Arrays.asList(TOP_RIGHT, BOTTOM_RIGHT, TOP_LEFT, BOTTOM_LEFT));
            } else if (info.reference.x >= info.cursorPosition.x && info.reference.y >= info.cursorPosition.y) { // Bottom right
                return new ArrayList<Integer>(Arrays.asList(BOTTOM_RIGHT, TOP_RIGHT, BOTTOM_LEFT, TOP_LEFT));
            } else if (info.reference.x <= info.cursorPosition.x && info.reference.y >= info.cursorPosition.y) { // Bottom left
                return new ArrayList<Integer>(Arrays.asList(BOTTOM_LEFT, TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT));
            }
            return null;
        }

        @Override
        protected int findIndex(SegmentFinderInfo info, int rectId, SegmentHelper.Segment[] segments) {
            int index = -1;
            for (SegmentHelper.Segment segment : segments) {
                if (rectId == TOP_LEFT || rectId == BOTTOM_LEFT) { // If left rect, get furthest right character (since we compare character indexes, last is furthest)
                    // A segment's last index is start + length - 1, so a segment at 40 with length
                    // 5 ends at 44.
                    int lastIndex = segment.getIndex() + segment.getLength() - 1;
                    if (lastIndex > index) {
                        index = lastIndex;
                    }
                } else { // RIGHT RECTS
                    int firstIndex = segment.getIndex();
                    // Keeps the smallest non-negative start, and takes the first segment's start
                    // while nothing has been chosen yet.
                    if (firstIndex < index && firstIndex >= 0 || index < 0) {
                        index = firstIndex;
                    }

                }
            }

            if (index != -1) {
                // A hit on the left while moving forward is pushed to the end of its line, and a
                // hit on the right while moving backward to the start of its line.
                if ((rectId == TOP_LEFT || rectId == BOTTOM_LEFT) && info.direction == PDFTextSelector.SelectionDirection.FORWARD) {
                    index = info.helper.getLineLastIndexFor(index);
                }
                if ((rectId == TOP_RIGHT || rectId == BOTTOM_RIGHT) && info.direction == PDFTextSelector.SelectionDirection.BACKWARD) {
                    index = info.helper.getLineStartIndexFor(index);
                }
                return index;
            }
            return -1;
        }
    }

    public static class VerticalIndexFinder extends ZalteroTextSelectionSegmentFinder {
        /**
         * Height floor for each rectangle; the vertical distance between the cursor and the right
         * reference is added to it.
         */
        protected final int MIN_RECT_HEIGHT = 30;

        protected final int RECT_WIDTH = 20;

        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
            int rect_width = RECT_WIDTH;
            // Example: cursor y 300 and right reference y 220 give height 30 + 80 = 110, so both
            // rectangles span y 190..300 and reach 20 pixels to each side of the cursor.
            int rect_height = MIN_RECT_HEIGHT + (int)Math.abs(info.cursorPosition.y - info.deviceRightReference.y);
            SparseArray<Rect> surroundingRects = new SparseArray<Rect>();
            surroundingRects.append(TOP_LEFT, new Rect(info.cursorPosition.x - rect_width, info.cursorPosition.y - rect_height, info.cursorPosition.x, info.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y - rect_height, info.cursorPosition.x + rect_width, info.cursorPosition.y));
            return surroundingRects;
        }

        @Override
        protected List<Integer> order(SegmentFinderInfo info) {
            // Only a reference above or level with the cursor is handled; a reference below it
            // returns null, and the whole search then gives -1.
            if (info.reference.x <= info.cursorPosition.x && info.reference.y <= info.cursorPosition.y) { // Top left of device context
                return new ArrayList<Integer>(Arrays.asList(TOP_LEFT, TOP_RIGHT));
            } else if (info.reference.x >= info.cursorPosition.x && info.reference.y <= info.cursorPosition.y) { // Top right
                return new ArrayList<Integer>(Arrays.asList(TOP_RIGHT, TOP_LEFT));
            }
            return null;
        }

        @Override
        protected int findIndex(SegmentFinderInfo info, int rectId, SegmentHelper.Segment[] segments) {
            int index = -1;

            // put all segment concerned by this callback in a big array

            List<Integer> indexes = new ArrayList<Integer>();

            // Expands each segment into its character indexes; for example, start 10 with length 3
            // adds 10, 11 and 12.
            for (SegmentHelper.Segment segment : segments) {
                for (int startIndex = segment.getIndex(), i = 0; i < segment.getLength(); i++, startIndex++) {
                    indexes.add(startIndex);
                }
            }

            if (indexes.size() == 0)
                return index;

            double minDistance = 0d;

            for (int currentIndex : indexes) {
                if (!isValidIndex(info, currentIndex)) // Ignore indexes outside the current selection bounds
                    continue;
                RectF charbox = info.helper.getCharBox(currentIndex);
                if (charbox == null)
                    continue;

                charbox = info.helper.convertRectFFromPageToDevice(charbox);

                // Distance is measured to the bottom-center of each character box in device space.
                PointF centeredPoint = new PointF(charbox.left + ((charbox.right - charbox.left)/2), charbox.bottom);

                double distance = Math.sqrt(((info.cursorPosition.x - centeredPoint.x) * (info.cursorPosition.x - centeredPoint.x)) + ((info.cursorPosition.y - centeredPoint.y) * (info.cursorPosition.y - centeredPoint.y)));
                // Because the comparison is strict, the earlier index in the list is kept when
                // distances are equal.
                if (index != -1 && minDistance > distance || index == -1) {
                    // Keep the character whose bottom center is closest to the cursor
                    index = currentIndex;
                    minDistance = distance;
                }
            }

            if (!isValidIndex(info, index)) {
                index = -1;
            }

            return index;
        }

        private boolean isValidIndex(SegmentFinderInfo info, int index) {
            // Forward accepts indexes at or after the excerpt's start and backward at or before
            // its end, so the result never lies on the far side of the anchor.
            return index != -1 && (info.direction == PDFTextSelector.SelectionDirection.FORWARD && index >= info.excerpt.getStartIndex() || info.direction == PDFTextSelector.SelectionDirection.BACKWARD && index <= info.excerpt.getEndIndex());
        }
    }
}
