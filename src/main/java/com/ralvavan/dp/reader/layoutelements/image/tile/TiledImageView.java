/*
 * Draws a large image as a pannable, zoomable view. An optional low-resolution preview is
 * stretched over the whole image, and file-based tiles are painted on top at the detail level that
 * matches the current zoom. Each draw derives the level from the zoom and lays a tile grid over
 * the image in image coordinates. Every tile meeting the visible rect is created or taken from a
 * cache keyed by file path, then drawn or queued; the others are marked not displayed. Tiles
 * decode on TileLoader's worker and call back here to redraw. Scale gestures cancel pending loads,
 * and tiles off screen or at other levels are unloaded after a gesture settles or in onUp.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

/**
 * a tiled imageview. Component who renders tile of the content base size. NOT 900/1200 but the real image size. It make you
 * gain performance some times. tiles are displayed at their own zoom lvl. and loaded only if tile's zoom lvl is visible.
 */
public class TiledImageView extends PanZoomImageView {

    /**
     * Tile edge in screen pixels; at level n each tile covers this value times 2 to the n image
     * pixels.
     */
    private int _tileDisplaySize = 512;
    private Bitmap _previewBitmap;

    private Rect _visibleRect;
    private Rect _previewBitmapSize;
    Rect _drawRect;
    int _levelsOfDetail;
    float _contentScaleFactor;

    /**
     * Keyed by tile file path, so each file gets one Tile that is reused across draws until
     * unloadAllTiles clears the map.
     */
    private Hashtable<String, Tile> _currentTiles;

    private int _currentScaleFactor = 0;
    /**
     * Level of the previous draw before the level last changed; unloadNonDisplayedTiles spares
     * tiles of this level and the current one.
     */
    private int _lastScaleFactor = 0;
    /**
     * -1 means not probed yet. It is also the probe's result when no level-0 tile exists, so the
     * probe then reruns on every draw.
     */
    private int _maxScaleFactor = -1;
    private String _imgFormat = "jpg";
    private RectF _imgRect;

    String _folderPath;
    String _imageName;
    String _imagePath;

    private Paint _qualityPaint;

    private Handler _scaleGestureHandler;

    /**
     * Sentinel value for maxScale that tells getMaxScale to derive the limit from the image width.
     */
    public static final int MAX_SCALE_AUTO = -2;

    /**
     * Posted 500 ms after a scale gesture ends and removed when another begins, so tiles are only
     * unloaded once zooming has settled.
     */
    Runnable onEndScaleGestureConfirmed = new Runnable() {

        @Override
        public void run() {
            unloadNonDisplayedTiles();
        }
    };

    /**
     * constructor. usual constructor
     *
     * @param context
     */
    public TiledImageView(Context context, String imagePath) {
        super(context);
        _imagePath = imagePath;
        _qualityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        enableQuality();
        _visibleRect = new Rect(0, 0, 0, 0);
        _currentTiles = new Hashtable<String, Tile>();
        _drawRect = new Rect();
        _previewBitmapSize = new Rect();
        _levelsOfDetail = 4;
        _contentScaleFactor = 1f;
        _scaleGestureHandler = SafeHandler.getInstance().createHandler();
    }

    @Override
    public void reset() {
        unbindAllRessources();
        super.reset();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * set the base size to use when computing tiles
     *
     * @param tileSize size in pixel of a tile
     */
    public void setTileSize(int tileSize) {
        _tileDisplaySize = tileSize;
    }

    public void setImgFormat(String imageFormatExtension) {
        this._imgFormat = imageFormatExtension;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_maxScaleFactor == -1) {
            _maxScaleFactor = getMaxScaleFactor();
        }

        // Built once from the image size; the preview is stretched over it, so the preview covers
        // the same area as the full tile grid.
        if (_imgRect == null) {
            _imgRect = new RectF(0, 0, _imgWidth, _imgHeight);
        }

        // apply matrix
        canvas.setMatrix(_finalMatrix);

        // From here the canvas draws in image pixels through the view matrix. On Android 3.x the
        // preview gets an explicit full-size source rect; elsewhere it gets a null source. Both
        // are stretched over the image rect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (_previewBitmap != null && !_previewBitmap.isRecycled()) {
                // Android 3 bugs. drawBitmap(src, dst, matrix, p) doesn't draw any bitmap...
                _previewBitmapSize.set(0, 0, _previewBitmap.getWidth(), _previewBitmap.getHeight());
                canvas.drawBitmap(_previewBitmap, _previewBitmapSize, _imgRect, _qualityPaint);
            }
        }
        else {
            if (_previewBitmap != null && !_previewBitmap.isRecycled()) {
                canvas.drawBitmap(_previewBitmap, null, _imgRect, _qualityPaint);
            }
        }

        // Screen pixels per image pixel: the fitted width times the zoom, over the image width.
        // Example: a 4096-wide image fitted to 1024 at zoom 1 gives 0.25.
        float scale = _fitImgWidth * _scale * (1f / _imgWidth);

        // get current level by counting reductions by 2
        int tmpPrevious = _currentScaleFactor;
        // The cast truncates toward zero: 0.25 gives log2(4) = 2, so level 2; 0.7 gives
        // log2(1.43), about 0.51, so level 0, full resolution.
        _currentScaleFactor = (int) log2(1D / scale);
        if (_currentScaleFactor != tmpPrevious) {
            _lastScaleFactor = tmpPrevious;
        }

        // Tile edge in image pixels. At level 2 with a 512 tile size this is 2048, so a 5000-wide
        // image needs ceil(5000 / 2048) = 3 columns.
        int currentTileSize = (int) (_tileDisplaySize * Math.pow(2, _currentScaleFactor));
        int nOfTilesHorizontal = (int) Math
                .ceil(_imgWidth * 1f / currentTileSize);
        int nOfTilesVertical = (int) Math.ceil(_imgHeight * 1f / currentTileSize);

        Tile t = null;

        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;

        RectF visibleRectF = getVisibleRect();
        // Truncated to ints for the integer intersection tests in the loop.
        _visibleRect.set((int) visibleRectF.left, (int) visibleRectF.top, (int) visibleRectF.right,
                (int) visibleRectF.bottom);

        // for each tile, draw it
        for (int i = 0; i < nOfTilesVertical; i++) {

            for (int j = 0; j < nOfTilesHorizontal; j++) {

                // init tile coordinates
                left = (int) ((j * currentTileSize) + 0.5f);
                top = (int) ((i * currentTileSize) + 0.5f);
                // compute right / bottom keep the widht or height valid the last tile width
                right = Math.min(left + currentTileSize, _imgWidth);
                bottom = Math.min(top + currentTileSize, _imgHeight);

                // set the target rect in the content scaled
                _drawRect.set(left, top, right, bottom);

                // get the Tile
                t = tileForScale(scale, i, j);

                // if tile is in the current visible area (=the drawRect)
                if (Rect.intersects(_visibleRect, _drawRect) && t != null) {

                    // store the target rect (for unloading purpose)
                    t.setTargetRect(_drawRect);
                    // Marking the tile displayed also clears its canceled flag, so draw is able to
                    // queue it.
                    t.setDisplayed(true);

                    // draw the tile : depend on t's loading state
                    if (t.draw(canvas, _drawRect, true, _qualityPaint)) {
                        invalidate();
                    }
                }
                else if (t != null) {
                    // Hiding a tile stops further loads of it, and a queued decode of it is
                    // skipped; its bitmap stays until an unload pass.
                    t.setDisplayed(false);
                }
            }

        }

        // Back to the identity matrix so the scroll bars draw in view coordinates.
        canvas.setMatrix(new Matrix());
        drawScrollBars(canvas);
    }

    /**
     * Probes the tile (0, 0) files for levels 0, 1, 2 and so on until one is missing, then returns
     * the last existing level. If only levels 0 and 1 exist it returns 1; with none it returns -1.
     */
    private int getMaxScaleFactor() {
        int testFactor = 0;

        String path = getImagePath(testFactor, 0, 0);

        while (new File(path).exists()) {
            testFactor++;
            path = getImagePath(testFactor, 0, 0);
        }

        return testFactor - 1;
    }

    private String getImagePath(int scaleFactor, int tileX, int tileY) {
        String path = null;
        // The first branch uses the folder and name cached by the second branch, which derives
        // them from _imagePath on the first call.
        if (_imageName != null) {

            String tileName = _imageName + "_" + scaleFactor + "_" + tileY + "_" + tileX;
            path = _folderPath + "/" + tileName + "." + _imgFormat;

        }
        else if (_imagePath != null) {

            File toTry = new File(_imagePath);
            if (!toTry.isDirectory()) {
                // For a file path such as a/b/page.png the folder is a/b. For a directory, the
                // folder is the path itself and its last segment becomes the name.
                _folderPath = _imagePath.substring(0, _imagePath.lastIndexOf("/"));
            }
            else {
                _folderPath = _imagePath;
            }

            _imageName = _imagePath.substring(_imagePath.lastIndexOf("/") + 1);
            if (_imageName.lastIndexOf(".") >= 0) {
                _imageName = _imageName.substring(0, _imageName.lastIndexOf("."));
            }

            String tileName = _imageName + "_" + scaleFactor + "_" + tileY + "_" + tileX;
            path = _folderPath + "/" + tileName + "." + _imgFormat;
        }

        return path;
    }

    private Tile tileForScale(float scale, int tileY,
            int tileX) {
        Tile t = null;

        // Tiles are used only when the level has files and the preview is narrower than the view
        // width times the zoom. Otherwise null is returned and only the preview shows.
        if (_currentScaleFactor <= _maxScaleFactor &&
                !(_previewBitmap != null && _previewBitmap.getWidth() >= getWidth() * _scale)) {

            // Row and column go into getImagePath, whose file name puts the column before the row.
            // Example: row 1, column 3 at level 2 for an image named page gives page_2_3_1 with
            // the chosen extension.
            String path = getImagePath(_currentScaleFactor, tileY, tileX);

            if (path != null) {
                t = _currentTiles.get(path);

                if (t == null) {
                    // New tiles start not displayed and not ready; draw queues them on their first
                    // pass.
                    t = new Tile(this, path, _currentScaleFactor);
                    _currentTiles.put(path, t);
                }
            }
        }
        return t;
    }

    /**
     * quick log2 computation
     *
     * @param x
     * @return
     */
    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    public void onTileLoaded(Tile tile) {
    }

    public void setImageRealSize(int width, int height) {
        applySize(width, height);
    }

    @Override
    public float getMaxScale() {
        // Example: a 4096-wide image fitted to 1024 allows zoom 4, where one image pixel fills one
        // screen pixel and level 0 is drawn. Images narrower than the fitted width are capped at
        // 1.
        if (maxScale == MAX_SCALE_AUTO) {
            maxScale = 1F * _imgWidth / _fitImgWidth;
            maxScale = maxScale > 1 ? maxScale : 1F;
        }
        return maxScale;
    }

    /**
     * set preview picture for the image. Please set bitmap before setting the preview picture
     *
     * @param previewPath the path where to find preview image
     */
    public void setPreviewPath(String previewPath) {
        // The stream is closed whether or not decoding succeeds; a null decode result leaves no
        // preview drawn.
        InputStream is = null;
        try {
            is = InputStreamFactory.getInstance().createInputStream(previewPath);
            _previewBitmap = BitmapFactory.decodeStream(is);
        }
        finally {
            IOUtils.closeQuietly(is);
        }
    }

    public void enableQuality() {
        _qualityPaint.setFilterBitmap(true);
        _qualityPaint.setDither(true);
    }

    public void disableQuality() {
        _qualityPaint.setFilterBitmap(false);
        _qualityPaint.setDither(false);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean res = false;
        // Only when the superclass accepts the gesture are pending unloads dropped and loads that
        // have not finished canceled.
        if (super.onScaleBegin(detector)) {
            _scaleGestureHandler.removeCallbacks(onEndScaleGestureConfirmed);
            cancelAllLoadings();
            res = true;
        }
        return res;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        _scaleGestureHandler.postDelayed(onEndScaleGestureConfirmed, 500);
    }

    @Override
    protected boolean onUp() {
        // Unloads at once here, unlike the delayed unload after a scale gesture.
        unloadNonDisplayedTiles();
        return false;
    }

    /**
     * unload all tiles which are not displayed
     */
    private void unloadNonDisplayedTiles() {
        Enumeration<String> e = _currentTiles.keys();

        while (e.hasMoreElements()) {
            String id = e.nextElement();
            Tile currentTile = _currentTiles.get(id);

            // unload tile which are not good levels
            if (currentTile.getTileLevel() != _currentScaleFactor
                    && currentTile.getTileLevel() != _lastScaleFactor) {
                currentTile.setDisplayed(false);
            }
            if (!currentTile.isDisplayed()) {
                currentTile.unload();
            }

        }
    }

    /**
     * unload all tiles and forget them
     */
    private void unloadAllTiles() {
        Enumeration<String> e = _currentTiles.keys();

        while (e.hasMoreElements()) {
            String id = e.nextElement();
            Tile currentTile = _currentTiles.get(id);

            // Hiding first sets the canceled flag, so a tile that is mid-decode is recycled by its
            // loader callback instead of shown.
            currentTile.setDisplayed(false);
            currentTile.unload();
        }

        // With the map cleared, the next draw builds new Tile objects.
        _currentTiles.clear();
    }

    /**
     * cancel the loading of all tiles which are not ready
     */
    private void cancelAllLoadings() {
        Enumeration<String> e = _currentTiles.keys();

        while (e.hasMoreElements()) {
            String id = e.nextElement();
            Tile currentTile = _currentTiles.get(id);
            // Ready tiles are kept; only tiles still queued or decoding are canceled.
            if (!currentTile.isReady()) {
                // wasn't loaded yet => we had it in the queue. => we cancel it
                currentTile.cancelLoading();
            }
        }
    }

    public void unbindAllRessources() {
        // unload all levels
        cancelAllLoadings();
        unloadAllTiles();
        // The preview is recycled but the field is kept, and onDraw skips a recycled preview.
        if (_previewBitmap != null) {
            _previewBitmap.recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Also runs when the view is garbage collected, releasing tile bitmaps and the preview.
        unbindAllRessources();
        super.finalize();
    }

}
