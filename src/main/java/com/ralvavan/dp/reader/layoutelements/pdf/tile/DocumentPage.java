/*
 * Loads one PDF page in the background and keeps one grid of tiles per tile zoom level, drawing
 * the grid that matches the current tile zoom. The constructor starts asyncInit, which opens the
 * document, parses the page, reads its size, computes the crop rect and then sets _isInitialized;
 * both render methods do nothing until that flag is set. setOriginalSize, setCurrentScale and the
 * parent's screen location feed computeVisibleIndex, which tiles consult through isVisible. Tile
 * load and alpha events are relayed as a refreshed event for redrawing, and close releases the
 * page on the same serial executor, after any init task already queued.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Manages the tiles and load them with a separate thread
 */
@SuppressLint("NewApi")
public class DocumentPage {
    /**
     * Tile side before scaling; computeVisibleIndex and getScaledTile multiply it by contentScale
     * * currentScale / tileZoom.
     */
    int _tileSize;
    PDFPage _page;
    /**
     * Written by the background init task and cleared by close, so it can be null before init
     * finishes and after closing.
     */
    ZalteroUtils.DocumentHolder _holder;
    final String _pdfPath;
    final int _pageIndex;

    public DocumentPage(View parentView, String pdfPath, int pageIndex, Constants.Rect cropRect, int tileSize,
                        Constants.Size size, @NonNull final OnInitializedListener initializedListener) {
        this._parentView = parentView;
        _pdfPath = pdfPath;
        _pageIndex = pageIndex;
        _tileSize = tileSize;
        _pageSize = size;
        asyncInit(cropRect, initializedListener);
    }

    /**
     * close tries to take all of these permits at once, waiting at most 320 ms, and goes on
     * closing whether or not it got them.
     */
    private static final int CLOSE_SEMAPHORE_PERMITS = 10;

    /**
     * Represent the size of the PDF page at 100%
     */
    Constants.Size _pageSize = null;

    /**
     * Current visible area of the tile relative to {@link #_locationOnScreen}
     */
    final Constants.Rect _visibleRect = new Constants.Rect();

    private Point _displaySize = null;
    private final Event<Void> _refreshedEvent = new Event<>();
    private final Point _locationOnScreen = new Point();

    /**
     * Tile grids of the page, by zoom level
     */
    HashMap<Float, TilesGrid> _grids = new HashMap<>();
    /**
     * Color used for tile background before zooming in
     */
    int _tileBackgroundColor;
    /**
     * View width divided by crop width, set in setOriginalSize; for a 1080 px view and a 540-unit
     * crop it is 2.
     */
    float _contentScale;
    float _currentScale;
    /**
     * Key of _currentGrid in _grids; a change in setCurrentScale swaps the grid.
     */
    float _currentTileZoom;
    private final View _parentView;
    private int _startV;
    private int _startH;
    private int _endV;
    private int _endH;
    private TilesGrid _currentGrid;
    private AsyncTask<Void, Void, Void> _initTask;
    private RectF _cropRect;
    private boolean _isInitialized = false;
    final Semaphore _closeSemaphore = new Semaphore(CLOSE_SEMAPHORE_PERMITS);

    /**
     * Kept in ascending zoom order; two grids with equal zoom compare as equal, so the set holds
     * one grid per zoom.
     */
    ConcurrentSkipListSet<TilesGrid> _sortedGrids = new ConcurrentSkipListSet<TilesGrid>(new Comparator<TilesGrid>() {

        @Override
        public int compare(TilesGrid lhs, TilesGrid rhs) {
            if (lhs._zoom < rhs._zoom) return -1;
            if (lhs._zoom > rhs._zoom) return 1;
            return 0;
        }
    });


    /**
     * Turns the visible rect into inclusive tile column and row bounds. Example: tile 256,
     * currentScale 1, contentScale 2, tileZoom 2 gives a scaled tile of 256; with a visible origin
     * y of 600 and height 1920, startV is 600/256 = 2 and endV is (int)(2520/256 + 1) = 10.
     */
    public void computeVisibleIndex() {
        float zoom = _currentScale * _contentScale / _currentTileZoom;
        float scaledTile = _tileSize * zoom;
        Constants.Rect visibleRect = getVisibleRect();
        _startH = (int) (visibleRect.origin.x / scaledTile);
        _startV = (int) (visibleRect.origin.y / scaledTile);
        _endH = (int) (((visibleRect.origin.x + visibleRect.size.width) / scaledTile) + 1);
        _endV = (int) (((visibleRect.origin.y + visibleRect.size.height) / scaledTile) + 1);
    }

    /**
     * Columns are compared with i and rows with j; both bounds are inclusive, so one extra row and
     * column past the screen count as visible.
     */
    boolean isVisible(Tile tile) {
        return ((tile.i >= _startH) && (tile.i <= _endH) && (tile.j >= _startV) && (tile.j <= _endV));
    }

    /**
     * The listener is notified even when opening or parsing throws, because the exception is
     * caught inside doInBackground; only cancellation suppresses it, so listeners can check
     * isInitialized to tell a failure apart.
     */
    private void asyncInit(final Constants.Rect cropRect, @NonNull final OnInitializedListener initializedListener) {
        _initTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... objects) {
                try {
                    if (!isCancelled()) {
                        _holder = ZalteroUtils.createDocumentFromPath(_pdfPath);
                        _page = ZalteroUtils.getParsedPage(_holder, _pageIndex, false);
                        SizeF pageRect = _page.getSize();
                        _pageSize = new Constants.Size(pageRect.getWidth(), pageRect.getHeight());
                        // Set after the crop rect is computed, so render never sees a null _cropRect.
                        _cropRect = computeRect(cropRect);
                        _isInitialized = true;
                        computeLocationOnScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void o) {
                if (!isCancelled()) {
                    initializedListener.onInitialized(DocumentPage.this);
                }
            }
        };
        // The serial executor makes the close task queued later run only after this init task.
        _initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void close() {
        try {
            if (_initTask != null) {
                _initTask.cancel(true);
            }

            // Resetting every grid before clearing the map lets each grid free its tiles.
            for (Map.Entry<Float, TilesGrid> grid : _grids.entrySet()) {
                grid.getValue().reset();
            }
            _grids.clear();

            // Fields are cleared right away so later calls see no page, while the background task
            // closes the copies.
            final ZalteroUtils.DocumentHolder holder = _holder;
            final PDFPage page = _page;

            _holder = null;
            _page = null;

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        _closeSemaphore.tryAcquire(CLOSE_SEMAPHORE_PERMITS, 320, TimeUnit.MILLISECONDS);
                        // The init task runs earlier on the same serial executor and may have
                        // stored its objects after the copies were taken.
                        ZalteroUtils.DocumentHolder h = (holder != null) ? holder : _holder;
                        PDFPage p = (page != null) ? page : _page;
                        _holder = null;
                        _page = null;
                        // The page is closed before its document, and nothing is closed when the
                        // holder has no document.
                        if ((h != null)) {
                            if ((h._document != null)) {
                                if (p != null)
                                    h.closePage(p);
                                h.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            };
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the crop rect to page coordinates, scaling it by the page size when it is given in relative units
     */
    private RectF computeRect(Constants.Rect cropRect) {
        RectF rectF = null;
        if ((cropRect != null) && (!cropRect.isEmpty())) {
            rectF = Constants.convertToAndroidRect(cropRect);
        }

        if ((rectF != null) && (rectF.left <= 1) && (rectF.right <= 1.1f) && (_pageSize != null)) {
            rectF.left *= _pageSize.width;
            rectF.top *= _pageSize.height;
            rectF.right *= _pageSize.width;
            rectF.bottom *= _pageSize.height;
        }

        return rectF;
    }

    /**
     * Grids are created lazily, sized to the crop rect times zoom, so a 500 x 700 crop at zoom 2
     * gives a 1000 x 1400 grid; this needs _cropRect, which exists only after init. Tile listeners
     * are attached only when a grid is created, so each tile is subscribed once.
     */
    public TilesGrid getGrid(float zoom) {
        TilesGrid grid = _grids.get(zoom);
        if (grid == null) {
            grid = new TilesGrid(this, zoom, _cropRect.width() * zoom, _cropRect.height() * zoom, _tileSize);
            _grids.put(zoom, grid);
            _sortedGrids.add(grid);
            for (Iterator<Tile> iterator = grid.iterator(); iterator.hasNext(); ) {
                Tile t = iterator.next();
                t.onLoadStateChanged(_tileLoaded);
                t.onAlphaChanged(_alphaChanged);
            }
        }
        return grid;
    }

    public Constants.Size getPageSize() {
        return _pageSize;
    }

    Paint _highlightPaint = new Paint();
    RectF _highlightRect = new RectF();
    private List<RectF> _highlights;

    /**
     * An empty text clears the highlights and refreshes at once. Otherwise the search runs in a
     * background task; when it fails and returns null, the previous highlights stay, but a refresh
     * is still dispatched.
     */
    public void highlightText(final String txt) {
        if (TextUtils.isEmpty(txt)) {
            if (_highlights != null) _highlights.clear();
            performRefreshed();
        } else {
            Task<Object, List<RectF>> t = new Task<Object, List<RectF>>(null) {

                @Override
                public List<RectF> doInBackground() {
                    List<RectF> highlights = null;
                    try {
                        highlights = ZalteroUtils.getSearchRects(_pdfPath, _pageIndex, txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return highlights;
                }

                public void postExecute(List<RectF> result) {
                    if (result != null) {
                        _highlights = result;
                    }
                    performRefreshed();
                }
            };
            t.execute();
        }
    }

    public RectF getCropRect() {
        return _cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this._cropRect = cropRect;
    }

    /**
     * _contentScale changes only when both sizes are positive and a non-empty crop rect exists;
     * otherwise the previous value stays.
     */
    public void setOriginalSize(float width, float height) {
        _originalViewWidth = width;
        _originalViewHeight = height;
        if ((_originalViewWidth > 0) && (_originalViewHeight > 0) && _cropRect != null && !_cropRect.isEmpty()) {
            _contentScale = (_originalViewWidth / (_cropRect.width() * 1.0f));
        }
    }

    public float getContentScale() {
        return _contentScale;
    }

    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
    }

    /**
     * Draws nothing until render or setCurrentScale has picked a current grid.
     */
    public void draw(Canvas canvas, boolean fastRenderer, float alpha) {
        if (_currentGrid != null) _currentGrid.draw(canvas, fastRenderer, alpha);
    }

    private float _originalViewWidth;
    private float _originalViewHeight;

    public interface OnInitializedListener {
        void onInitialized(DocumentPage documentPage);
    }

    /**
     * Page-space highlight rects are scaled by contentScale * currentScale, padded, then grown by
     * zoomAnim on each side. Example: a rect from 10 to 20 at zoom 2 becomes 20 to 40; padding 3
     * makes it 17 to 43, and zoomAnim 1 makes it 16 to 44. Alpha runs from 0 to 1 and maps onto 0
     * to 255, and the optional border strokes the same enlarged rect.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highLight, float zoomAnim) {
        if (_highlights == null || highLight == null) return;
        Matrix m = new Matrix();
        float zoom = _contentScale * _currentScale;
        m.postScale(zoom, zoom);
        for (RectF rect : _highlights) {
            _highlightRect.set(rect);
            m.mapRect(_highlightRect);

            _highlightPaint.setColor(highLight.getColor());
            _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
            _highlightPaint.setStyle(Paint.Style.FILL);
            _highlightRect.left -= highLight.getPadding();
            _highlightRect.top -= highLight.getPadding();
            _highlightRect.right += highLight.getPadding();
            _highlightRect.bottom += highLight.getPadding();
            _highlightRect.inset(-zoomAnim, -zoomAnim);
            canvas.drawRect(_highlightRect, _highlightPaint);

            if (highLight.getBorderColor() != null) {
                _highlightPaint.setColor(highLight.getBorderColor());
                _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.STROKE);
                _highlightPaint.setStrokeWidth(highLight.getThickness());
                canvas.drawRect(_highlightRect, _highlightPaint);
            }
        }
    }

    public void onRefreshed(EventListener<Void> listener) {
        _refreshedEvent.add(listener);
    }

    public void removeRefreshedListener(EventListener<Void> refreshedListener) {
        _refreshedEvent.remove(refreshedListener);
    }

    public void performRefreshed() {
        _refreshedEvent.dispatch(this, null);
    }

    /**
     * A tile's alpha change triggers a redraw only when the tile is both visible and loaded.
     */
    EventListener<Void> _alphaChanged = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void event) {
            if (((Tile) sender).isVisible() && ((Tile) sender).isLoaded()) performRefreshed();
        }
    };

    /**
     * Only transitions into the loaded state cause a refresh; unloads are ignored.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {

        @Override
        public void onNotify(Object sender, Void event) {
            if (((Tile) sender).isLoaded()) performRefreshed();
        }
    };

    /**
     * Must run again whenever the parent view moves, because getVisibleRect and the visible tile
     * bounds are derived from this location.
     */
    public void computeLocationOnScreen() {
        int[] loc = new int[2];
        _parentView.getLocationOnScreen(loc);
        _locationOnScreen.x = loc[0];
        _locationOnScreen.y = loc[1];

        computeVisibleIndex();
    }

    public Point getLocationOnScreen() {
        return _locationOnScreen;
    }

    public float getScaledTile(float currentScale, float zoomLevel) {
        float zoom = getContentScale() * currentScale / zoomLevel;
        float scaledTile = _tileSize * zoom;
        return scaledTile;
    }

    /**
     * The visible area is the full display size, shifted by the negative screen location into the
     * parent's coordinates. The display size is read once and cached, and the returned rect is a
     * shared instance that each call overwrites.
     */
    public Constants.Rect getVisibleRect() {
        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;
        if (_displaySize == null) _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());
        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;
        return _visibleRect;
    }

    /**
     * Loads the unloaded tiles of the grid at zoomLevel that intersect zone, without changing the
     * current grid. On OutOfMemoryError every grid is reset and the shared bitmap pool is
     * released.
     */
    public void render(float zoomLevel, Constants.Rect zone) {
        try {
            if (!_isInitialized) return;
            TilesGrid grid = getGrid(zoomLevel);
            for (int j = 0; j < grid._tilesGrid.length; j++) {
                for (int i = 0; i < grid._tilesGrid[0].length; i++) {
                    Tile tile = grid._tilesGrid[j][i];
                    if (!tile.isLoaded() && tile.intersect(zone)) {
                        tile.render();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            for (Map.Entry<Float, TilesGrid> grid : _grids.entrySet()) {
                grid.getValue().reset();
            }
            reset();
        }
    }

    /**
     * zoomLevel matters only while no current grid exists; after that, setCurrentScale alone
     * switches grids.
     */
    @SuppressLint("NewApi")
    public void render(float zoomLevel) {
        try {
            if (!_isInitialized) return;
            if (_currentGrid == null) {
                _currentGrid = getGrid(zoomLevel);
            }
            if (_currentGrid != null) {
                _currentGrid.render();
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (Map.Entry<Float, TilesGrid> grid : _grids.entrySet()) {
                grid.getValue().reset();
            }
            reset();
        }
    }

    /**
     * Static, so it releases the bitmap pool shared by every page, not only this one.
     */
    public static void reset() {
        TileBitmapPool.getInstance().release();
    }

    public void resetGrids() {
        for (Map.Entry<Float, TilesGrid> grid : _grids.entrySet()) {
            grid.getValue().reset();
        }
        reset();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    /**
     * The scale is always stored, but grids switch only when the tile zoom changes or none is
     * current. The old grid is reset, and the new one is only looked up, not created, so it stays
     * null until render(zoomLevel) creates it.
     */
    public void setCurrentScale(float currentScale, float currentTileZoom) {
        _currentScale = currentScale;

        if (_currentTileZoom != currentTileZoom || _currentGrid == null) {
            _currentTileZoom = currentTileZoom;
            if (_currentGrid != null) {
                _currentGrid.reset();
            }
            _currentGrid = _grids.get(_currentTileZoom);
        }
    }

    public static void release() {
        TileBitmapPool.getInstance().release();
    }

    public boolean isInitialized() {
        return _isInitialized;
    }
}
