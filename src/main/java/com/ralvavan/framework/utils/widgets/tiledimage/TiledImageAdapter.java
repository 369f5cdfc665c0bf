package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface TiledImageAdapter {

    /**
     * Get a TileAdapter instance that will be usable for the grid we want to build.
     * @param tileSize The size in pixels we use for tiles
     * @param density When tiling big images, it might be faster/smaller using this.
     * @return A TileAdapter you will operate over
     */
    @NonNull TileAdapter getTileAdapter(int tileSize, float density);

    /**
     * What is the size in pixels of full resolution
     * @param out receives width and height
     */
    void getSize(@NonNull PointF out);

    /**
     * Without prior knowledge (not on UI thread), give the uri of a low-res preview
     * The view is supposed to handle transition like this
     * 1) load a preview from uri (probably low latency)
     * 2) load a thumbnail from tile adapter (probably lowish latency)
     * 3) load full res by tiles (possibly higher latency)
     */
    @Nullable Uri getPreviewURI();

    /**
     * Tell us if the image is vector (image is scaled to layer size) or raster (image is scaled down not up)
     */
    boolean isVectorized();
}
