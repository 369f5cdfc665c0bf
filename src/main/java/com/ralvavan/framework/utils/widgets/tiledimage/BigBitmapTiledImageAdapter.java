/*
 * Serves a large raster image as tiles decoded on demand from a BitmapRegionDecoder built over the
 * full-resolution stream. getSize reports the decoder's dimensions, and getTileAdapter creates a
 * Tiler that shares that decoder, downsamples by a sample size derived from density, and uses the
 * byte-bounded cache it inherits from AbsCachedTileAdapter.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BigBitmapTiledImageAdapter implements TiledImageAdapter {

    /**
     * Instantiated in constructor
     */
    BitmapRegionDecoder _decoder;
    /**
     * Instantiated in constructor
     */
    Uri _preview;

    InputStream _fullres;

    /**
     * Any IOException from creating the region decoder propagates to the caller.
     */
    public BigBitmapTiledImageAdapter(Uri previewURI, InputStream fullres) throws IOException {
        _preview = previewURI;
        _decoder = BitmapRegionDecoder.newInstance(fullres, false);
    }

    @NonNull
    @Override
    public TileAdapter getTileAdapter(int tileSize, float density) {
        return new Tiler(_fullres, tileSize, density);
    }

    @Override
    public void getSize(@NonNull PointF out) {
        out.set(_decoder.getWidth(), _decoder.getHeight());
    }

    @Nullable
    @Override
    public Uri getPreviewURI() {
        return _preview;
    }

    @Override
    public boolean isVectorized() {
        return false;
    }

    /**
     * Inner class so every tiler created by getTileAdapter decodes through the enclosing adapter's
     * single decoder.
     */
    class Tiler extends AbsCachedTileAdapter {

        int _tileCountH;
        int _totalWidth;
        int _totalHeight;
        BitmapFactory.Options _options = new BitmapFactory.Options();

        @SuppressWarnings("JavaDoc")
        public Tiler(InputStream input, int tileSize, float density) {
            super(tileSize, density);
            // Density 0.5 gives a sample size of 2 and 0.25 gives 4, so each tile covers that many
            // times more source pixels per side.
            _options.inSampleSize = Math.round(1f / density);
            _totalWidth = _decoder.getWidth();
            _totalHeight = _decoder.getHeight();
            // Row stride for cache keys, counted with unscaled tiles over the full width: width
            // 1000 with tile 256 gives 4, so tile (1, 2) gets key 9.
            _tileCountH = TileUtils.getTileCount(_totalWidth, _tileSize);
        }

        @Override
        public int getTotalPixelWidth() {
            // Reports the downsampled width: a 4000 px source at sample size 2 gives 2000.
            return _totalWidth / _options.inSampleSize;
        }

        @Override
        public int getTotalPixelHeight() {
            return _totalHeight / _options.inSampleSize;
        }

        @Override
        protected int getCacheKey(int x, int y) {
            return _tileCountH * y + x;
        }

        @Override
        public @Nullable Bitmap claim(int x, int y) {
            Bitmap result = super.claim(x, y);
            if (result == null) {
                Rect bounds = new Rect();
                // Bounds are in source pixels: with tile 256 and sample size 2, tile (1, 0) starts
                // at 512 and ends at 1024 or at width minus one, whichever is smaller.
                TileUtils.getTileBounds(bounds, _tileSize * _options.inSampleSize, x, y, _totalWidth, _totalHeight);
                try {
                    // A target sized to the region after downsampling, so a 512 px wide region at
                    // sample size 2 gets a 256 px wide bitmap.
                    _options.inBitmap = getRecyclable(bounds.width() / _options.inSampleSize, bounds.height() / _options.inSampleSize);
                    result = _decoder.decodeRegion(bounds, _options);
                } catch (Exception e) {
                    // On failure the result stays null, the case where a tile could not be
                    // provided; a successfully decoded tile is not cached here and enters the
                    // cache only through offer.
                    Log.e("BBTIA", "Couldn't decode region : " + bounds + ", for tile " + x + ", " + y + " on image of size " + getTotalPixelWidth() + ", " + getTotalPixelHeight());
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
