/*
 * Builds a two-dimensional pager out of nested pagers: this pager scrolls across columns, and each
 * column is itself a vertical DirectionalPager scrolling across rows. An Adapter2D supplies the
 * data. setAdapter wraps it in a ColumnAdapter for this pager, and each column gets a RowAdapter
 * that forwards row requests for its column back to the same Adapter2D. Per-column settings are
 * kept in the _children fields, applied to new columns and pushed to existing ones by the setters.
 * Row events from columns and column events from this pager are both turned into column and row
 * pairs for one OnCellChange2DListener.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ralvavan.framework.R;

public class Directional2DPager extends DirectionalPager implements DirectionalPager.OnCellChangeListener {
    protected Adapter2D _adapter;
    protected OnCellChange2DListener _listener2d;

    protected float _childrenCellsRatio = 1.0f;
    protected int _childrenCellSpacing = 0;
    protected boolean _childrenEnableSnap = true;
    /**
     * Initialized from _childrenEnableSnap at construction, so centering starts enabled. Later
     * changes to snap do not change it.
     */
    protected boolean _childrenEnableCentering = _childrenEnableSnap;
    protected boolean _childrenEnableSimpleSwipe = false;
    protected boolean _childrenDisableOverscrollOnOrientationAxis = false;
    protected boolean _childrenDisableOverscrollOnOtherAxis = true;
    protected boolean _childrenEnableScrollbars = true;
    protected boolean _childrenEnableFadingEdge = true;

    /**
     * A single instance is attached to every column, so it must work out the source column on its
     * own.
     */
    protected Directional2DPager.RowListener _sharedRowListener;

    public Directional2DPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _recycleBin = new RecycleBin();
        _sharedRowListener = new Directional2DPager.RowListener();

        // ViewGroups skip onDraw by default; this turns drawing back on for this pager.
        setWillNotDraw(false);
    }

    public Directional2DPager(Context context) {
        this(context, null);
    }

    public Directional2DPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static interface Adapter2D {

        public int getColumnCount();

        public int getRowCount(int col);

        public View getView(int col, int row, View convertView, ViewGroup parent);

        public void registerDataSetObserver(DataSetObserver observer);

        public void unregisterDataSetObserver(DataSetObserver observer);

        public void notifyDataSetChanged();
    }

    public static interface OnCellChange2DListener {
        public void onCellSelected(int col, int row, View cell);

        public void onCellCentered(int col, int row, View cell);
    }

    /**
     * Copies every stored child setting onto a column, forcing vertical orientation and taking
     * layout direction and velocity from this pager. ColumnAdapter calls it once, when it inflates
     * a new column.
     */
    public void applyConfigurationToChild(DirectionalPager column) {
        column.setOrientation(DirectionalPager.Orientation.VERTICAL, _childrenEnableScrollbars, _childrenEnableFadingEdge);
        column.setCellRatio(_childrenCellsRatio);
        column.setCellSpacing(_childrenCellSpacing);
        column.enableCentering(_childrenEnableCentering);
        column.enableSnap(_childrenEnableSnap);
        column.enableSimpleSwipe(_childrenEnableSimpleSwipe);
        column.enableOverscroll(!_childrenDisableOverscrollOnOrientationAxis, !_childrenDisableOverscrollOnOtherAxis);
        column.setLayoutDirectionCompat(getLayoutDirectionCompat());
        column.setVelocity(_velocity);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // This pager's adapter must stay the ColumnAdapter built from the 2D adapter, so a plain
        // list adapter is refused.
        throw new UnsupportedOperationException("Can't set a 1D adapter on a 2D pager");
    }

    public void setAdapter(Adapter2D adapter) {
        // Before switching, the observer is removed from the old adapter, and every displayed
        // column is recycled and removed, so no column keeps showing old data.
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);

            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
        }

        _adapter = adapter;

        if (_adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }

        // A new ColumnAdapter is set even when adapter is null; its getCount then reports no
        // columns.
        super.setAdapter(new ColumnAdapter(getContext()));
    }

    @Override
    public void setOnCellChangeListener(OnCellChangeListener listener) {
        throw new UnsupportedOperationException("Can't set a 1D listener on a 2D pager");
    }

    public void setOnCellChange2DListener(OnCellChange2DListener listener) {
        _listener2d = listener;
        // Also installs the column listener on this pager, so column changes are reported only
        // once this has been called. Row events from the columns go through _sharedRowListener
        // whatever the order of calls.
        super.setOnCellChangeListener(new Directional2DPager.ColumnListener());
    }

    @Override
    public void onCellCentered(int position, View cell, DirectionalPager source) {
        // Send listener event only if the event comes from the selected column
        if (_listener2d != null && source == _displayedViews.get(_currentCell))
            _listener2d.onCellCentered(_currentCell, position, cell);
    }

    @Override
    public void onCellSelected(int position, View cell, DirectionalPager source) {
        // Send listener event only if the event comes from the selected column
        if (_listener2d != null && source == _displayedViews.get(_currentCell))
            _listener2d.onCellSelected(_currentCell, position, cell);
    }

    /**
     * Stores the ratio for columns made later and applies it to the displayed columns and to the
     * columns held in this pager's recycle bin, so reused columns match. The other children
     * setters below follow the same pattern.
     */
    public void setChildrenCellRatio(float ratio) {
        _childrenCellsRatio = ratio;

        // Set the ratio for all children
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellRatio(ratio);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).setCellRatio(ratio);
    }

    public float getChildrenCellRatio() {
        return _childrenCellsRatio;
    }

    public void setChildrenCellSpacing(int spacing) {
        _childrenCellSpacing = spacing;

        // Set the spacing for all children
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellSpacing(spacing);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).setCellSpacing(spacing);
    }

    public void enableChildrenSnap(boolean enable) {
        _childrenEnableSnap = enable;

        // Enable snap for all children
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSnap(enable);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).enableSnap(enable);
    }

    public void enableChildrenCentering(boolean enable) {
        _childrenEnableCentering = enable;

        // Enable centering for all children
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableCentering(enable);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).enableCentering(enable);
    }

    /**
     * Stored inverted, as disable flags; applyConfigurationToChild inverts them back before
     * passing them to a column.
     */
    public void enableChildrenOverscroll(boolean enableForOrientationAxis, boolean enableForOtherAxis) {
        _childrenDisableOverscrollOnOrientationAxis = !enableForOrientationAxis;
        _childrenDisableOverscrollOnOtherAxis = !enableForOtherAxis;

        // Enable overscroll for all columns
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableOverscroll(enableForOrientationAxis, enableForOtherAxis);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).enableOverscroll(enableForOrientationAxis, enableForOtherAxis);
    }

    public void enableChildrenSimpleSwipe(boolean enable) {
        _childrenEnableSimpleSwipe = enable;

        // Enable simple swipe for all columns
        for (int i = 0; i < _displayedViews.size(); ++i)
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSimpleSwipe(enable);
        for (View child : _recycleBin._recyclable)
            ((DirectionalPager) child).enableSimpleSwipe(enable);
    }

    /**
     * Each column keeps its current orientation; only the scrollbar and fading edge settings
     * change.
     */
    public void enableChildrenFeatures(boolean enableScrollbars, boolean enableFadingEdge) {
        _childrenEnableScrollbars = enableScrollbars;
        _childrenEnableFadingEdge = enableFadingEdge;

        // Apply scrollbars and fading edge settings to all columns
        for (int i = 0; i < _displayedViews.size(); ++i)
        {
            DirectionalPager child = (DirectionalPager) _displayedViews.valueAt(i);
            child.setOrientation(child._orientation, enableScrollbars, enableFadingEdge);
        }

        for (View view : _recycleBin._recyclable)
        {
            DirectionalPager child = (DirectionalPager) view;
            child.setOrientation(child._orientation, enableScrollbars, enableFadingEdge);
        }
    }

    /**
     * Scrolls this pager to column article first, then scrolls that column to the row. If the
     * column is not among the displayed views right after the scroll, the row part is skipped.
     */
    public void scrollTo2DPosition(int article, int page) {
        scrollToPosition(article);
        DirectionalPager pager = (DirectionalPager) _displayedViews.get(article);
        if(pager != null)
        {
            pager.scrollToPosition(page);
        }
    }

    public void smoothScrollTo2DPostion(final int article, final int page)
    {
        // The column lookup and the row scroll happen inside the callback, so they use the
        // displayed views as they are when it runs.
        smoothScrollToPositionWithCallback(article, new Runnable() {
            @Override
            public void run() {
                DirectionalPager pager = (DirectionalPager) _displayedViews.get(article);
                if(pager != null)
                {
                    pager.smoothScrollToPosition(page);
                }
            }
        });
    }

    class RowListener implements OnCellChangeListener {
        @Override
        public void onCellSelected(int position, View cell, DirectionalPager parent) {
            // indexOfValue finds the column among the displayed views, and keyAt turns that index
            // into its column position. Example: with columns displayed at keys 4, 5 and 6,
            // selecting row 2 in the column at key 5 gives index 1 and key 5, so column 5, row 2
            // is reported. A column that is no longer displayed gives -1, and the event is
            // dropped.
            int columnPosition = _displayedViews.indexOfValue(parent);
            if (_listener2d != null && columnPosition != -1)
                _listener2d.onCellSelected(_displayedViews.keyAt(columnPosition), position, cell);
        }

        @Override
        public void onCellCentered(int position, View cell, DirectionalPager parent) {
            int columnPosition = _displayedViews.indexOfValue(parent);
            if (_listener2d != null && columnPosition != -1)
                _listener2d.onCellCentered(_displayedViews.keyAt(columnPosition), position, cell);
        }
    }

    class ColumnListener implements OnCellChangeListener {
        @Override
        public void onCellSelected(int position, View cell, DirectionalPager parent) {
            // Get the column having that position
            DirectionalPager column = (DirectionalPager) _displayedViews.get(position);
            // The row reported is the column's own current cell and that cell's displayed view,
            // not the cell argument passed in.
            if (_listener2d != null && column != null)
                _listener2d.onCellSelected(position, column._currentCell, column._displayedViews.get(column._currentCell));
        }

        @Override
        public void onCellCentered(int position, View cell, DirectionalPager parent) {
            // Get the column having that position
            DirectionalPager column = (DirectionalPager) _displayedViews.get(position);

            if (_listener2d != null && column != null)
                _listener2d.onCellCentered(position, column._currentCell, column._displayedViews.get(column._currentCell));
        }

    }

    /**
     * Presents the 2D data to this pager as a list of columns. Each ColumnAdapter creates one
     * RecycleBin and hands it to every column it inflates, so all those columns share it. Setting
     * a new adapter starts a fresh bin.
     */
    protected class ColumnAdapter extends BaseAdapter {
        Context _context;
        RecycleBin _sharedBin;

        ColumnAdapter(Context context) {
            _context = context;
            _sharedBin = new RecycleBin();
        }

        @Override
        public int getCount() {
            return _adapter == null ? 0 : _adapter.getColumnCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A convertView is cast to a column built here earlier, so it already has its
            // RowAdapter, settings and listener. Only new columns are inflated and set up.
            DirectionalPager column = (DirectionalPager) convertView;
            if (column == null) {
                column = (DirectionalPager) LayoutInflater.from(_context).inflate(R.layout.directionpager_with_scrollbars, Directional2DPager.this, false);
                column.setRecycleBin(_sharedBin);

                column.setAdapter(new RowAdapter());

                applyConfigurationToChild(column);
                column.setOnCellChangeListener(_sharedRowListener);
            }
            ((RowAdapter) column.getAdapter()).reconfigureForColumn(position);
            column.setSelection(0);
            return column;
        }
    }

    protected class RowAdapter extends BaseAdapter {
        /**
         * The column whose rows this adapter reads; it starts at 0 and is changed by
         * reconfigureForColumn when the column view is bound to a position.
         */
        int _col = 0;

        @Override
        public int getCount() {
            return _adapter.getRowCount(_col);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView and parent are passed straight through, so the Adapter2D decides whether
            // to reuse the offered row view.
            return _adapter.getView(_col, position, convertView, parent);
        }

        void reconfigureForColumn(int col) {
            _col = col;
        }
    }

    /**
     * Base for Adapter2D implementations that keeps observers in a DataSetObservable. Subclasses
     * supply the counts and views, and notifyDataSetChanged calls onChanged on every registered
     * observer, such as the one setAdapter registers.
     */
    public static abstract class BaseAdapter2D implements Adapter2D {
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }
    }
}
