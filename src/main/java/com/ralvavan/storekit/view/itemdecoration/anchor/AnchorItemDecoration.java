package com.ralvavan.storekit.view.itemdecoration.anchor;

import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws section header views over a RecyclerView and pins the current section's header at the top
 * offset. Header holders are cached per section key.
 */
public class AnchorItemDecoration extends RecyclerView.ItemDecoration {
    // cache for headers
    private Map<String, RecyclerView.ViewHolder> _headerCache = new HashMap<>();
    private Map<View, Point> _headerCachePosition = new HashMap<>();
    private AnchorHeaderAdapterInterface _adapterInterface;

    /**
     * Constructor
     *
     * @param adapterInterface the interface to implement by the adapter of the recyclerview
     */
    public AnchorItemDecoration(AnchorHeaderAdapterInterface adapterInterface) {
        _adapterInterface = adapterInterface;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        onLayoutHeaders(c, parent);
    }

    public void onLayoutHeaders(Canvas canvas, RecyclerView parent) {

        // Nothing is drawn while the RecyclerView animates, so the headers disappear for those
        // frames.
        if (parent.isAnimating()) {
            return;
        }

        _headerCachePosition.clear();
        boolean shouldDrawFirstAnchor = true;
        int topPosition = 0;
        int leftPosition = 0;
        if (_adapterInterface != null) {
            topPosition = _adapterInterface.getTopAnchorPosition();
            leftPosition = _adapterInterface.getLeftAnchorPosition();
        }
        int count = parent.getChildCount();
        View firstView = null;

        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            // This can be NO_POSITION (-1) for children being removed. The firstView check skips
            // negative positions.
            int adapterPos = parent.getChildAdapterPosition(parent.getChildAt(layoutPos));
            View currentView = parent.getChildAt(layoutPos);
            if (hasHeaderAbove(adapterPos)) {
                // Only the first section boundary that reaches the top offset draws the sticky
                // header, using the section of the previous item.
                if (shouldDrawFirstAnchor && (currentView.getTop()) <= topPosition) {
                    // Sticky Anchor here
                    updateStickyAnchorOffset(canvas, parent, leftPosition, currentView.getTop(), Math.max(adapterPos - 1, 0));
                    shouldDrawFirstAnchor = false;

                }

                RecyclerView.ViewHolder holder = getAnchor(parent, adapterPos);
                // The new section's header is drawn below the current item's bottom plus the top
                // offset.
                drawHeaders(canvas, holder.itemView, leftPosition, currentView.getBottom() + topPosition);
            }

            // Let's find the first view of a section
            if (firstView == null) {
                if (adapterPos >= 0 && _adapterInterface.getSection(adapterPos) != null) {
                    firstView = parent.getChildAt(layoutPos);
                }
            }

        }

        // No header above, let's draw the first one
        if (shouldDrawFirstAnchor && parent.getChildCount() > 0 && firstView != null) {
            int firstViewAdapterPos = parent.getChildAdapterPosition(firstView);
            RecyclerView.ViewHolder holder = getAnchor(parent, firstViewAdapterPos);
            drawHeaders(canvas, holder.itemView, leftPosition, Math.max(topPosition, firstView.getTop()));
        }
    }

    /**
     * Returns true if the previous item has a section and this item's section differs from it.
     */
    public boolean hasHeaderAbove(int position) {
        // The previous item belongs to a section
        return position > 0 && _adapterInterface.getSection(position - 1) != null &&

                // and this item starts a different section
                !(_adapterInterface.getSection(position - 1).equals(_adapterInterface.getSection(position)));

    }

    private void updateStickyAnchorOffset(Canvas c, RecyclerView parent, int _leftOffset, int topOffset, int adapterPos) {
        RecyclerView.ViewHolder holder = getAnchor(parent, adapterPos);
        drawHeaders(c, holder.itemView, _leftOffset, topOffset);

    }

    /**
     * Get the AnchorViewHolder for this position, created it if you need it
     *
     * @param parent   The parent of the ViewHolder if this ViewHolder has to be created
     * @param position The position of the ViewHolder
     * @return The Anchor of the filtered position
     */
    private RecyclerView.ViewHolder getAnchor(RecyclerView parent, int position) {
        String key = _adapterInterface.getSection(position);
        RecyclerView.ViewHolder holder;

        // If the Anchor is already in cache, return it
        if (key != null && _headerCache.containsKey(key)) {
            holder = _headerCache.get(key);
        } else {
            // If we don't have the viewHolder already in cache, let's create it
            holder = _adapterInterface.onCreateAnchorViewHolder(parent, position);
            View header = holder.itemView;
            _adapterInterface.onBindAnchorViewHolder(holder, position);

            // Take the whole width of the RecyclerView. Height is WRAP_CONTENT
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Put the anchor in the cache
            _headerCache.put(key, holder);
        }

        return holder;

    }

    private void drawHeaders(Canvas c, View header, int leftOffset, int topOffset) {
        // layout() takes right and bottom, computed from the offsets and measured size. The translate
        // below positions the header on the canvas.
        header.layout(leftOffset, topOffset, leftOffset + header.getMeasuredWidth(), topOffset + header.getMeasuredHeight());
        c.save();
        c.translate(leftOffset, topOffset);
        header.draw(c);
        c.restore();
    }
}
