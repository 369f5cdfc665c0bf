package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

/**
 * A marker of a page: an area that becomes the main marker of its channel while it is shown, which
 * performs its actions, and performs its leave actions once another takes its place. In a scrolling sub
 * layout each marker owns a range of scroll positions (start to end), markers being ordered by their
 * place on the page.
 */
public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable<LEMarker> {

    private int _orderPosition;
    private int _startPosition;
    private int _endPosition;

    public LEMarker(Context context) {
        super(context);
    }

    @Override
    public void onPreload() {
        // A marker has no content to fetch, so it counts as loaded as soon as its colour is set.
        setBackgroundColor(getLayoutElementDescription().getColor());
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    /**
     * @return true when the marker lies in the part of its parent that is shown
     */
    public boolean isVisibleFromParentRect() {
        // False until a visible rect has been given; afterwards true while any part of the bounds
        // overlaps it.
        return _currentVisibleRect != null && _currentVisibleRect.isIntersect(_bounds);
    }

    public void trigerActivatedMarker() {
        performOnAveActions(getLayoutElementDescription().getAllAveActions());
    }

    public void trigerDeactivatedMarker() {
        performOnAveActions(getLayoutElementDescription().getOnLeaveMarkerActions());
    }

    public void setOrderPosition(int orderPosition) {
        _orderPosition = orderPosition;
    }

    public int getStartPosition() {
        return _startPosition;
    }

    public void setStartPosition(int startPosition) {
        _startPosition = startPosition;
    }

    public int getEndPosition() {
        return _endPosition;
    }

    public void setEndPosition(int endPosition) {
        _endPosition = endPosition;
    }

    @Override
    public int compareTo(LEMarker another) {
        // Ascending by order position, equal positions compare as 0. Compared rather than
        // subtracted, so extreme positions cannot overflow.
        return (_orderPosition < another._orderPosition) ? -1 : ((_orderPosition == another._orderPosition) ? 0 : 1);
    }
}
