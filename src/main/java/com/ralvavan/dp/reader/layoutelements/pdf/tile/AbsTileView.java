/*
 * Abstract Android view that sets the contract for a PDF tile renderer. Callers hand it a page
 * description, an original size, the current scale and a visible rectangle, and they drive tile
 * loading through pause, resume, preload, unload and a load listener. Optional hooks such as a
 * background bitmap, animation start, memory size, highlighting and memory freeing have empty
 * default bodies, so a subclass overrides only what it supports.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

public abstract class AbsTileView extends View {

    public AbsTileView(Context context) {
        super(context);
    }

    public abstract void setDataSource(LEPDFDescription pdf);

    public abstract void setMaxTilingZoom(float maxZoom);

    public abstract void setTileBackroundColor(int color);

    public abstract void enableFastRender(boolean enabled);

    public void setBackgroundBitmap(Bitmap ioscan) {

    }

    public abstract void setCurrentScale(float zoom, float tileZoom);

    public void setOnlyWhenScaled(boolean onlyWhenScaled) {

    }

    public void onAnimationStart(double fromScrollX, double fromScrollY, double toScrollX, double toScrollY,
                                 double fromScale, double toScale) {

    }

    public abstract void setVisibleRect(Rect _visibleRect);

    public abstract void forceRenderOutside(boolean indexed);

    /**
     * Returns 0 unless a subclass overrides it, so a view that does not track its bitmaps adds
     * nothing to any memory total.
     */
    public long computeMemorySize() {
        return 0L;
    }

    public void cancelAllLoadings() {

    }

    public void invalidateIfNeeded() {

    }

    public abstract void pauseTileLoading();

    public abstract void resumeTileWithoutDelay();

    public void forceLoad() {

    }

    public abstract void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener onTilesLoadedListener);

    public void initBounds(Constants.Rect bounds) {

    }

    public abstract void setOriginalSize(float width, float height);

    public abstract void unload();

    public void freeMemory() {

    }

    public void highlightText(String searchedText) {

    }

    public abstract void preloadRect(float scale, Constants.Rect rect);


}
