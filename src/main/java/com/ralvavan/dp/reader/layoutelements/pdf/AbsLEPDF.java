/*
 * A PDF page element that stacks a tile-rendering view over a preview image and keeps the tile
 * view in step with the element's bounds, scale and visible area. onPreload either loads tiles at
 * once or defers the load until bounds exist. In the deferred case, onInitBounds starts the load
 * on a background thread once bounds are known. Parent scroll or size changes turn the parent's
 * visible area into a rect local to the element, and each change sends that rect to the tile view.
 * A cached page bitmap, when found, fills the preview until the tiles report they are loaded, at
 * which point the element state becomes Loaded.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.AbsTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.MD5;

/**
 * Subclasses pick the concrete tile view and must implement initWithoutDescription. The element
 * registers itself as the tile view's load listener.
 */
public abstract class AbsLEPDF<T extends LEPDFDescription> extends LayoutElement<T> implements PDFTileView.TileViewLoadListener {

    /** to know if tile are only load if the PDF is scaled. */
    protected boolean _onlyWhenScaled = false;

    /** to know the load state of this layout element. */
    private boolean _hasToLoad = false;

    /**
     * Last fast-render flag passed to the tile view. It only changes while rendering quality is
     * not blocked.
     */
    private boolean _fastRendererEnable = false;

    /**
     * While true, enableFastRender does nothing, so the tile view keeps its current renderer.
     */
    private boolean _blockRendererQuality = false;
    protected boolean _useBitmapCache = true;

    /** The tiled view. */
    protected AbsTileView _pdfView;
    /**
     * Page bitmap taken from BitmapCache in onPreload. It is only looked up while null, and
     * onDestroy clears it so the next preload looks it up again.
     */
    protected Bitmap _preview;
    protected ImageView _previewImageView;

    /**
     * Default ctor.
     * 
     * @param context
     * @param pdfView
     */
    public AbsLEPDF(Context context, AbsTileView pdfView) {
        super(context);

        _pdfView = pdfView;
        _pdfView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Transparent tiles let the preview image behind them stay visible until real tiles are
        // drawn.
        _pdfView.setTileBackroundColor(Color.TRANSPARENT);
        _pdfView.setOnTilesLoadedListener(this);

        _previewImageView = new ImageView(context);
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The preview is added before the tile view, so in this FrameLayout the tiles draw on top
        // of it.
        addView(_previewImageView, previewParams);

        addView(_pdfView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skips the update until the parent has a non-zero size and a visible rect is known.
        // Unlike onParentVisibleRectChange, the rect is clamped to the view's measured width and
        // height rather than to _bounds.
        if (_currentParentRect != null && _currentParentRect.size.width != 0 && _currentParentRect.size.height != 0 && _currentVisibleRect != null) {
            int x = (int) (Math.max(0, -_bounds.origin.x + _currentVisibleRect.origin.x) + 0.5);
            int y = (int) (Math.max(0, -_bounds.origin.y + _currentVisibleRect.origin.y) + 0.5);
            _pdfViewVisibleRect.set(x, y, (int) (Math.min(-_bounds.origin.x + _currentVisibleRect.origin.x + _currentParentRect.size.width, getWidth()) + 0.5), (int) (Math.min(-_bounds.origin.y + _currentVisibleRect.origin.y + _currentParentRect.size.height, getHeight()) + 0.5));

            // The first argument is the total scale and the second is the parent scale alone. For
            // example, parentScale 2 and layoutScale 1.5 give (3, 2).
            _pdfView.setCurrentScale((float) (_parentScale * _layoutScale), (float) (_parentScale));
            _pdfView.setVisibleRect(_pdfViewVisibleRect);
        }
    }

    public Rect getVisibleRect() {
        return _pdfViewVisibleRect;
    }

    public void setPDFBackgroundColor(int color) {
        _pdfView.setTileBackroundColor(color);
    }

    @Override
    protected void onInitBounds() {
        super.onInitBounds();
        _pdfView.initBounds(_roundedBounds);
        // Unscaled page size is the rounded bounds divided by the total scale. For example, a
        // width of 600 at parentScale 2 and layoutScale 1.5 gives 200.
        _pdfView.setOriginalSize((float) (_roundedBounds.size.width / (_parentScale * _layoutScale)), (float) (_roundedBounds.size.height / (_parentScale * _layoutScale)));
        _pdfView.setCurrentScale((float) (_parentScale * _layoutScale), (float) (_parentScale));

        requestLayout();

        // if need, load pdf
        if (_hasToLoad && !_bounds.isEmpty()) {
            // Sets a starting visible rect first, so the tile view knows which area to load before
            // any scroll event arrives.
            defaultVisibleRect();

            // the event was set up to true by #onPreload.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    performLoading();
                }
            });
            // Thread.MIN_PRIORITY is 1, so loading runs at priority 4, below the default of 5.
            thread.setPriority(Thread.MIN_PRIORITY + 3);
            thread.start();

            // mission accomplished
            _hasToLoad = false;
        }
    }

    @Override
    public void initBounds() {
        super.initBounds();
    }

    /**
     * Init the default visibile rect.
     */
    protected void defaultVisibleRect() {
        // The rect starts where the element's negative origin is hidden and spans the full bounds
        // size, with +0.5 rounding. For example, origin (-20, 30) and size 400x300 give (20, 0,
        // 420, 300).
        int x = (int) (Math.max(0, -_bounds.origin.x) + 0.5);
        int y = (int) (Math.max(0, -_bounds.origin.y) + 0.5);
        _pdfViewVisibleRect.set(x, y, (int) (x + _bounds.size.width + 0.5), (int) (y + _bounds.size.height + 0.5));
        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    /**
     * Apply the PDF background color and preload tiles.
     */
    private void performLoading() {
        // Runs on the caller's thread when bounds are already known, or on the background thread
        // from onInitBounds.
        setPDFBackgroundColor(((LEPDFDescription) _layoutElementDescription).getBackgroundColor());
        preloadTiles();
    }

    @Override
    public synchronized void onPreload() {
        _pdfView.forceRenderOutside(isAnimatedFromDescription());
        _pdfView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());

        setOnlyWhenScaled(((LEPDFDescription) _layoutElementDescription).isTileOnlyWhenScaledEnabled());

        // With no bounds and no relative frame, bounds will never arrive, so tiles are forced to
        // load at once.
        if (_bounds.isEmpty() && (((LEPDFDescription) _layoutElementDescription).getRelativeFrame() == null || ((LEPDFDescription) _layoutElementDescription).getRelativeFrame().isEmpty())) {
            _hasToLoad = false;
            _pdfView.forceLoad();
        }
        // bounds is not fixed know, load will be perform once the view has bounds.
        else if (_bounds.isEmpty()) {
            Log.v("AFDPLEPdf", " load pdf postpone. LEPDF is waiting to know its bounds.");
            // onInitBounds checks this flag and clears it after starting the load.
            _hasToLoad = true;
        } else {
            performLoading();
        }

        LEPDFDescription desc = (LEPDFDescription) getLayoutElementDescription();
        if (_preview == null && _useBitmapCache) {
            // The cache key is the MD5 of the file path followed directly by the page index.
            final String id = MD5.getHashString(desc.getFileSource().getAbsoluteFilePath() + desc.getPageIndex());
            _preview = BitmapCache.getInstance(getContext()).get(id);
            if (_preview != null) {
                // The image view is updated through _handler rather than directly from this
                // method.
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        _previewImageView.setBackgroundColor(Color.WHITE);
                        _previewImageView.setImageBitmap(_preview);
                    }
                });
            }
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onUnload() {
        _pdfView.unload();
    }

    @Override
    public void onDestroy() {
        // The state is reset to None so that a later load can mark it Loaded again.
        setLoadContentState(Status.LoadState.None);
        _preview = null;
    }

    @Override
    public void cancelLoading() {
        _pdfView.cancelAllLoadings();
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
        super.onParentVisibleRectChange(visibleRect, parentRect);

        // The parent's visible area is converted into element coordinates and clamped to the
        // bounds size. For example, bounds origin (100, 50) and size 400x300, with visible origin
        // (150, 0) and parent size 200x200, give (50, 0, 250, 150).
        int x = (int) (Math.max(0, -_bounds.origin.x + visibleRect.origin.x) + 0.5);
        int y = (int) (Math.max(0, -_bounds.origin.y + visibleRect.origin.y) + 0.5);
        _pdfViewVisibleRect.set(x, y, (int) (Math.min(-_bounds.origin.x + visibleRect.origin.x + parentRect.size.width, _bounds.size.width) + 0.5), (int) (Math.min(-_bounds.origin.y + visibleRect.origin.y + parentRect.size.height, _bounds.size.height) + 0.5));
        _pdfView.setVisibleRect(_pdfViewVisibleRect);
    }

    public void stopTile() {
        _pdfView.pauseTileLoading();
    }

    public void resumeTile() {
        _pdfView.resumeTileWithoutDelay();
    }

    public void preloadRect(float localScale, Constants.Rect destinationZone) {
        // Mutates the caller's rect into element-local coordinates; both lines subtract the
        // origin. For example, zone (300, 200) with bounds origin (100, 50) becomes (200, 150).
        destinationZone.origin.x -= _bounds.origin.x;
        destinationZone.origin.y += -_bounds.origin.y;

        _pdfView.preloadRect(localScale, destinationZone);
    }

    /** Should renderer keep High quality and forbid switching to fast renderer. */
    public boolean isBlockRendererQuality() {
        return _blockRendererQuality;
    }

    /**
     * @param blockRendererQuality
     *            Should renderer keep High quality and forbid switching to fast renderer
     */
    public void setBlockRendererQuality(boolean blockRendererQuality) {
        _blockRendererQuality = blockRendererQuality;
    }

    public void setBlockRendererQuality(boolean blockRendererQuality, boolean fastRendererEnable) {
        // The block is lifted for a moment so enableFastRender can apply the new renderer flag,
        // then the requested block is set.
        _blockRendererQuality = false;
        enableFastRender(fastRendererEnable);
        _blockRendererQuality = blockRendererQuality;
    }

    public void enableFastRender(boolean enable) {
        // While quality is blocked, the tile view is not told anything and _fastRendererEnable
        // keeps its old value.
        if (!_blockRendererQuality) {
            _pdfView.enableFastRender(enable);
            if (_fastRendererEnable != enable) {
                _fastRendererEnable = enable;
            }
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureListener;
    }

    private final LEPDFEventWellListener _gestureListener = new LEPDFEventWellListener(this);
    /**
     * Shared by onSizeChanged, onParentVisibleRectChange and defaultVisibleRect, and handed out by
     * getVisibleRect; each call overwrites it in place.
     */
    private final Rect _pdfViewVisibleRect = new Rect();

    @Override
    public void setBackgroundColor(int color) {
        Log.w("LEPDF", "background color in layout element pdf shouldn't be set!");
        Log.w("LEPDF", "use setPDFBackgroundColor() instead");
        // Any color request is replaced by transparent, so only the tile background set through
        // setPDFBackgroundColor is visible.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOnlyWhenScaled(boolean onlyWhenScaled) {
        _onlyWhenScaled = onlyWhenScaled;
        // The flag is kept here and also passed to the tile view, which applies it while tiling.
        _pdfView.setOnlyWhenScaled(onlyWhenScaled);
    }

    @Override
    public abstract void initWithoutDescription(Constants.Rect relativeBounds, Constants.Size originalPageModelSize);

    @Override
    public void updateBounds() {
        super.updateBounds();
    }
    
    public void preloadTiles() {
        _pdfView.forceLoad();
    }
        
    /**
     * Ignores the given listener. Tile-load events keep going to this element, which was
     * registered in the constructor.
     */
    public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener loadListener) {
        //Do nothing
    }

    @Override
    public void onTilesLoaded(AbsTileView host) {
        // The listener is detached on the first notification, so the element moves to Loaded only
        // once per registration.
        if (host != null) {
            host.setOnTilesLoadedListener(null);
        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onAllTilesLoaded(AbsTileView host) {
        //Do nothing
    }

    @Override
    protected void onLEAnimationStart() {
        // do nothing
    }

    @Override
    protected void onLEAnimationEnd() {
        // do nothing
    }

    @Override
    public void onRestoreLEState() {
        super.onRestoreLEState();
        _pdfView.invalidateIfNeeded();
    }

    @Override
    protected long onComputeMemorySize() {
        // The memory size reported is the tile view's own figure.
        return _pdfView.computeMemorySize();
    }

    @Override
    public void onLoad() {
        // The maximum tiling zoom is refreshed from the container's maximum zoom, as onPreload
        // also does.
        _pdfView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());
    }

    @Override
    public void onPause() {
    }

    public void onAnimationStart(double fromX, double fromY, double toX, double toY, double fromScale, double toScale) {
        // Passes the animation's start and end positions and scales to the tile view unchanged.
        _pdfView.onAnimationStart(fromX, fromY, toX, toY, fromScale, toScale);
    }
}
