package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One square cell of a tiles grid, at column i and row j, with its own bitmap, rendering task and
 * fade-in alpha.
 */
public class Tile {

    private static final boolean ENABLE_DEBUG = false;

    private static AtomicLong IdGenerator = new AtomicLong(0);
    int _distance;
    boolean _isLoaded;
    Bitmap _bmp;
    TileRenderingTask _genBmp;
    TilesGrid _grid;
    int _tileSize;
    boolean _lastTile;
    int i;
    int j;
    float _zoom;
    float _scaledTile;
    float _currentScale;
    private Paint _tileBackgroundPaint;
    RectF _targetRect;
    int _alpha;
    long _lastDrawn;
    long _id = IdGenerator.incrementAndGet();

    private final Event<Void> _loadStateChangedEvent = new Event<>();
    private final Event<Void> _alphaChangedEvent = new Event<>();
    private final Rect _tileRect = new Rect();
    private final Paint _bitmapDisplay = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final AnimationMultiple _anim;

    public long _lastRendered;

    public Tile() {
        // The id is bumped once more after the field initializer, so ids step by two past the
        // generator's value.
        _id += 1;
        _distance = -1;
        _alpha = 0;
        enableQuality(true);
        _anim = new AnimationMultiple();
        _anim.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {
            @Override
            public void onAnimationMultipleChanged(Object sender, float[] values) {
                // The animation drives the alpha from 0 to 255 when the load state changes.
                _alpha = (int) values[0];
                fireAlphaChanged();
            }
        });
    }

    /**
     * Cancel the rendering of the bitmap if it is in progress.
     */
    public void cancel() {
        if (_genBmp != null) {
            _genBmp.cancel();
        }
    }

    /**
     * <p>
     * Reset the tile. The bitmap is given back to the pool, the rendering task
     * is cancelled and dropped, and the tile's state is restored so it can be
     * recycled for another position.
     * </p>
     */
    public void reset() {
        cancel();

        if (_bmp != null) {
            // The bitmap goes back to the shared pool for reuse by another tile, so this tile must
            // stop referring to it.
            TileBitmapPool.getInstance().add(_bmp);
        }

        _bmp = null;


        // Goes through the setter so listeners hear of the unload.
        if (isLoaded()) {
            isLoaded(false);
        }

        _genBmp = null;

        // Timestamp reseting
        _lastDrawn = 0;

        _distance = -1;
        _alpha = 0;
        _anim.stopAnimation();
    }

    /**
     * Get how scaled a tile is, helping to create tiles of the right size.
     *
     * @return A float defining how much the bitmap is scaled from what would be
     * its normal scale.
     */
    private float computeScaledTile() {
        DocumentPage doc = _grid._document;
        // Scale of the tile relative to the zoom it was made for; with tile size 256, current
        // scale 2, content scale 1 and zoom 1, the tile covers 512 px.
        float zoom = (_currentScale * doc._contentScale) / _zoom;
        return _tileSize * zoom;
    }

    /**
     * Used to get the rectangle that define the tile for the display.
     *
     * @param scaledTile Scaled tile size, see {@link #getScaledTile()}.
     * @param rect       Output value, rectangle that will contain the definition of
     *                   where the tile should be displayed.
     */
    public void getScaledRect(float scaledTile, Rect rect) {
        // Tile i, j covers i * scaledTile to (i + 1) * scaledTile; coordinates are truncated to
        // ints.
        rect.left = (int) (i * scaledTile);
        rect.top = (int) (j * scaledTile);
        rect.right = (int) ((i * scaledTile) + scaledTile);
        rect.bottom = (int) ((j * scaledTile) + scaledTile);
    }

    /**
     * Get if the tile intersects the given zone.
     *
     * @return If the tile intersects the given zone.
     */
    public boolean intersect(Rect r) {

        computeScale();

        final float scaledTile = _scaledTile;

        int startH = (int) (r.left / scaledTile);
        int startV = (int) (r.top / scaledTile);
        // Adding 1 before truncating makes the end index exclusive, so a tile only partly inside
        // the zone still counts.
        int endH = (int) (r.right / scaledTile + 1.0F);
        int endV = (int) (r.bottom / scaledTile + 1.0F);

        return i >= startH && i < endH && j >= startV && j < endV;
    }

    public boolean intersect(Constants.Rect r) {

        computeScale();

        final float scaledTile = _scaledTile;

        int startH = (int) (r.origin.x / scaledTile);
        int startV = (int) (r.origin.y / scaledTile);
        int endH = (int) ((r.origin.x + r.size.width) / scaledTile + 1.0);
        int endV = (int) ((r.origin.y + r.size.height) / scaledTile + 1.0);

        return i >= startH && i < endH && j >= startV && j < endV;
    }

    public boolean isVisible() {
        computeScale();

        DocumentPage doc = _grid._document;
        return intersect(doc.getVisibleRect());
    }

    /**
     * Return true if the tile is totally visible in the screen.
     *
     * @return True if the tile is totally visible in the screen.
     */
    public boolean isTotallyVisible() {
        computeScale();

        DocumentPage doc = _grid._document;
        float scaledTile = getScaledTile();
        Constants.Rect rect = doc.getVisibleRect();
        return rect.contains(
                i * scaledTile,
                j * scaledTile,
                (i * scaledTile) + scaledTile,
                (j * scaledTile) + scaledTile);
    }

    /**
     * Return true if the tile, shrunk by half of the given percent of its size
     * on each side, is visible in the screen.
     *
     * @param percent Percent of the tile size used as margin
     * @return True if the shrunk tile is visible in the screen.
     */
    public boolean isPartiallyVisible(float percent) {
        computeScale();

        DocumentPage doc = _grid._document;

        float scaledTile = getScaledTile();
        // Half the percent goes on each side: with percent 0.5 and a 512 px tile, 128 px is
        // trimmed from every edge.
        float p = percent / 2;
        float margin = scaledTile * p;

        Constants.Rect rect = doc.getVisibleRect();
        return rect.contains(
                i * scaledTile + margin,
                j * scaledTile + margin,
                i * scaledTile + (scaledTile - margin),
                j * scaledTile + (scaledTile - margin));
    }

    /**
     * <p>
     * Start rendering the tile.
     * </p>
     * <p>
     * Does nothing if the tile is loaded or already being rendered.
     * </p>
     */
    @SuppressLint("NewApi")
    public void render() {
        if (_isLoaded) {
            return;
        }

        // A task already exists, running or waiting for a bitmap, so no second one is started.
        if (_genBmp != null) {
            return;
        }

        _bmp = TileBitmapPool.getInstance().poll();
        if (_bmp == null) {
            // A new bitmap is made only when the pool is empty; running out of memory leaves _bmp
            // null.
            try {
                _bmp = Bitmap.createBitmap(_tileSize, _tileSize,
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // The task is still stored even without a bitmap, so render() will not retry until reset()
        // clears it.
        _genBmp = new TileRenderingTask(this);

        if (_bmp != null) {
            _genBmp.execute();
        }

    }

    /**
     * Set and reset the quality of image. (anti-aliasing, dither, filtering
     * bitmap).
     *
     * @param value To know if bitmap is displayed has high quality (true) or low
     *              quality (false).
     */
    private void enableQuality(boolean value) {

        if (value) {
            _bitmapDisplay.setAntiAlias(true);
            _bitmapDisplay.setDither(true);
            _bitmapDisplay.setFilterBitmap(true);
        } else {
            _bitmapDisplay.setAntiAlias(false);
            _bitmapDisplay.setDither(false);
            _bitmapDisplay.setFilterBitmap(false);

        }
    }


    public void draw(Canvas canvas, boolean fastRenderer, float alpha) {
        final boolean ready = canvas != null;
        if (!ready) {
            return;
        }

        DocumentPage doc = _grid._document;
        // Nothing is drawn until the tile is loaded and has a bitmap; the final alpha is the fade
        // value times the given factor.
        if (_bmp != null && _isLoaded) {
            computeScale();
            _bitmapDisplay.setAlpha((int) (_alpha * alpha));
            canvas.drawBitmap(_bmp, null, _tileRect, _bitmapDisplay);

            _lastDrawn = System.currentTimeMillis();

        }

    }

    public void onLoadStateChanged(EventListener<Void> listener) {
        _loadStateChangedEvent.add(listener);
    }

    public void removeLoadStateChanged(EventListener<Void> listener) {
        _loadStateChangedEvent.remove(listener);
    }

    public void onAlphaChanged(EventListener<Void> listener) {
        _alphaChangedEvent.add(listener);
    }

    protected void fireAlphaChanged() {
        _alphaChangedEvent.dispatch(this, null);
    }

    public void fireLoadStateChanged() {
        _loadStateChangedEvent.dispatch(this, null);
    }

    public void isLoaded(boolean b) {
        // Setting the same state again does nothing, so the fade and the event fire only on a real
        // change.
        if (_isLoaded == b) {
            return;
        }

        _isLoaded = b;

        _anim.startAnimation(0, 255, 500);

        fireLoadStateChanged();
    }

    public boolean isLoaded() {
        return _isLoaded;
    }

    private void computeScale() {
        // The scaled size and rect are recomputed only when the document scale changed, or before
        // the first computation.
        if (_currentScale != _grid._document._currentScale
                || _tileRect.isEmpty()) {
            _currentScale = _grid._document._currentScale;

            _scaledTile = computeScaledTile();
            getScaledRect(_scaledTile, _tileRect);
        }
    }

    /**
     * Get scaled tile.
     *
     * @return Scaled tile.
     */
    public float getScaledTile() {
        return _scaledTile;
    }

}
