package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup placed next to an anchor view. On show and update, subclasses measure their content
 * against the anchor's rect on screen (onMeasureAndLayout) and give the position with
 * setWidgetSpecs: with a y only, the popup is centred horizontally on the screen and moved by
 * computeXOffset; with x and y, it is put there (plus computeXOffset).
 */
public abstract class AnchoredPopup extends PopupWindow {

    private final Context _context;
    private final int[] _location = new int[2];
    private final Rect _anchorRect = new Rect();

    protected View anchoredView;

    private int _popupX;
    private int _popupY;
    private boolean _hasPopupX;

    public AnchoredPopup(Context context) {
        super(context);
        _context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background: without a background drawable, older platforms don't dismiss
        // the popup on an outside touch or the back key.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Measures the content for the anchor's rect on screen and calls setWidgetSpecs.
     */
    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

    /**
     * The horizontal offset of the popup: from the screen centre when only y was given, from the
     * given x otherwise.
     */
    protected abstract int computeXOffset(Rect anchorRect, View contentView, View anchorView);

    protected void setWidgetSpecs(int popupY) {
        // _popupX is left as it was, but it is ignored while _hasPopupX is false.
        _hasPopupX = false;
        _popupY = popupY;
    }

    protected void setWidgetSpecs(int popupX, int popupY) {
        _hasPopupX = true;
        _popupX = popupX;
        _popupY = popupY;
    }

    /**
     * The content view must be set first. onMeasureAndLayout must call setWidgetSpecs; otherwise
     * the position from the last call is used, which before any call is y 0, centred.
     */
    public void show(View anchor) {
        anchoredView = anchor;
        View contentView = getContentView();
        if (contentView == null) {
            throw new IllegalStateException("The content view of the popup is not set");
        }
        computeAnchorRect(anchor);
        onMeasureAndLayout(_anchorRect, contentView);
        int xOffset = computeXOffset(_anchorRect, contentView, anchor);
        if (_hasPopupX) {
            showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, _popupX + xOffset, _popupY);
        } else {
            showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, _popupY);
        }
    }

    /**
     * Places the popup again for the anchor; a width or height of -1 keeps the current one.
     */
    @Override
    public void update(View anchor, int width, int height) {
        // Does nothing until the popup is shown with show(anchor).
        if (anchor == null || !isShowing()) {
            return;
        }
        anchoredView = anchor;
        View contentView = getContentView();
        computeAnchorRect(anchor);
        onMeasureAndLayout(_anchorRect, contentView);
        // The gravity given at show is kept, so x is again from the left or from the centre.
        int xOffset = computeXOffset(_anchorRect, contentView, anchor);
        // The new values are taken from the subclass and this x is set the same way as in show.
        update(_hasPopupX ? _popupX + xOffset : xOffset, _popupY, width, height);
    }

    private void computeAnchorRect(View anchor) {
        // The rect is in screen coordinates, like the x and y that showAtLocation takes.
        anchor.getLocationOnScreen(_location);
        _anchorRect.set(_location[0], _location[1], _location[0] + anchor.getWidth(), _location[1] + anchor.getHeight());
    }
}
