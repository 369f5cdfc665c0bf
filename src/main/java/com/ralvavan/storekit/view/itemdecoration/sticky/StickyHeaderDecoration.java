package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header header decorator that can be added to the {@link android.support.v7.widget.RecyclerView} through
 * {@link android.support.v7.widget.RecyclerView#addItemDecoration(android.support.v7.widget.RecyclerView.ItemDecoration)}.
 * In order for this ItemDecoration to work as expected, the adapter of your {@link android.support.v7.widget.RecyclerView}
 * <b>must</b> implement {@link com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapterInterface} so that this StickyHeaderDecoration will be able to
 * query for headers.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Map keys are the header id turned into a string, so a null id is stored under the key
     * "null".
     */
    private StickyHeaderAdapterInterface _stickyAdapter;

    private int _previousHeaderPos;

    /**
     * Holders whose headers are displayed in the current pass. Rebuilt on every onLayoutHeaders
     * call and used to keep those headers from being recycled.
     */
    private List<RecyclerView.ViewHolder> _holderCache = new ArrayList<>();
    private Map<String, RecyclerView.ViewHolder> _headerCache;

    private OnHeaderViewDisplayer _onHeaderViewDisplayer;

    public StickyHeaderDecoration() {
        _headerCache = new HashMap<>();
    }

    public StickyHeaderDecoration(final StickyHeaderAdapterInterface stickyHeaderAdapterInterface) {
        _stickyAdapter = stickyHeaderAdapterInterface;
        _headerCache = new HashMap<>();
    }

    /**
     * Leaves room above the first row of each section for the header's measured height, so the
     * header can sit there without covering items.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //  we need to shift each item down if its paired with a header
        final int itemPosition = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (itemPosition != RecyclerView.NO_POSITION && hasHeader(parent, itemPosition)) {
            final View header = getHeader(parent, itemPosition).itemView;
            headerHeight = header.getMeasuredHeight();
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        onLayoutHeaders(parent, state);
    }

    /**
     * Returns the cached holder for this position's section, or creates, binds and measures one
     * and caches it. The header keeps its first binding and measurement until it is recycled.
     */
    public RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        String headerId = ""+_stickyAdapter.getHeaderId(position);
        RecyclerView.ViewHolder viewHolder;
        if(headerId != null && _headerCache.containsKey(headerId)) {
            viewHolder = _headerCache.get(headerId);
        } else {
            viewHolder = _stickyAdapter.onCreateHeaderViewHolder(parent, position);

            View header = viewHolder.itemView;
            _stickyAdapter.onBindHeaderViewHolder(viewHolder, position);

            int width = parent.getWidth();
            int height = parent.getHeight();

            // Height is UNSPECIFIED so the header can take its own content height. Width is
            // exactly the parent width less the horizontal padding.
            int heightMode = View.MeasureSpec.UNSPECIFIED;

            //Prepare size of Header
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);

            int childWidth = 0;
            int childHeight = 0;

            // With no layout params both specs stay 0, which means UNSPECIFIED with size 0.
            if(header.getLayoutParams() != null) {
                childWidth =
                        ViewGroup.getChildMeasureSpec(widthSpec,
                                parent.getPaddingLeft() + parent.getPaddingRight(),
                                header.getLayoutParams().width);
                childHeight =
                        ViewGroup.getChildMeasureSpec(heightSpec,
                                parent.getPaddingTop() + parent.getPaddingBottom(),
                                header.getLayoutParams().height);
            }

            header.measure(childWidth, childHeight);

            _headerCache.put(headerId, viewHolder);
        }
        return viewHolder;
    }

    /**
     * Draws headers for the visible children. The first child always shows its section header
     * pinned at the top, and every later child that starts a new section shows its own. Headers
     * that are not shown again are then dropped from the displayer.
     */
    public void onLayoutHeaders(RecyclerView recyclerView, RecyclerView.State state) {
        final int childCount = recyclerView.getChildCount();
        _holderCache.clear();

        //  only one header is displayed per group
        for (int layer = 0; layer < childCount; layer++) {
            final View child = recyclerView.getChildAt(layer);
            final int adapterPosition = recyclerView.getChildAdapterPosition(child);

            if (adapterPosition != RecyclerView.NO_POSITION) {
                final RecyclerView.ViewHolder headerViewHolder = getHeader(recyclerView, adapterPosition);

                // determine if header is sticky
                boolean isSticky = headerViewHolder != null && hasHeader(recyclerView, adapterPosition) && !_holderCache.contains(headerViewHolder);

                if (layer == 0 || isSticky) {
                    _holderCache.add(headerViewHolder);

                    final View headerView = headerViewHolder.itemView;

                    //determining the header top offset
                    int offset = getHeaderTop(recyclerView, child, headerView, adapterPosition, layer);

                    if (_onHeaderViewDisplayer != null) {
                        _onHeaderViewDisplayer.onDisplayHeaderAtPosition(headerView, 0, offset);
                    }
                }
            }
        }

        if (_onHeaderViewDisplayer != null) {
            // Refresh cache and get all the header view
            ArrayList<View> headerListToKeep = new ArrayList<>();
            for (RecyclerView.ViewHolder viewHolder : _holderCache) {
                if (viewHolder.itemView != null) {
                    headerListToKeep.add(viewHolder.itemView);
                }
            }

            // Notify the displayer all headers that will be conserved
            _onHeaderViewDisplayer.onRefreshHeaderViews(headerListToKeep);
        }
    }

    /**
     * Puts the header just above the child. For the top child the result is clamped to at least 0,
     * so the header sticks, unless the last row of its section ends above the header's height. In
     * that case a negative value is returned so the next section pushes it up. For example, a
     * bottom at 30 with a header 50 high gives -20.
     */
    public int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos, int layerPos) {
        int nextViewHeightMargins = 0;

        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            nextViewHeightMargins = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin;
        }

        int offset = child.getTop() - header.getMeasuredHeight() - nextViewHeightMargins;
        if (layerPos == 0) {
            final int count = parent.getChildCount();
            String currentId = _stickyAdapter.getHeaderId(adapterPos);
            for (int i = 1; i < count; i++) {
                //find next view with _header and compute the offset
                String nextId = _stickyAdapter.getHeaderId(adapterPos + i);
                if (currentId != null && nextId != null && !currentId.equalsIgnoreCase(nextId)) {
                    View next = parent.getChildAt(i - 1);
                    if (next.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        nextViewHeightMargins = ((ViewGroup.MarginLayoutParams) next.getLayoutParams()).bottomMargin;
                    }

                    //Check next group row collision with _header
                    int nextGroupOffset = next.getBottom() - (header.getMeasuredHeight() - nextViewHeightMargins);
                    if (nextGroupOffset < 0) {
                        return nextGroupOffset;
                    }
                    break;
                }
            }
            offset = Math.max(0, offset);
        }

        return offset;
    }

    /**
     * True when the item starts a row whose section differs from the row above. In a grid the row
     * width is spanCount divided by this item's span size: 4 spans with span size 1 compares
     * position 9 with position 5. All positions in the first row count as having a header when
     * position 0 has a non-null id.
     */
    public boolean hasHeader(RecyclerView parent, int position) {
        //Check given position has the same header than previous (for row, not for each element of the row)
        int rowNumberOffset = 1;
        if(parent.getLayoutManager() instanceof GridLayoutManager){
            rowNumberOffset = (((GridLayoutManager)parent.getLayoutManager()).getSpanCount())/((GridLayoutManager)parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position);
        }
        if(position - rowNumberOffset < 0){
            return _stickyAdapter.getHeaderId(0) != null;
        }
        else{
            int previousGroupIndex = Math.max(0, position - rowNumberOffset);
            return _stickyAdapter.getHeaderId(position) != null && !_stickyAdapter.getHeaderId(position).equalsIgnoreCase(_stickyAdapter.getHeaderId(previousGroupIndex));
        }
    }


    public OnHeaderViewDisplayer getOnHeaderViewDisplayer() {
        return _onHeaderViewDisplayer;
    }

    public void setOnHeaderViewDisplayer(OnHeaderViewDisplayer onHeaderViewDisplayer) {
        _onHeaderViewDisplayer = onHeaderViewDisplayer;
    }

    public void invalidateHeaders() {
        if (_onHeaderViewDisplayer != null) {
            _onHeaderViewDisplayer.onRemoveAllHeaders();
        }
    }

    /**
     * Drops the cached header of a section once the given position has scrolled out of view. Above
     * the viewport it uses the item's own section, and below it uses the section of the previous
     * item. Throws ClassCastException if the layout manager is not a LinearLayoutManager.
     */
    public void recycleStickyWithPosition(RecyclerView recyclerView, int layoutPosition) {
        //We repeat the logic to get a sticky for a given position
        String headerIdToRemove = ""+null;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if(linearLayoutManager != null) {
            //If it is above the screen take the sticky of this item
            if(layoutPosition < linearLayoutManager.findFirstVisibleItemPosition()) {
                headerIdToRemove = ""+_stickyAdapter.getHeaderId(layoutPosition);
            }
            //If it is below the screen take the sticky of the previous item
            else if(layoutPosition > linearLayoutManager.findLastVisibleItemPosition()){
                headerIdToRemove = ""+_stickyAdapter.getHeaderId(layoutPosition - 1);
            }
        }

        //If it is a valid sticky and we have one in cache
        if(headerIdToRemove != null && _headerCache.containsKey(headerIdToRemove)) {
            RecyclerView.ViewHolder holder = _headerCache.get(headerIdToRemove);

            //Double check that the sticky to remove is not one of the one used to keep alive
            if (!_holderCache.contains(holder)) {
                View view = holder.itemView;

                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).removeAllViews();
                }

                // The cache entry is removed only when a displayer is set, so without one the
                // header stays cached.
                if (_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onRemoveHeaderView(view);
                    _headerCache.remove(headerIdToRemove);
                }
            }
        }
    }

    public StickyHeaderAdapterInterface getStickyAdapter() {
        return _stickyAdapter;
    }

    public void setStickyAdapter(StickyHeaderAdapterInterface stickyAdapter) {
        _stickyAdapter = stickyAdapter;
    }

    public interface OnHeaderViewDisplayer {
        /**
         * This method gets called to indicate the header view is been displayed.
         * Typically you should add it to a layout container and set it's translationX and translationY.
         * @param view
         * @param translationX
         * @param translationY
         */
        void onDisplayHeaderAtPosition(View view, int translationX, int translationY);

        /**
         * This method gets called to remove all the header views that are kept alive in the {@link com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration}
         *
         */
        void onRemoveAllHeaders();

        /**
         * This method gets called to remove a unique view that is not being used anymore.
         * @param view
         */
        void onRemoveHeaderView(View view);

        /**
         * This method gets called to remove all the header views that are kept alive in the {@link com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration} except the ones given
         * @param headerListToKeep
         */
        void onRefreshHeaderViews(List<View> headerListToKeep);
    }
}
