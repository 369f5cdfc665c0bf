/*
 * Shows one image for a layout element, in one of four image views chosen when the element is
 * built: a Ken Burns animated view, a pan-zoom view, a pan-only view, or a plain ImageView. The
 * LayoutElement lifecycle drives it. onPreload first tries a persisted camera screenshot for the
 * current orientation; failing that, it resolves a path from the description's file or thumbnail
 * source and decodes it in the background, at reduced resolution when the element is not visible.
 * Decoded bitmaps are looked up in the shared BitmapCache under an MD5 of an optional prefix plus
 * the path. They reach the view through BitmapDisplayer, posted with SafeHandler.postAndWait. When
 * the cache evicts an entry, onEntryRemoved clears the view and sets _bitmapRemoved, and the next
 * onLoad decodes again on the shared executor. The element also launches the fullscreen activities
 * and the camera capture activity, recording capture paths in LEPersistance under one key per
 * orientation.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class LEImage extends LayoutElement<LEImageDescription> implements OnEntryRemovedListener, OnPhotoCaptureExecutor {

    /**
     * Static, so every LEImage shares it; onLoad runs its eviction reloads (BitmapLoaderdAsync) on
     * this executor rather than on the AsyncTask pool.
     */
    private static SingleThreadExecutor sExecutor = new SingleThreadExecutor();

    /**
     * Chooses which image view buildUI creates and getImageView returns; Background, and any value
     * not matched explicitly, falls through to a plain ImageView.
     */
    public static enum LEImageType {
        KenBurns, PanZoom, Background, PanCannotZoom
    }

    /**
     * Static and filled once, by the first onPreload of any instance, from the default display;
     * computeMaxSize falls back to it when the element's bounds are not yet laid out.
     */
    protected static Point _screenSize = null;

    private TextView _captionView;
    private ImageView _imageView;
    private KenBurnsImageView _imageViewKenBurns;
    private PanZoomImageViewEventWell _imageViewSimple;
    private PanNoZoomImageViewEventWell _imageViewCannotZoom;

    /**
     * Non-null only while an eviction reload is pending; onLoad uses null to avoid starting a
     * second one, and both onPause and postExecute set it back to null.
     */
    private BitmapLoaderdAsync _bitmapLoaderAsync = null;

    /**
     * The path the next decode will read. onPreload resets it to "". It is then filled by
     * buildSourceFile for pan-zoom elements, by the resolved source, or by
     * showImageFileFromPersistence when a screenshot is shown.
     */
    protected String _imagePath;
    protected String _uniqueId = "";
    /**
     * Set when this element's cache entry is dropped, by eviction or by removeBitmapFromCache;
     * onLoad reloads when it is true, and BitmapLoaderdAsync clears it.
     */
    protected boolean _bitmapRemoved = false;

    /**
     * Makes the cached copy of a persisted screenshot be dropped only once per capture;
     * executeCameraCapture resets it so a new photo written to the same path is read again instead
     * of the stale cached bitmap being reused.
     */
    protected boolean _persistenceBitmapAlreadyLoaded;

    /**
     * Holds the last bitmap bitmapWithPath returned for a decode whose options asked for
     * inSampleSize above 1.
     */
    protected Bitmap _lowResBitmap = null;

    /**
     * Used by onEntryRemoved to post view clearing when the cache reports an eviction off the main
     * thread.
     */
    private Handler _handler = SafeHandler.getInstance().createHandler();

    private LEImageType _behaviorType;
    protected boolean _kenBurnsAutoStart;
    protected boolean _isActivatedKenBurns;
    protected boolean _isLoaded;
    protected boolean _isStarted;
    /**
     * When true, onPreload skips decoding and internalDisplayImageBitmap ignores unforced bitmaps;
     * loading is then driven by setFactorScale once the parent is zoomed in.
     */
    protected boolean _isLoadOnlyAfterScale;
    protected boolean _enableFilterColor;
    /**
     * Makes buildSourceFile prefer the full file source over the thumbnail, and stops onPreload
     * from blanking elements marked transparent in the layout.
     */
    protected boolean _isBestQualityKept;
    /**
     * When set, unencrypted decodes are wrapped in a black shadow 10 px wide on each side.
     */
    protected boolean _isShadowDisplay;
    /**
     * Prepended to the path before hashing the cache key, so the same file can live in separate
     * cache entries under different prefixes.
     */
    protected String _prefixCacheName;

    private LEImageEventWellListener _gestureDetector;

    /**
     * Defaults enable Ken Burns with auto-start. The type must be assigned before buildUI because
     * it picks the image view. setWillNotDraw(false) is needed because a ViewGroup otherwise skips
     * its own drawing.
     */
    public LEImage(Context context, LEImageType type) {
        super(context);

        _behaviorType = type;
        _kenBurnsAutoStart = true;
        _isActivatedKenBurns = true;
        _isLoaded = false;
        _isStarted = false;
        _isLoadOnlyAfterScale = false;
        _enableFilterColor = false;
        _isBestQualityKept = false;
        // The same listener instance is returned by getEventWellListener for the element's
        // gestures.
        _gestureDetector = new LEImageEventWellListener(LEImage.this);
        setWillNotDraw(false);

        // build ui.
        buildUI();
    }

    public LEImage(Context context) {
        this(context, LEImageType.KenBurns);
    }

    protected void buildUI() {
        // Caption label, added last so it stays above the image view.
        _captionView = new TextView(getContext());
        _captionView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25), Gravity.BOTTOM));
        // Alpha 150 out of 255 makes the dark gray bar about 59% opaque.
        _captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        _captionView.setPadding(Pixels.convertPixelsToDips(8), 0, Pixels.convertPixelsToDips(8), 0);
        _captionView.setGravity(Gravity.CENTER);
        _captionView.setTextSize(14);
        _captionView.setSingleLine();
        _captionView.setEllipsize(TextUtils.TruncateAt.END);
        _captionView.setTextColor(Color.WHITE);
        _captionView.setVisibility(View.GONE);

        // ImageViews
        if(_behaviorType == LEImageType.KenBurns) {
            buildImageViewWithKenBurns();
        } else if(_behaviorType == LEImageType.PanZoom) {
            buildImageViewSimple();
        } else if(_behaviorType == LEImageType.PanCannotZoom) {
            buildImageViewCannotZoom();
        } else {
            buildImageView();
        }

        addView(_captionView);
    }

    /**
     * Each of the four builders makes a full-size FIT_CENTER view and inserts it at index 0,
     * behind the caption; BitmapDisplayer calls buildImageViewCannotZoom again to replace the
     * pan-only view.
     */
    protected void buildImageViewWithKenBurns() {
        _imageViewKenBurns = new KenBurnsImageView(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageViewKenBurns.setLayoutParams(paramsImageView);
        _imageViewKenBurns.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageViewKenBurns, 0);
    }
    
    protected void buildImageViewSimple() {
        _imageViewSimple = new PanZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageViewSimple.setLayoutParams(paramsImageView);
        _imageViewSimple.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageViewSimple, 0);
    }
    
    protected void buildImageViewCannotZoom() {
        _imageViewCannotZoom = new PanNoZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageViewCannotZoom.setLayoutParams(paramsImageView);
        _imageViewCannotZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageViewCannotZoom, 0);
    }

    protected void buildImageView() {
        _imageView = new ImageView(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(paramsImageView);
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageView, 0);
    }

    /**
     * Does nothing unless the type is KenBurns. The relative content rect is applied whenever one
     * exists, while curve, fit mode, delay and duration are applied only when Ken Burns is enabled
     * and a description is present.
     */
    private void initKenBurnsImageView(LEImageDescription.KenBurnsDescription kenBurnsDesc) {
        if (_behaviorType == LEImageType.KenBurns) {
            if(_imageViewKenBurns != null &&_layoutElementDescription != null && _layoutElementDescription.getRelativeContentRect() != null) {
                _imageViewKenBurns.setRelativeContentRect(_layoutElementDescription.getRelativeContentRect());
            }
            if (_isActivatedKenBurns && kenBurnsDesc != null) {
                _imageViewKenBurns.setCurve(kenBurnsDesc.getKenBurnsCurve());
                _imageViewKenBurns.setFitMode(kenBurnsDesc.getKenBurnsMode());
                _imageViewKenBurns.setDelay(kenBurnsDesc.getKenBurnsDelay());
                _imageViewKenBurns.setDuration(kenBurnsDesc.getKenBurnsDuration());
            }
        }
    }

    /**
     * Must run after the description is set, since every step reads _layoutElementDescription.
     */
    @Override
    public void onPreload() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if (_screenSize == null) {

            Display display = wm.getDefaultDisplay();
            _screenSize = new Point();
            display.getSize(_screenSize);
        }

        LEImageDescription.KenBurnsDescription kenBurnsDesc = _layoutElementDescription.getKenBurnsDescription();

        // Init KenBurnsView.
        initKenBurnsImageView(kenBurnsDesc);

        // An element that is not visible gets a low-resolution decode (inSampleSize 4);
        // setVisibility later asks for full resolution when it is shown.
        boolean isHighRes = getDPVisibility();
        boolean toLoadSmallSize = (!isHighRes);

        // Init Caption view.
        displayCaptionText();

        // Cleared before the persistence check because both showImageFileFromPersistence and
        // buildSourceFile may write it, and the test below treats "" as "not yet resolved".
        _imagePath = "";
        boolean isBitmapLoadFromPersistance = loadBitmapFromPersistence();

        // A transparent element is blanked instead of loaded, unless best quality is kept, the
        // type is PanCannotZoom, or a persisted screenshot was just shown.
        if (_layoutElementDescription.isTransparentInLayout() && !_isBestQualityKept && _behaviorType != LEImage.LEImageType.PanCannotZoom && !isBitmapLoadFromPersistance) {
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);
        } else if (!isBitmapLoadFromPersistance) {

            FileSource imageSource = buildSourceFile();
            // A pan-zoom element has already had _imagePath built inside buildSourceFile, which
            // returned null, so the source path is taken only when nothing was set.
            if (_imagePath.equals("") && imageSource != null) {
                _imagePath = imageSource.getAbsoluteFilePath();
            }

            // With load-after-scale enabled nothing is decoded here; setFactorScale starts the
            // load once the parent scale exceeds 1.
            if (!TextUtils.isEmpty(_imagePath) && !_isLoadOnlyAfterScale) {

                // Ken Burns elements count as loaded as soon as the decode starts, not when the
                // bitmap arrives.
                if (_behaviorType == LEImageType.KenBurns) {
                    _isLoaded = true;
                }

                try {
                    loadResourceAsynch( toLoadSmallSize );
                } catch (Exception e) {
                    Log.e("LEImage", "Error with decodeFile.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only acts in load-after-scale mode. For example, a scale of 1.5 starts one LoaderAsyncTask;
     * a scale of 1.0 calls destroy, which clears _isLoaded; a later 2.0 loads again. _isLoaded
     * stops repeated loads while the scale stays above 1.
     */
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if (_isLoadOnlyAfterScale) {
            if (_parentScale > 1 && !_isLoaded) {
                _isLoaded = true;
                new LoaderAsyncTask().execute();
            } else if (_parentScale <= 1) {
                destroy();
            }
        }
    }

    /**
     * Reloads after the cache evicted this element's bitmap, then checks again for a persisted
     * screenshot that may have been captured in the meantime.
     */
    @Override
    public void onLoad() {
        if (_bitmapRemoved && _bitmapLoaderAsync == null) {
            setLoadContentState(LoadState.Loading);

            _bitmapLoaderAsync = new BitmapLoaderdAsync(_imagePath);
            _bitmapLoaderAsync.executeOnExecutor(sExecutor);
        }

        loadBitmapFromPersistence();
    }

    /**
     * If the bitmap is not ready yet, the animation is not started here; _isStarted lets
     * BitmapDisplayer start it once the bitmap is displayed.
     */
    @Override
    public void onStart() {
        if (isKenBurnsActivated()) {
            _imageViewKenBurns.setAutoStart(_kenBurnsAutoStart);
            if (_kenBurnsAutoStart && isKenBurnsReady()) {
                _imageViewKenBurns.startDelayedAnimation();
            }
        }
        _isStarted = true;
    }

    @Override
    public void onPause() {
        // stop kenburnsView.
        if (isKenBurnsActivated()) {
            if (_imageViewKenBurns.isAnimationRunning()) {
                _imageViewKenBurns.stopAnimationWithCurrent();
            }
        }

        // Cancels a pending eviction reload and clears the field so the next onLoad can start a
        // new one.
        if (_bitmapLoaderAsync != null) {
            _bitmapLoaderAsync.cancel();
            _bitmapLoaderAsync = null;
        }

        _isStarted = false;
    }

    /**
     * Resets the Ken Burns and pan-zoom view state; the displayed bitmap itself is left in place.
     */
    @Override
    public void onUnload() {
        // unload kenburnsView.
        if (isKenBurnsActivated()) {
            _imageViewKenBurns.reinit();
        }

        if (_behaviorType == LEImageType.PanZoom) {
            _imageViewSimple.resetPanZoom();
        }
    }

    @Override
    public void onDestroy() {

    }
    
    /**
     * Checks for a screenshot on return to the activity, which is how a photo taken in
     * CameraCaptureActivity becomes visible.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        
        loadBitmapFromPersistence();
    }

    /**
     * Always clears the loaded flag, but removes the cache entry only when the cache reports it is
     * near its limit.
     */
    @Override
    public void destroy() {
        _isLoaded = false;

        BitmapCache cache = BitmapCache.getInstance(getContext());
        if (cache.isNearLimit()) {
            cache.remove(_uniqueId);
        }
    }

    public boolean isBestQualityKept() {
        return _isBestQualityKept;
    }

    public void setBestQualityKept(boolean isBestQualityKept) {
        _isBestQualityKept = isBestQualityKept;
    }

    public void enableKenBurns(boolean enable) {
        _isActivatedKenBurns = enable;
    }
    
    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return _imageViewSimple;
    }
    
    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return _imageViewCannotZoom;
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return _imageViewKenBurns;
    }

    /**
     * Must be set before onPreload to defer the first decode.
     */
    public void setLoadOnlyAfterScale(boolean loadAfterScale) {
        _isLoadOnlyAfterScale = loadAfterScale;
    }

    /**
     * The stored flag is also read later by onStart and BitmapDisplayer, not only by the view.
     */
    public void autoStartKenburns(boolean autoStart) {
        if (_behaviorType == LEImageType.KenBurns) {
            _kenBurnsAutoStart = autoStart;
            _imageViewKenBurns.setAutoStart(autoStart);
        }
    }

    public void startAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startAnimation();
        }
    }

    public void startDelayedAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startDelayedAnimation();
        }
    }

    /**
     * Mirrors the branch in buildUI, so it returns the single view that was created for this type.
     */
    protected ImageView getImageView() {
        ImageView currentImgView;
        if(_behaviorType == LEImageType.KenBurns) {
            currentImgView = _imageViewKenBurns;
        } else if(_behaviorType == LEImageType.PanZoom) {
            currentImgView = _imageViewSimple;
        } else if(_behaviorType == LEImageType.PanCannotZoom) {
            currentImgView = _imageViewCannotZoom;
        } else {
            currentImgView = _imageView;
        }

        return currentImgView;
    }

    /**
     * Depends only on the type and on the view existing; the enableKenBurns flag is not consulted.
     */
    public boolean isKenBurnsActivated() {
        return (_imageViewKenBurns != null && _behaviorType == LEImageType.KenBurns);
    }

    /**
     * Dereferences the Ken Burns view without a check, so callers first confirm the type or use
     * isKenBurnsActivated.
     */
    public boolean isKenBurnsReady() {
        return _imageViewKenBurns.isKenBurnsReady();
    }

    /**
     * Alpha 0x77 is 119/255, about 47% black, and SRC_ATOP keeps the tint within the image's own
     * pixels. Only the first of the Ken Burns and pan-zoom drawables that exists is tinted. The
     * flag is set even when neither has a drawable, so further calls do nothing until
     * disableColorFilter.
     */
    public void enableColorFilter() {
        if (!_enableFilterColor) {
            // Semi-transparent black overlay on top of the image.
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null) {
                _imageViewKenBurns.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            } else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null) {
                _imageViewSimple.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            _enableFilterColor = true;
            invalidate();
        }
    }

    public void disableColorFilter() {
        if (_enableFilterColor) {
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null) {
                _imageViewKenBurns.getDrawable().setColorFilter(null);
            } else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null) {
                _imageViewSimple.getDrawable().setColorFilter(null);
            }
            _enableFilterColor = false;
            invalidate();
        }
    }

    public void setIsShadowDisplay(boolean isShadowDisplay) {
        _isShadowDisplay = isShadowDisplay;
    }

    public String getPrefixCacheName() {
        return _prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this._prefixCacheName = prefixCacheName;
    }

    public void setImageBitmap( Bitmap bmp ) {
        getImageView().setImageBitmap(bmp);
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect viewRect, Constants.Rect contentSize) {
        // nothing.
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    /**
     * Runs the update through SafeHandler and waits for it, so the caption is changed on the
     * handler's thread even when called from onPreload. The caption shows only when enabled and
     * not empty.
     */
    public void displayCaptionText() {
        SafeHandler.getInstance().postAndWait(new Runnable() {

            @Override
            public void run() {
                if (_layoutElementDescription.isShowedCaption() && !_layoutElementDescription.getCaption().contentEquals("")) {
                    _captionView.setText(_layoutElementDescription.getCaption());
                    _captionView.setVisibility(VISIBLE);
                } else {
                    _captionView.setText("");
                    _captionView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * forceDisplay bypasses load-after-scale deferral. BitmapDisplayer always passes false, so in
     * that mode bitmaps sent through displayImageBitmap are not shown.
     */
    private void internalDisplayImageBitmap(Bitmap imageBitmap, boolean forceDisplay) {
        if (!_isLoadOnlyAfterScale || forceDisplay) {
            _isLoaded = true;
            try {                
                getImageView().setImageBitmap(imageBitmap);
                setLoadContentState(LoadState.Loaded);
            } catch (Exception e) {
                Log.e("LEImage", "Error with decodeFile.");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The bitmap is detached from the view before it is recycled, so the view is never left
     * holding a recycled bitmap; the cast assumes the drawable is a BitmapDrawable.
     */
    public void recycleImageBitmap() {
        BitmapDrawable toRecycle = (BitmapDrawable) getImageView().getDrawable();
        if(toRecycle != null) {
            getImageView().setImageBitmap(null);
            toRecycle.getBitmap().recycle();
        }
    }

    /**
     * Can be called from a background thread; BitmapDisplayer does the view work through
     * SafeHandler.
     */
    public void displayImageBitmap(Bitmap bmp) {
        BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(bmp);
        
        SafeHandler.getInstance().postAndWait(bitmapDisplayer);
    }

    /**
     * Builds the key exactly as bitmapWithPath does (MD5 of prefix plus path), which is what makes
     * it hit the same entry; the flag then makes the next onLoad reload.
     */
    protected void removeBitmapFromCache(String path) {
        String hashPath = MD5.getHashString(_prefixCacheName != null ? _prefixCacheName + path : path);
        BitmapCache.getInstance(getContext()).remove(hashPath);
        _bitmapRemoved = true;
    }

    /**
     * Notifies fullscreen listeners, resolves the best path for the full image and starts
     * LEImageFullScreenActivity with it and the pan-zoom parameters.
     */
    public void runFullscreenMode() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImageFullScreenListener>(OnLEImageFullScreenListener.class) {

            @Override
            public void dispatch(OnLEImageFullScreenListener listener) {
                listener.onLEImageFullScreen(LEImage.this);
            }
        });

        String imageQualityPath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
        String imgName = _layoutElementDescription.getFileName();
        
        boolean isPanZoomed = _layoutElementDescription.isPanZoom();
        boolean isUsingTiles = false;
        // Example: if the path is the directory "/d/photo" and the file name is "photo.jpg",
        // "/d/photo/photo.jpg" is used when it exists; otherwise the path becomes
        // "/d/photo/photo." plus the pan-zoom format, taken from the last path segment, and tiles
        // stay enabled.
        if(isPanZoomed) {
            isUsingTiles = true;
            File imageFile = new File(imageQualityPath);
            if(imageFile.exists() && imageFile.isFile()) {
                // in this configuration, we are using a 'single' image, not a tiled image related to the given path
                isUsingTiles = false;
            } else {
                // otherwise, let's try to get the 'single' image
                String slashORNot = "/";
                if(imageQualityPath.endsWith("/")) {
                    slashORNot = "";
                }
                // is there a single image ?
                String testPath = imageQualityPath + slashORNot + imgName;
                File singleImage = new File(testPath);
                if(singleImage.exists()) {
                    imageQualityPath = testPath;
                } else {
                    // no 'single' image, compute single image full path for tiled image
                    String[] folder = imageQualityPath.split("/");
                    imageQualityPath = imageQualityPath + slashORNot + folder[folder.length - 1] + "." + _layoutElementDescription.getPZReelImageFormat();
                }
            }
        }
        // The pan-zoom size is passed as two separate extras, width and height.
        Rect pzRealSize = _layoutElementDescription.getPZSizeToApply();
        
        Intent i = new Intent(getContext(), LEImageFullScreenActivity.class);
        i.putExtra("ImagePath", imageQualityPath);
        i.putExtra("ImageCaption", _layoutElementDescription.getFullScreenCaption());
        i.putExtra("bckColor", _layoutElementDescription.getCellBackgroundColor());
        i.putExtra("usingTiles", isUsingTiles);
        i.putExtra("panZoom", isPanZoomed);
        i.putExtra("tileSize", _layoutElementDescription.getPZTileWidth());
        i.putExtra("imageFormat", _layoutElementDescription.getTilesExtension());
        i.putExtra("imgRealWidth", pzRealSize.width());
        i.putExtra("imgRealH", pzRealSize.height());
        // The fullscreen event is sent only when the context is an AVEReaderContext; the fade-in
        // transition below is applied only when it is an Activity.
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, getLayoutElementDescription());
        }

        getContext().startActivity(i);
        if(getContext() instanceof Activity) {
            ((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Replaces the caption's layout params entirely, so -1 also removes a margin set by an earlier
     * call.
     */
    public void setOffsetForCaption(int heightBottomBar) {
        FrameLayout.LayoutParams paramsCaptionView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25), Gravity.BOTTOM);

        if (heightBottomBar != -1) {
            paramsCaptionView.bottomMargin = heightBottomBar;
        }
        _captionView.setLayoutParams(paramsCaptionView);
    }

    /**
     * Opens the image collection viewer at index 0. Unlike runFullscreenMode, it casts the context
     * to Activity without checking.
     */
    public static void runActionFullscreen(Context c, LayoutElementDescription leDescription) {
        Intent i = new Intent(c, LEImagesCollectionFullScreenActivity.class);
        i.putExtra("ExtraDescription", leDescription);
        i.putExtra("ExtraDiaporamaIndex", 0);
        if (c instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) c, EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, leDescription);
        }
        c.startActivity(i);
        ((Activity)c).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Picks the screenshot path recorded for the current orientation. The first time it does so
     * after a capture, it evicts the cached bitmap for that path, because the file may have new
     * content under the same key. Returns true only when a bitmap was actually displayed; any
     * other orientation returns false.
     */
    public boolean loadBitmapFromPersistence() {
        
        String vPath = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(), "vertical_screenshot_path", "");
        String hPath = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(), "horizontal_screenshot_path", "");

        boolean showImageFileFromPersistence = false;
        
        if (!TextUtils.isEmpty(vPath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!_persistenceBitmapAlreadyLoaded) {
                removeBitmapFromCache(vPath);
                _persistenceBitmapAlreadyLoaded = true;
            }
            showImageFileFromPersistence = showImageFileFromPersistence(vPath, "vertical_screenshot_path");
        } else if (!TextUtils.isEmpty(hPath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!_persistenceBitmapAlreadyLoaded) {
                removeBitmapFromCache(hPath);
                _persistenceBitmapAlreadyLoaded = true;
            }
            showImageFileFromPersistence = showImageFileFromPersistence(hPath, "horizontal_screenshot_path");
        }
        
        return showImageFileFromPersistence;
    }

    /**
     * A missing file clears its persisted entry, so later calls skip it. On success _imagePath
     * points at the screenshot, so eviction reloads read it too. Layout and redraw are requested
     * whether or not anything was shown.
     */
    public boolean showImageFileFromPersistence(String imagePath, String persistanceKey) {
        boolean result = false;
        File image = new File(imagePath);
        Bitmap bmp = null;
        if (image.exists()) {
            bmp = bitmapWithPath(imagePath);
        } else {
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), persistanceKey, "");
        }

        if (bmp != null && !bmp.isRecycled()) {
            _imagePath = imagePath;
            displayImageBitmap(bmp);
            result = true;
        }

        requestLayout();
        invalidate();
        
        return result;
    }

    /**
     * Creates an empty placeholder file; a failure to create it is ignored and the File is
     * returned anyway.
     */
    private File createImageFile(String filePath) {
        File image = new File(filePath);

        if (!image.exists()) {
            try {
                image.createNewFile();
            } catch (IOException e) {
                // ignored.
            }
        }
        return image;
    }

    /**
     * Without best quality, the thumbnail wins. If there is none, a pan-zoom element gets
     * _imagePath set directly and any other element uses the file source. If still nothing is
     * found, a FileSource is built from getFilePath when that file exists. With best quality, the
     * file source wins and the thumbnail is the fallback.
     */
    public FileSource buildSourceFile() {
        FileSource imageSource;
        if (!_isBestQualityKept) {
            imageSource = _layoutElementDescription.getThumbSource();

            if (imageSource == null) {
                if (_layoutElementDescription.isPanZoom()) {
                    _imagePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                    // Example: a file source "/d/pz/photo" with format "jpg" gives
                    // "/d/pz/photo/photo.jpg".
                    _imagePath += File.separator + (new File(_imagePath)).getName() + "." + _layoutElementDescription.getPZReelImageFormat();
                } else {
                    imageSource = _layoutElementDescription.getFileSource();
                }

                // For pan-zoom elements imageSource is still null here, so this fallback can run
                // too; onPreload then ignores its result because _imagePath is already set.
                if (imageSource == null && _layoutElementDescription.getFileName() != null) {
                    File imageFile = new File(_layoutElementDescription.getFilePath());
                    if (imageFile.exists()) {
                        imageSource = new FileSource();
                        imageSource.setRelativePath(imageFile.getName());
                        imageSource.setAbsoluteFilePath(imageFile.getParent() + File.separator + imageFile.getName());
                        imageSource.setType(Constants.FileSourceType.File);
                    }
                }

            }
        } else {
            imageSource = _layoutElementDescription.getFileSource();

            if (imageSource == null) {
                imageSource = _layoutElementDescription.getThumbSource();
            } else {
                File imageSourceFile = new File(imageSource.getAbsoluteFilePath());
                // A pan-zoom source that is an existing directory is replaced by directory plus
                // file name; if that is not a regular file, the thumbnail is used instead.
                if (_layoutElementDescription.isPanZoom() && imageSourceFile.exists() && !imageSourceFile.isFile()) {
                    // in this configuration, the getFileSource is presuming to be a 'tiled image' and we want to get the 'single image'
                    // so, we build the single image path from the file source path + separator + file name
                    imageSource = new FileSource();
                    imageSource.setAbsoluteFilePath(_layoutElementDescription.getFileSource().getAbsoluteFilePath() + File.separator + _layoutElementDescription.getFileName());
                    File imageSourceFile1 = new File(imageSource.getAbsoluteFilePath());
                    if(!imageSourceFile1.exists() || !imageSourceFile1.isFile()) {
                        imageSource = _layoutElementDescription.getThumbSource();
                    }
                }
            }
        }
        return imageSource;
    }

    /**
     * Defaults to 2048. It is tighter only for elements without Ken Burns whose content rect is
     * the full unit rect (0,0,1,1): bounds 800x1200 give 1200, unsized bounds on a 1080x1920
     * screen give 1920, and 3000 is capped to 2048.
     */
    private int computeMaxSize() {
        // Compute the proper size to use regarding the target view.
        int maxSize = 2048;
        if( _layoutElementDescription != null && _layoutElementDescription.getKenBurnsDescription() == null && _layoutElementDescription.getRelativeContentRect() != null &&
                (_layoutElementDescription.getRelativeContentRect() != null && _layoutElementDescription.getRelativeContentRect().equals(new RectF(0, 0, 1, 1)))) {
            maxSize = Math.max((int) _bounds.size.width, (int) _bounds.size.height);
            if( maxSize <= 0 && _screenSize != null ) {
                maxSize = Math.max(_screenSize.x, _screenSize.y);
            }

            if( maxSize > 0 ) {
                maxSize = Math.min(2048, maxSize);
            }
        }
        return maxSize;
    }

    /**
     * Decodes at the size computeMaxSize gives, with default options and one retry allowed.
     */
    protected Bitmap bitmapWithPath(String path) {
        return bitmapWithPath(path, true, computeMaxSize(),  new BitmapFactory.Options());
    }

    /**
     * Looks in the cache first, passing this element as the OnEntryRemovedListener. The key
     * depends only on prefix and path, not on maxSize or options, so a hit returns the bitmap at
     * whatever resolution it was first decoded. On a miss or a recycled hit it decodes; an
     * IOException leaves the result null.
     */
    protected Bitmap bitmapWithPath(String path, boolean retry, int maxSize, BitmapFactory.Options options) {
        Bitmap bmp;
        BitmapCache cache = BitmapCache.getInstance(getContext());

        String pathMD5;
        if (_prefixCacheName != null) {
            pathMD5 = _prefixCacheName + path;
        } else {
            pathMD5 = path;
        }

        String hashPath = MD5.getHashString(pathMD5);
        bmp = cache.get(hashPath, this);
        if (bmp == null || bmp.isRecycled()) {

            InputStream is = null;
            try {
                // In the isZaveCrypted case, background enrichment images are read through the
                // factory's stream and others through a plain FileInputStream; both are closed
                // quietly after decoding, and no shadow is added on this branch.
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    try {
                        if (_layoutElementDescription.isBackgroundEnrichment()) {
                            is = InputStreamFactory.getInstance().createInputStream(path);
                        } else {
                            is = new FileInputStream(path);
                        }
                        bmp = BitmapUtils.getOptimizedBitmap(path, is, maxSize, options);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                } else {
                    if (_isShadowDisplay) {
                        bmp = BitmapUtils.addAllAroundShadow(BitmapUtils.getOptimizedBitmap(path, maxSize, options), new Rect(10, 10, 10, 10), Color.BLACK);
                    } else {
                        bmp = BitmapUtils.getOptimizedBitmap(path, maxSize, options);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                cache.clear();
                if (retry) {
                    bmp = this.bitmapWithPath(path, false, 512, options);
                }
            }
        }

        // Records the result whenever the caller asked for subsampling, even when it came from the
        // cache.
        if (options.inSampleSize > 1) {
            _lowResBitmap = bmp;
        }

        return bmp;
    }

    /**
     * Only capture-type actions are handled. The paths are recorded before the camera activity
     * starts, and the reset flag makes the next persistence load evict the previous capture from
     * the cache.
     */
    @Override
    public void executeCameraCapture(AveActionPhotoCapture action) {
        if (action.getType() == AveActionDescription.ACTION_TYPE_CAPTURE) {
            Intent takePictureIntent = createTakePictureIntent(action.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT), action.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE));
            getContext().startActivity(takePictureIntent);
            _persistenceBitmapAlreadyLoaded = false;
        }
    }

    /**
     * Paths are the persistence folder, then LEDraw, then the element ID immediately followed by
     * the ratio, with .jpg; for example ID "le1" and ratio 0.75 give "le10.75.jpg". Both files are
     * created empty before the camera activity is started.
     */
    private Intent createTakePictureIntent(float vRatio, float hRatio) {
        Persistor persistor = Persistor.getInstance();

        String vPath = persistor.getPersistanceFolderPath() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID() + vRatio + ".jpg";
        String hPath = persistor.getPersistanceFolderPath() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID() + hRatio + ".jpg";

        createImageFile(vPath);
        createImageFile(hPath);

        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "vertical_screenshot_path", vPath);
        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "horizontal_screenshot_path", hPath);

        Intent takePictureIntent = new Intent(getContext(), CameraCaptureActivity.class);
        takePictureIntent.putExtra("LayoutElementVRatio", vRatio);
        takePictureIntent.putExtra("LayoutElementHRatio", hRatio);
        takePictureIntent.putExtra("VerticalLayoutElementImagePath", vPath);
        takePictureIntent.putExtra("horizontalLayoutElementImagePath", hPath);

        return takePictureIntent;
    }

    /**
     * Acts only on evictions, not on explicit removals. An image on the current page in a visible
     * window keeps its bitmap. The view is cleared directly on the main thread, or posted to it
     * otherwise, and _bitmapRemoved lets onLoad reload it later.
     */
    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
        if (evicted && (!isInCurrentPage() || getWindowVisibility() != View.VISIBLE)) {
            Runnable clearBmp = new Runnable() {

                @Override
                public void run() {
                    _bitmapRemoved = true;
                    getImageView().setImageBitmap(null);
                    setLoadContentState(LoadState.None);
                }
            };

            if (Looper.myLooper() == Looper.getMainLooper()) {
                clearBmp.run();
            } else {
                _handler.post(clearBmp);
            }

            if(Debug.LOGENABLED) Log.i("Debug", "LEImage onEntryRemoved " + key);
        }
    }

    /**
     * Returns the bitmap's allocation in bytes for a BitmapDrawable and 0 for anything else,
     * including null.
     */
    @SuppressWarnings("deprecation")
    private long drawableSize( Drawable drawable ) {
        return (drawable != null && drawable instanceof  BitmapDrawable) ? BitmapUtils.getAllocationByteCount(((BitmapDrawable) drawable).getBitmap()) : 0;
    }

    /**
     * Counts only the plain and Ken Burns views, so pan-zoom and pan-only images add nothing to
     * the total.
     */
    @Override
    protected long onComputeMemorySize() {
        long memorySize = 0;
        memorySize += (_imageView != null) ? drawableSize(_imageView.getDrawable()) : 0;
        memorySize += ( _imageViewKenBurns != null ) ? drawableSize(_imageViewKenBurns.getDrawable()) : 0;
        return memorySize;
    }

    /**
     * Decodes on the calling thread; an empty path clears the image instead. fs itself must not be
     * null.
     */
    public void setBitmapFromFileSource(FileSource fs) {
        Bitmap bmp;
        if (TextUtils.isEmpty(fs.getAbsoluteFilePath())) {
            displayImageBitmap( null );
        } else {
            bmp = bitmapWithPath(fs.getAbsoluteFilePath());
            displayImageBitmap( bmp );
        }
    }

    /**
     * Applies a decoded bitmap on the SafeHandler thread. The pan-only view is rebuilt from
     * scratch before every display. Ken Burns setup prefers absolute start/end frames, then
     * relative ones, then a positive amplitude when Ken Burns is enabled. The animation starts
     * here only if onStart has already run.
     */
    class BitmapDisplayer implements Runnable {

        Bitmap _data;

        BitmapDisplayer( Bitmap toDisplay ) {
            _data = toDisplay;
        }

        @Override
        public void run() {

            if(_behaviorType == LEImageType.PanCannotZoom) {
                removeView(_imageViewCannotZoom);
                buildImageViewCannotZoom();
            }
            
            internalDisplayImageBitmap(_data, false);
            
            if (_behaviorType == LEImageType.KenBurns) {
                LEImageDescription.KenBurnsDescription kenBurnsDesc = _layoutElementDescription.getKenBurnsDescription();
                if (kenBurnsDesc != null) {
                    if (kenBurnsDesc.getKenBurnsStartFrame() != null && kenBurnsDesc.getKenBurnsEndFrame() != null) {
                        _imageViewKenBurns.initWithStartEndFrames(kenBurnsDesc.getKenBurnsStartFrame(), kenBurnsDesc.getKenBurnsEndFrame());
                    } else if (kenBurnsDesc.getKenBurnsRelStartFrame() != null && kenBurnsDesc.getKenBurnsRelEndFrame() != null) {
                        _imageViewKenBurns.initWithStartEndRelativeFrames(kenBurnsDesc.getKenBurnsRelStartFrame(), kenBurnsDesc.getKenBurnsRelEndFrame(), true);
                    } else if (kenBurnsDesc.getKenBurnsAmplitude() > 0 && _isActivatedKenBurns) {
                        _imageViewKenBurns.initWithAmplitude(kenBurnsDesc.getKenBurnsAmplitude());
                    }

                    if (_isStarted && _kenBurnsAutoStart && isKenBurnsReady() && !_imageViewKenBurns.isAnimationRunning()) {
                        _imageViewKenBurns.startDelayedAnimation();
                    }
                }
            }
            
            // Drops the reference so the runnable does not keep the bitmap alive after display.
            _data = null;
        }
    }

    /**
     * Runs eviction reloads started by onLoad. The path handed to the constructor goes to Task,
     * but doInBackground reads the current _imagePath field. postExecute sets the bitmap straight
     * on the view, skipping BitmapDisplayer's deferral check and Ken Burns setup.
     */
    private class BitmapLoaderdAsync extends Task<String, Bitmap> {

        public BitmapLoaderdAsync(String data) {
            super(data);
        }

        @Override
        public Bitmap doInBackground() {
            Bitmap returnedBitmap = null;
            if( !isCancelled() ) {
                returnedBitmap = bitmapWithPath( _imagePath );
            }
            return returnedBitmap;
        }

        @Override
        public void postExecute( Bitmap result ) {
            if(Debug.LOGENABLED) Log.i("Debug", "LEImage Image Loaded!!!!!!");   
            
            getImageView().setImageBitmap( result );
            setLoadContentState(LoadState.Loaded);
            _bitmapRemoved = false;
            _bitmapLoaderAsync = null;
        }
    }

    /**
     * Started by setFactorScale. The result is put on the view only for the Background type, and
     * the state becomes Loaded only if destroy has not cleared _isLoaded during the decode.
     */
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            return bitmapWithPath(_imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (_isLoaded) {
                if (_behaviorType == LEImageType.Background) {
                    _imageView.setImageBitmap(result);
                }

                setLoadContentState(LoadState.Loaded);
            }
        }
    }
    
    /**
     * Example: inSampleSize 4 decodes a 2000x1600 image at about 500x400, a sixteenth of the
     * pixels. maxSize is computed on the calling thread before the task starts.
     */
    private void loadResourceAsynch(final boolean lowRes) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 1;
        if (lowRes) {
            // Low resolution: decode at a quarter of the size.
            bitmapOptions.inSampleSize = 4;
        }

        final int maxSize = computeMaxSize();

        if (!TextUtils.isEmpty(_imagePath)) {
            AsyncTask<Object, Object, Bitmap> task = new AsyncTask<Object, Object, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    Bitmap bmp = null;
                    try {
                        bmp = bitmapWithPath(_imagePath, true, maxSize, bitmapOptions);
                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }

                    return bmp;
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    if (bmp != null && !bmp.isRecycled()) {
                        displayImageBitmap(bmp);
                    }
                }
            };
            // Uses the shared AsyncTask pool, so these decodes can overlap each other, unlike the
            // reloads on sExecutor. Only a non-null, non-recycled result is displayed.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Acts only on changes across VISIBLE. Becoming visible starts a full-resolution decode.
     * Becoming hidden clears the view's bitmap, starts a low-resolution decode and re-adds the
     * view at index 0 so it stays under the caption.
     */
    @Override
    public void setVisibility(int visibility) {
        int prevVis = getVisibility();
        
        super.setVisibility(visibility);
        
        // to reload with high quality when displayed
        if (visibility == View.VISIBLE && prevVis != View.VISIBLE) {
            loadResourceAsynch( false );
        } else if (visibility != View.VISIBLE && prevVis == View.VISIBLE && getImageView() != null) {
            removeView(getImageView());
            if (getImageView().getDrawable() != null) {
                ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                getImageView().setImageBitmap(null);
            }
            
            loadResourceAsynch( true );
            addView(getImageView(), 0);
        }
    }
}
