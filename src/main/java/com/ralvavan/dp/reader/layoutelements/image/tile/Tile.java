/*
 * Holds one image tile read from a file and tracks whether its bitmap is decoded and ready to
 * draw, and whether its loading was canceled. Loading goes through the shared TileLoader queue.
 * The loader thread calls load to decode the file and then onTileLoaded. That callback either
 * marks the tile ready and asks the host view to redraw, or, if the tile was canceled meanwhile,
 * recycles the bitmap. The canceled flag is shared state: setDisplayed clears or sets it,
 * cancelLoading sets it, and startLoading refuses to queue while it is set. draw and isNeeded work
 * in the host view's image coordinates.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class Tile {
    public static int LOW_PRIORITY = 0;
    public static int HIGH_PRIORITY = 1;

    protected int _id;
    protected float _tileLevel = 1;
    protected Bitmap _bitmap;
    protected boolean _displayed;
    protected boolean _loadingCanceled;
    protected String _filePath = null;
    protected boolean _ready = false;
    /**
     * Compared against TileLoader's threshold: values at or above HIGH_PRIORITY go to the front of
     * the queue, lower values go to the back.
     */
    protected int loadingPriority = HIGH_PRIORITY;

    protected Rect _targetRect = new Rect();
    protected Rect _compareRect = new Rect();
    private TiledImageView _hostView;

    public Tile(TiledImageView host, String filePath,
            float level) {
        init(host, filePath, level);
    }

    public void init(TiledImageView host, String filePath,
            float level) {
        _filePath = filePath;
        _hostView = host;
        _tileLevel = level;
        _displayed = false;
    }

    public boolean startLoading(int loadingPriority) {
        setLoadingPriority(loadingPriority);
        return startLoading();
    }

    public boolean startLoading() {
        boolean good = false;
        // A tile canceled by cancelLoading or setDisplayed(false) is not queued again until
        // setDisplayed(true) clears the flag.
        if (!_loadingCanceled) {
            boolean ok = TileLoader.getInstance().startLoading(this);
            if (ok) {
                // The loader refuses tiles that are already queued or being decoded, so ready is
                // only cleared when a new load was actually queued.
                setReady(false);
            }
            good = ok;
        }
        return good;
    }

    /**
     * return true if we could cancel. false if no cancel was possible
     *
     * @return boolean cancel was possible or not
     */
    public boolean cancelLoading() {
        boolean cancel = true;
        // The flag is set before asking the loader, so a tile already being decoded is recycled in
        // onTileLoaded instead of being shown.
        _loadingCanceled = true;
        if (TileLoader.getInstance().isLoading(this)) {
            setReady(false);
            // The loader returns false only when this tile is the one being decoded right now,
            // since it can no longer be pulled from the queue.
            cancel = TileLoader.getInstance().cancel(this);
        }
        return cancel;
    }

    public boolean hasLoadingCanceled() {
        return _loadingCanceled;
    }

    /**
     * NEVER CALL THIS INSIDE UI THREAD
     *
     * @return
     * @throws Exception
     */
    public boolean load() throws Exception {
        boolean loaded = true;
        try {
            _bitmap = BitmapFactory.decodeFile(_filePath);
            // decodeFile gives null when the file is missing or can't be decoded; that yields
            // false, which makes the loader cancel the tile.
            loaded = _bitmap != null && !_bitmap.isRecycled();
        }
        catch (final Throwable e) {
            Log.e("imgTiles", e.toString());
            // in case bitmap exception occurred => safety ensurance
            cancelLoading();
            throw new Exception("bitmap exception : Couldn't render tile ");
        }

        return loaded;
    }

    /**
     * Runs on the loader thread after every load attempt, including for tiles that were canceled
     * before decoding.
     */
    public void onTileLoaded(boolean lastTileLoaded) {
        if (hasLoadingCanceled()) {
            setReady(false);
            // Decoding has finished here, so the bitmap can be recycled directly.
            if (_bitmap != null && !_bitmap.isRecycled()) {
                _bitmap.recycle();
            }
        }
        else {
            setReady(true);
            if (_hostView != null) {
                _hostView.onTileLoaded(this);
                // postInvalidate is used because this runs off the UI thread.
                _hostView.postInvalidate();
            }
        }
    }

    /**
     * when a tile is :<br>
     * - not not ready => me must load it <br>
     * - ready => me must draw it <br>
     *
     * @return boolean if host view want be refreshed or not
     */
    public boolean draw(Canvas c, Rect sourceRect, boolean preload, Paint p) {
        boolean refresh = false;
        if (!isReady()) {
            if (preload) {
                startLoading();
            }
        }
        else {
            try {
                // A null source rect draws the whole bitmap stretched over the tile's rect in
                // image coordinates.
                c.drawBitmap(_bitmap, null, sourceRect, p);
            }
            catch (Exception e) {
                Log.e("TileView", "drawBitmap error  : " + e.toString());
                e.printStackTrace();
            }
        }
        return refresh;
    }

    public void unload() {
        setReady(false);
        // If the tile is being decoded right now, cancelLoading returns false and the bitmap is
        // left for onTileLoaded to recycle once decoding ends.
        if (cancelLoading()) {
            if (_bitmap != null && !_bitmap.isRecycled()) {
                _bitmap.recycle();
            }
        }
    }

    public int getLoadingPriority() {
        return loadingPriority;
    }

    public void setLoadingPriority(int loadingPriority) {
        this.loadingPriority = loadingPriority;
    }

    public boolean isDisplayed() {
        return _displayed;
    }

    public void setDisplayed(boolean displayed) {
        // Showing a tile allows it to load again; hiding it makes startLoading refuse it and makes
        // any decode that finishes later be discarded.
        if (displayed) {
            _loadingCanceled = false;
        }
        else {
            _loadingCanceled = true;
        }
        this._displayed = displayed;
    }

    public void setReady(boolean ready) {
        this._ready = ready;
    }

    public float getTileLevel() {
        return _tileLevel;
    }

    public boolean isReady() {
        // A missing or recycled bitmap counts as not ready even when the flag is set.
        return _ready && _bitmap != null && !_bitmap.isRecycled();
    }

    public void setTargetRect(Rect _drawRect) {
        _targetRect.set(_drawRect);
        _compareRect.set(_drawRect);
    }

    public Rect getTargetRect() {
        return _targetRect;
    }

    /**
     * Returns whether part of the tile is not yet covered by the loaded rects. It starts from the
     * area of the target rect clipped to the visible rect. It then subtracts the area of the
     * target overlapped by each loaded rect in turn. Example: a fully visible 512 by 512 target
     * gives 262144; one loaded rect covering its left half subtracts 131072, leaving 131072, so
     * the result is true.
     */
    public boolean isNeeded(ArrayList<Rect> _loadedRects, Rect _visibleRect) {
        boolean needLoad = true;
        if (_targetRect != null) {
            _compareRect.set(_targetRect);
            _compareRect.intersect(_visibleRect);
            int drawSurface = _compareRect.height() * _compareRect.width();
            int neededSurface = drawSurface;

            int iRect = 0;
            _compareRect.set(_targetRect);

            while (neededSurface > 0 && iRect < _loadedRects.size()) {
                if (_loadedRects.get(iRect) != null) {
                    // Rect.intersect leaves the rect unchanged when there is no overlap, so it is
                    // emptied to subtract nothing; a null entry leaves the full target area to be
                    // subtracted.
                    if (!_compareRect.intersect(_loadedRects.get(iRect))) {
                        _compareRect.setEmpty();
                    }
                }
                neededSurface -= _compareRect.width() * _compareRect.height();
                _compareRect.set(_targetRect);
                iRect++;
            }
            needLoad = neededSurface > 0;
        }
        return needLoad;
    }

}
