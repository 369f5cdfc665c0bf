/*
 * Shows the image of a TiledImageAdapter, which can be zoomed, panned and animated, and loads only
 * the bitmap tiles in view. Every transform change goes through onTransformChanged. It picks a
 * tile density from the x scale, swaps in a new Grid when the density differs, and has the active
 * grid drop tiles that left the view and load missing ones. Async claims run on the shared LOADER
 * thread and come back through the main-looper handler to put. onDraw paints the fallback grid
 * first and the active grid on top, each under its own grid-to-view matrix.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws the image of a TiledImageAdapter at the current transform, tile by tile, from the grid whose
 * density fits the zoom. Tiles are claimed off the UI thread and offered back to the grid's TileAdapter
 * once they leave the visible range.
 */
public class TiledImageView extends View {

    /**
     * Tile edge passed to getTileAdapter for every grid this view builds.
     */
    public static final int TILE_SIZE = 256;
    /**
     * Static, so all views share one thread: async claims run one at a time, in the order they
     * were queued.
     */
    static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    protected TiledImageAdapter _adapter;
    protected RectF _imageBounds = new RectF();
    protected RectF _viewBounds = new RectF();
    /**
     * Maps image units to view pixels; zoom, pan, animations and reset all change it and then call
     * onTransformChanged.
     */
    protected Matrix _transform = new Matrix();
    protected Matrix.ScaleToFit _fitMode = Matrix.ScaleToFit.CENTER;
    protected Grid _activeGrid;
    /**
     * The grid of the previous zoom level, drawn under the active one until that one has its tiles
     */
    protected Grid _fallbackGrid;
    Handler _handler = new Handler(Looper.getMainLooper());
    Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch for matrix values, reused by onTransformChanged and by each animator frame instead
     * of allocating.
     */
    float[] _values = new float[9];

    @SuppressWarnings("JavaDoc")
    public TiledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TiledImageAdapter adapter) {
        // Disposing before the swap lets the old grids' TileAdapters get onGridDisposed; the
        // dispose inside reset then finds nothing left.
        disposeGrids();
        _adapter = adapter;
        reset();
    }

    /**
     * Puts the image back at the fit mode (or at its own size without one) and rebuilds the grids.
     */
    public void reset() {
        disposeGrids();
        // Stays empty without an adapter, which makes onTransformChanged return before building
        // any grid.
        _imageBounds.setEmpty();
        if (_adapter != null) {
            PointF size = new PointF();
            _adapter.getSize(size);
            _imageBounds.set(0, 0, size.x, size.y);
        }
        _transform.reset();
        if (_fitMode != null) {
            // Maps the image bounds onto the view bounds; before the first layout _viewBounds is
            // empty, and onSizeChanged calls reset again once the size is known.
            getRectMatrix(_transform, _imageBounds, _fitMode);
        }
        onTransformChanged();
    }

    protected void getRectMatrix(Matrix out, RectF bounds, Matrix.ScaleToFit fitMode) {
        out.setRectToRect(bounds, _viewBounds, fitMode);
    }

    /**
     * Scales the image by factor around the focus point, in view pixels.
     */
    public void zoom(float focusX, float focusY, float factor) {
        // Post-concatenated, so it acts in view pixels: factor 2 at (100, 100) keeps that view
        // point fixed and doubles distances from it.
        _transform.postScale(factor, factor, focusX, focusY);
        onTransformChanged();
    }

    /**
     * Scrolls by a gesture distance: the image moves the opposite way.
     */
    public void pan(float distanceX, float distanceY) {
        // The translate is applied after the current transform, so distances are in view pixels
        // whatever the zoom.
        _transform.postTranslate(-distanceX, -distanceY);
        onTransformChanged();
    }

    protected void animateToTransform(Matrix dst, Interpolator interpolator, int duration) {
        // Each frame interpolates all nine matrix values linearly between the current and dst
        // transforms, weighted by the interpolated fraction, and goes through onTransformChanged
        // so tiles follow the motion.
        final float[] from = new float[9];
        final float[] to = new float[9];
        _transform.getValues(from);
        dst.getValues(to);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    _values[i] = from[i] + (to[i] - from[i]) * f;
                }
                _transform.setValues(_values);
                onTransformChanged();
            }
        });
        animator.start();
    }

    /**
     * Switches to the grid of the density that fits the scale (a power of two, at most 1 for raster
     * images), then loads the tiles it shows.
     */
    protected void onTransformChanged() {
        if (_adapter == null || _imageBounds.isEmpty() || _viewBounds.isEmpty()) {
            return;
        }
        _transform.getValues(_values);
        // Computes 2 to the power ceil(log2 scale). Scale 0.3 gives log2 -1.74, ceil -1 and
        // density 0.5. An exact 0.25 stays 0.25. Scale 1.5 gives 2, which the cap below lowers to
        // 1 for raster images.
        float density = (float) Math.pow(2, Math.ceil(Math.log(_values[Matrix.MSCALE_X]) / Math.log(2)));
        if (!_adapter.isVectorized()) {
            density = Math.min(1f, density);
        }
        // On a density change the old active grid becomes the fallback, so something stays on
        // screen while the new grid loads; any older fallback is disposed first, leaving at most
        // two grids.
        if (_activeGrid == null || _activeGrid._tiles.getDensity() != density) {
            if (_fallbackGrid != null) {
                _fallbackGrid.dispose();
            }
            _fallbackGrid = _activeGrid;
            _activeGrid = new Grid(_adapter.getTileAdapter(TILE_SIZE, density));
        }
        // Runs even when the grid is unchanged, so pan and zoom within one density still load and
        // drop tiles.
        _activeGrid.updateTiles(true);
        invalidate();
    }

    void disposeGrids() {
        if (_activeGrid != null) {
            _activeGrid.dispose();
        }
        if (_fallbackGrid != null) {
            _fallbackGrid.dispose();
        }
        _activeGrid = null;
        _fallbackGrid = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _viewBounds.set(0, 0, w, h);
        // Refits the image to the new size, discarding the current zoom and pan.
        reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Grids are disposed on detach; this rebuilds them when the view comes back.
        if (_activeGrid == null) {
            onTransformChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both grids drop their shown tiles, and loads still in flight are ignored once they
        // finish.
        disposeGrids();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fallback first, so the active grid's tiles cover it wherever they are loaded.
        if (_fallbackGrid != null) {
            _fallbackGrid.draw(canvas);
        }
        if (_activeGrid != null) {
            _activeGrid.draw(canvas);
        }
    }

    /**
     * The tiles of one density, with tile x, y keyed y * tile count + x.
     */
    public class Grid {

        final TileAdapter _tiles;
        final int _tileCountH;
        final int _tileCountV;
        /**
         * Visible tile range, inclusive
         */
        final Rect _tileRect = new Rect();
        /**
         * Tiles on screen by key; entries are added only through put.
         */
        final SparseArray<Bitmap> _shown = new SparseArray<>();
        /**
         * Keys whose claim is queued on LOADER, so load does not queue them twice.
         */
        final Set<Integer> _pending = new HashSet<>();
        final RectF _rect = new RectF();
        final Matrix _matrix = new Matrix();
        /**
         * While set, updateTiles still tracks the range but neither offers tiles back nor loads,
         * and put keeps tiles outside the range.
         */
        boolean _paused;
        /**
         * Set by dispose; queued claims then skip work and put ignores their results.
         */
        boolean _disposed;

        Grid(TileAdapter tiles) {
            _tiles = tiles;
            _tileCountH = TileUtils.getTileCount(tiles.getTotalPixelWidth(), tiles.getTileSize());
            _tileCountV = TileUtils.getTileCount(tiles.getTotalPixelHeight(), tiles.getTileSize());
        }

        /**
         * @return the matrix from grid pixels to view pixels under the given image transform
         */
        Matrix toView(Matrix transform) {
            // Grid pixels to image units, then the image transform: an image 1000 units wide over
            // a grid 500 pixels wide scales by 2 before the transform.
            _matrix.setScale(_imageBounds.width() / _tiles.getTotalPixelWidth(), _imageBounds.height() / _tiles.getTotalPixelHeight());
            _matrix.postConcat(transform);
            return _matrix;
        }

        void getTileRect(Rect out, Matrix transform) {
            Matrix inverse = new Matrix();
            // The inverse maps the view rectangle into grid pixels, which TileUtils turns into a
            // tile range.
            toView(transform).invert(inverse);
            inverse.mapRect(_rect, _viewBounds);
            TileUtils.getTileRect(out, _rect, _tiles.getTileSize(), _tileCountH, _tileCountV);
        }

        public void updateTileRect() {
            getTileRect(_tileRect, _transform);
        }

        /**
         * Offers back the tiles that left the visible range and loads the missing ones, unless paused.
         */
        public void updateTiles(boolean async) {
            // Updated before the pause check so visible() and put use the current range even while
            // paused.
            updateTileRect();
            if (_paused) {
                return;
            }
            // Walks backwards so removeAt does not shift entries not yet checked.
            for (int i = _shown.size() - 1; i >= 0; i--) {
                if (!visible(_shown.keyAt(i))) {
                    // Turns the key back into tile coordinates: with 4 tiles per row, key 14 is x
                    // = 14 % 4 = 2, y = 14 / 4 = 3.
                    _tiles.offer(_shown.keyAt(i) % _tileCountH, _shown.keyAt(i) / _tileCountH, _shown.valueAt(i));
                    _shown.removeAt(i);
                }
            }
            load(_tileRect, async);
        }

        /**
         * Loads the tiles that will show once transform is applied after the current one.
         */
        public void prefectTilesForTransform(Matrix transform, boolean async) {
            // The given transform is applied after the current one, as zoom and pan do. _tileRect
            // stays as it is, so put keeps tiles outside the current range only while the grid is
            // paused and otherwise offers them back.
            Matrix target = new Matrix(_transform);
            target.postConcat(transform);
            Rect rect = new Rect();
            getTileRect(rect, target);
            load(rect, async);
        }

        void load(Rect rect, boolean async) {
            for (int y = rect.top; y <= rect.bottom; y++) {
                for (int x = rect.left; x <= rect.right; x++) {
                    final int key = y * _tileCountH + x;
                    // A key is never claimed while it is already shown or pending.
                    if (_shown.get(key) != null || _pending.contains(key)) {
                        continue;
                    }
                    // Claims on the calling thread when async is off or the adapter reports the
                    // tile ready; otherwise the claim goes to LOADER.
                    if (!async || _tiles.ready(x, y)) {
                        put(key, claim(x, y));
                        continue;
                    }
                    _pending.add(key);
                    final int tx = x;
                    final int ty = y;
                    LOADER.execute(new Runnable() {
                        @Override
                        public void run() {
                            // If the grid was disposed before the job runs, nothing is claimed,
                            // and the null makes put return.
                            final Bitmap bitmap = _disposed ? null : claim(tx, ty);
                            // Hands the result to the main looper, where this path clears _pending
                            // and updates _shown.
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _pending.remove(key);
                                    put(key, bitmap);
                                }
                            });
                        }
                    });
                }
            }
        }

        boolean visible(int key) {
            int x = key % _tileCountH;
            int y = key / _tileCountH;
            return x >= _tileRect.left && x <= _tileRect.right && y >= _tileRect.top && y <= _tileRect.bottom;
        }

        Bitmap claim(int x, int y) {
            // Claims made on the caller's thread and on LOADER lock the same TileAdapter, so these
            // calls do not overlap.
            synchronized (_tiles) {
                return _tiles.claim(x, y);
            }
        }

        /**
         * Shows a claimed tile; one that came after the range moved on goes back, unless a fling prefetched it.
         */
        void put(int key, Bitmap bitmap) {
            // A disposed grid ignores late results, and a null bitmap leaves nothing to show.
            if (_disposed || bitmap == null) {
                return;
            }
            if (!_paused && !visible(key)) {
                _tiles.offer(key % _tileCountH, key / _tileCountH, bitmap);
                return;
            }
            _shown.put(key, bitmap);
            // Once the active grid shows a tile with nothing pending, the fallback grid is
            // disposed.
            if (this == _activeGrid && _pending.isEmpty() && _fallbackGrid != null) {
                _fallbackGrid.dispose();
                _fallbackGrid = null;
            }
            invalidate();
        }

        public void pause() {
            _paused = true;
        }

        public void resume() {
            _paused = false;
            updateTiles(true);
        }

        void dispose() {
            // The flag is set first so in-flight claims and posts see it; shown tiles are cleared
            // without being offered back.
            _disposed = true;
            _shown.clear();
            _tiles.onGridDisposed();
        }

        void draw(Canvas canvas) {
            // save and restore keep this grid's matrix from reaching the other grid or later
            // drawing.
            canvas.save();
            canvas.concat(toView(_transform));
            for (int i = 0; i < _shown.size(); i++) {
                int key = _shown.keyAt(i);
                TileUtils.getTileBounds(_rect, _tiles.getTileSize(), key % _tileCountH, key / _tileCountH,
                        _tiles.getTotalPixelWidth(), _tiles.getTotalPixelHeight());
                // A null source rectangle draws the whole bitmap scaled into the tile's bounds in
                // grid pixels, and _paint filters the scaling.
                canvas.drawBitmap(_shown.valueAt(i), null, _rect, _paint);
            }
            canvas.restore();
        }
    }
}
