/*
 * Shows caller content in a framed popup with an arrow strip below it, placed above or below an
 * anchor view through the AnchoredPopup base. buildUI nests the framed container and the arrow row
 * in one vertical layout and hands it to the base class, so later setContentView calls only add to
 * the container. When the anchor is a SpreadSeekBar, computeXOffset aligns the popup with the
 * bar's cursor and, near a screen edge, moves the arrow off center toward the cursor. _arrowOffset
 * keeps that arrow shift so show and layout passes reapply it.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.AnchoredPopup;

/**
 * Simple popup view for a spread bar content.
 */
public class SpreadThumbPopup extends AnchoredPopup {

    /**
     * Root view of this popup.
     */
    protected FrameLayout _containerLayout;

    /**
     * Maximum size of the thumb.
     */
    protected int _maxSize = 200;

    /**
     * Spans the full popup width so the arrow can sit anywhere under the content.
     */
    private FrameLayout _arrowContainer;

    private ImageView _arrowView;

    /**
     * Wraps the arrow; its left padding is what sets the arrow's horizontal position.
     */
    private LinearLayout _paddingArrow;

    /**
     * Arrow shift from center in pixels; negative moves it left, positive right.
     */
    private int _arrowOffset = 0;

    /**
     * Constructor.
     *
     * @param context The context of the view.
     */
    public SpreadThumbPopup(Context context) {
        super(context);
        buildUI();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param sizeMax The maximum size.
     */
    public SpreadThumbPopup(Context context, int sizeMax) {
        super(context);
        _maxSize = sizeMax;
        buildUI();
    }

    /**
     * Construct the UI.
     */
    private void buildUI() {

        LinearLayout popupLayout = new LinearLayout(getContext());
        popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        _containerLayout = new FrameLayout(getContext());
        _containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _containerLayout.setBackgroundResource(R.drawable.afdpreader_spread_bar_popup_edges);

        _arrowContainer = new FrameLayout(getContext());
        _arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        _paddingArrow = new LinearLayout(getContext());
        _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        _arrowView = new ImageView(getContext());
        _arrowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _arrowView.setImageResource(R.drawable.afdpreader_spread_bar_popup_arrow);

        _paddingArrow.addView(_arrowView);

        _arrowContainer.addView(_paddingArrow);

        popupLayout.addView(_containerLayout);
        popupLayout.addView(_arrowContainer);

        // Must call the base setContentView, because this class's own override only adds children
        // to _containerLayout.
        super.setContentView(popupLayout);
    }

    /**
     * Set the content view.
     *
     * @param contentView The view in which to set in the content.
     */
    @Override
    public void setContentView(View contentView) {
        // Each call adds another child to the framed container without removing earlier ones.
        _containerLayout.addView(contentView);
    }

    /**
     * @see AnchoredPopup#show(View)
     */
    @Override
    public void show(View anchor) {
        // Reapplied before showing so the arrow uses the current measured widths.
        setArrowXOffset(_arrowOffset);
        super.show(anchor);
    }

    /**
     * Compute the layout.
     * <p/>
     * The popup goes above the anchor when there is more room above it, below otherwise.
     *
     * @param ancharRect
     * @param contentView
     */
    @Override
    protected void onMeasureAndLayout(Rect ancharRect, View contentView) {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView.getMeasuredHeight();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int dyTop = ancharRect.top;
        int dyBottom = screenHeight - ancharRect.bottom;
        // Example: anchor top 900 and bottom 980 on a 1280 px screen gives dyTop 900 against
        // dyBottom 300, so the popup goes above.
        boolean onTop = dyTop > dyBottom;

        // Passes the anchor top minus the content height when above, or the anchor bottom when
        // below.
        setWidgetSpecs(onTop ? ancharRect.top - rootHeight : ancharRect.bottom);

        computeArrowPosition();
    }


    /**
     * Compute the Arrow Position;
     */
    private void computeArrowPosition() {
        setArrowXOffset(_arrowOffset);
    }

    /**
     * Set the arrow offset.
     *
     * @param offset The offset to set.
     */
    private void setArrowXOffset(int offset) {
        _arrowOffset = offset;
        // Left padding that centers the arrow in its container, plus the offset; example:
        // container 200, arrow 20, offset 0 gives 100 - 10 = 90.
        int arrowPosition = (int) ((_arrowContainer.getMeasuredWidth() / 2f) - (_arrowView.getMeasuredWidth() / 2f) + _arrowOffset + 0.5f);
        // A nonzero position is applied as left padding with LEFT gravity; a position of exactly 0
        // falls back to CENTER gravity with no padding.
        if (arrowPosition != 0) {
            _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        } else {
            _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        _paddingArrow.setPadding(arrowPosition, 0, 0, 0);
    }

    /**
     * Update thepopup position.
     */
    public void updatePosition() {
        if (anchoredView != null) {
            update(anchoredView, -1, -1);
        }
    }


    /**
     * @see AnchoredPopup#update(View, int, int)
     */
    @Override
    public void update(View anchor, int width, int height) {
        super.update(anchor, width, height);
    }


    /**
     * @param ancharRect  anchor rect.
     * @param contentView content view of the rootView.
     * @param anchorView  The anchor view.
     * @return the x offset of the view.
     */
    @Override
    protected int computeXOffset(Rect ancharRect, View contentView, View anchorView) {

        int xOffset = 0;

        if (anchorView instanceof SpreadSeekBar) {
            // Cursor position measured from the seek bar's left edge; for any other anchor this
            // stays 0.
            xOffset = (int) (((SpreadSeekBar) anchorView).getCursorOffset() + 0.5f);
        }

        // Makes the offset relative to the anchor's center; example: cursor at 300 in a 600 px bar
        // gives 300 - 300 = 0.
        xOffset = (int) (xOffset - ancharRect.width() / 2f + 0.5f);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // The sum is the cursor's x on screen; when it is under half the content width from the
        // left edge, the arrow moves left, e.g. cursor x 40 with content 200 gives -(100 - 40) =
        // -60.
        if ((xOffset + (ancharRect.width() / 2f) + ancharRect.left) < contentView.getMeasuredWidth() / 2f) {
            int arrowOfset = (int) ((contentView.getMeasuredWidth() / 2f - (xOffset + (ancharRect.width() / 2f) + ancharRect.left)) + 0.5f) * -1;
            setArrowXOffset(arrowOfset);
        } else if ((screenWidth - contentView.getMeasuredWidth() / 2f) < (xOffset + (ancharRect.width() / 2f) + ancharRect.left)) {
            // Mirror case at the right edge: screen 720, cursor x 700, content 200 gives 100 - 20
            // = 80, moving the arrow right.
            int arrowOfset = (int) (contentView.getMeasuredWidth() / 2f - (screenWidth - (ancharRect.left + xOffset + (ancharRect.width() / 2f))) + 0.5f);
            setArrowXOffset(arrowOfset);
        } else {
            setArrowXOffset(0);
        }

        // The returned offset is the same in all three cases; only the arrow is changed for the
        // edges.
        return xOffset;
    }

}
