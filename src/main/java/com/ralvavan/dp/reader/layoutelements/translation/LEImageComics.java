/*
 * Shows one comics spread as a bitmap with tappable annotation pins on top. On preload,
 * launchRender first asks the drawee view's cache for the spread, under a key built from the issue
 * id, the spread index and the translation URL. On a miss, the page files are decoded when there
 * is no translation URL; otherwise the HTML translation renderer draws the spread and answers
 * through onRender. A bitmap that is not single-colored is handed to the drawee view, and once
 * bitmapLoaded fires, updateUI rebuilds the pins from the parent's page model and layout places
 * them by their relative coordinates. Clicks and annotationChanged keep pin selection to one at a
 * time, and LEImageComicsEventWellListener handles gestures.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.translation.render.HtmlTranslationRenderImpl;
import com.ralvavan.dp.reader.layoutelements.translation.render.RenderListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComicsDescription;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.fresco.CacheBitmapDraweeView;
import com.ralvavan.utils.BitmapUtils;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This layout element is used by comics only. Hold a cacheBitmapDrawee and manage annotations about translation.
 * 
 */
public class LEImageComics extends LayoutElement<LEImageComicsDescription> implements RenderListener, CacheBitmapDraweeView.CacheBitmapDraweeViewListener,
        ComicsAnnotationListener, OnPageVisibleListener.Consolidator {

    private static final String LOG_TAG = "LEImageComics";
    /**
     * Used as the translation part of the cache name when there is no translation URL, so the
     * original-language bitmap of a spread gets its own cache entry, apart from each
     * translation's.
     */
    private static final String ORIGINAL_LANGUAGE_STRING_CONSTANT = "ORIGINAL_LANGUAGE";
    private CacheBitmapDraweeView _draweeView;

    /**
     * Set when a cached bitmap could not be read or was single-colored; while true, launchRender
     * skips the cache and builds the spread again, and nothing in this class sets it back to
     * false.
     */
    private boolean _isBitmapFromCacheFailed = false;
    /**
     * True while the pins must be rebuilt; bitmapLoaded sets it and updateUI clears it only once
     * the view has a nonzero measured size, so the rebuild waits for measurement.
     */
    private boolean _needToUpdate = true;
    /**
     * Null until the first buildAnnotations; after that it holds the pins currently added as child
     * views.
     */
    private List<AnnotationPin> _annotationPins;
    /**
     * Half the pin size in pixels, used to center each pin on its point; it stays 0 until pins
     * have been built.
     */
    private int _annotationSizeMid = 0;
    private LEImageComicsEventWellListener _gestureDetector = new LEImageComicsEventWellListener(this);

    public LEImageComics(Context context) {
        super(context);

        // Registers for spread position events (onPagePositionLocationSpreadEvent); onDestroy
        // removes this registration.
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.Consolidator.class, this);
        buildDraweeView();

    }

    /**
     * The drawee view fills the element and is added at child index 0, so the pins added later
     * draw above it; FIT_START scales the image to fit and aligns it to the view's top-left
     * corner.
     */
    protected void buildDraweeView() {
        _draweeView = new CacheBitmapDraweeView(getContext(), this);
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        _draweeView.setLayoutParams(paramsImageView);
        _draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        addView(_draweeView, 0);
    }

    @Override
    public void onPreload() {
        // The state stays Loading until bitmapLoaded runs, or until a page file fails to decode.
        setLoadContentState(Status.LoadState.Loading);
        launchRender();
    }

    /**
     * Call render if bitmap not found in cache.
     */
    private void launchRender() {
        // A cache hit is handled in bitmapFound; bitmapFromCacheFailed and a single-colored hit
        // send control back here with the flag set, so the else branch runs.
        if (_draweeView.isBitmapCached(getBitmapName()) && !_isBitmapFromCacheFailed) {
            _draweeView.getBitmap(getBitmapName());
        } else {
            // With no translation URL, the spread is decoded straight from the page files: a lone
            // left page is used as is, and a pair is joined side by side only if both pages
            // decode.
            if (StringUtils.isEmpty(_layoutElementDescription.getTranslationUrl())) {
                Bitmap finalBitmap;

                Bitmap leftBitmap = getBitmapWithPath(_layoutElementDescription.getLeftFileSource().getAbsoluteFilePath());
                if (_layoutElementDescription.getRightFileSource() != null) {
                    Bitmap rightBitmap = getBitmapWithPath(_layoutElementDescription.getRightFileSource().getAbsoluteFilePath());
                    finalBitmap = leftBitmap != null && rightBitmap != null ? concatBitmaps(leftBitmap, rightBitmap) : null;
                } else {
                    finalBitmap = leftBitmap;
                }
                // A page file that can't be read leaves the element loaded without an image, as
                // an image element is.
                if (finalBitmap != null) {
                    onRender(finalBitmap);
                } else {
                    setLoadContentState(Status.LoadState.Loaded);
                }
            } else {
                // With a translation URL, the renderer does the work and calls onRender with the
                // result.
                callRenderer();
            }
        }
    }

    /**
     * Call the renderer.
     */
    private void callRenderer() {
        // Width and height are the description's size truncated to ints; the right page path is
        // null for a single-page spread.
        HtmlTranslationRenderImpl.getInstance().displaySpread(this, (int) _layoutElementDescription.getSize().width,
                (int) _layoutElementDescription.getSize().height,
                _layoutElementDescription.getSpreadIndex(),
                _layoutElementDescription.getLeftFileSource().getAbsoluteFilePath(),
                _layoutElementDescription.getRightFileSource() != null ? _layoutElementDescription.getRightFileSource().getAbsoluteFilePath()
                        : null);
    }

    /**
     * Launch render again<br/>
     * Call this method only if the bitmap is empty.
     */
    private void launchRenderAgain() {
        // Only a translation render can be requested again; for a spread built from page files,
        // nothing is retried here.
        if (StringUtils.isNotEmpty(_layoutElementDescription.getTranslationUrl())) {
            HtmlTranslationRenderImpl.getInstance().displayLastSpreadAgain();
        }
    }

    /**
     * Decode bitmap from the file at path
     * 
     * @param path
     * @return decoded bitmap, or null on failure
     */
    private Bitmap getBitmapWithPath(String path) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Half the spread width is passed to getOptimizedBitmap, the width of one page in a
            // two-page spread.
            bmp = BitmapUtils.getOptimizedBitmap(path, is, (int) _layoutElementDescription.getSize().width / 2, bitmapOptions);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bmp;
    }

    /**
     * Concat bitmap for adding left page and right page bitmap in clean simple bitmap.
     * 
     * @param leftBitmap
     * @param rightBitmap
     * @return concatenated bitmap
     */
    private Bitmap concatBitmaps(Bitmap leftBitmap, Bitmap rightBitmap) {
        // The width is the sum of both pages and the height is the left page's, so a taller right
        // page is cut at the bottom; for example, two 800x1200 pages give a 1600x1200 bitmap.
        int width = leftBitmap.getWidth() + rightBitmap.getWidth();
        int height = leftBitmap.getHeight();
        Bitmap concatBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(concatBitmap);
        canvas.drawBitmap(leftBitmap, 0.0f, 0.0f, null);
        // The right page starts at the left page's width, x = 800 in that example.
        canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0.0f, null);
        return concatBitmap;
    }

    @Override
    public void isReady() {
        // Do nothing
    }

    @Override
    public void onRender(Bitmap bmp) {
        // A single-colored bitmap is taken as an empty render: it is not cached, and for a
        // translation the last spread is asked for again.
        if (BitmapUtils.isBitmapSingleColored(bmp)) {
            launchRenderAgain();
            Log.d(LOG_TAG, "OnRender() -> Bmp Empty : (" + bmp.getWidth() + ", " + bmp.getHeight() + "), of index : "
                    + _layoutElementDescription.getSpreadIndex());

        } else {
            // The bitmap is stored under this spread's cache name as JPEG; the outcome returns
            // through the drawee callbacks below, and bitmapLoaded completes the load.
            _draweeView.setBitmap(bmp, getBitmapName(), Bitmap.CompressFormat.JPEG);
            Log.d(LOG_TAG, "OnRender() -> Bmp Ok : (" + bmp.getWidth() + ", " + bmp.getHeight() + "), of index : "
                    + _layoutElementDescription.getSpreadIndex());
        }
    }

    /**
     * Return bitmap name in order to be used in cache bitmap drawee.
     * 
     * @return name of bitmap
     */
    private String getBitmapName() {
        String bitmapName;
        // A null URL selects the constant, and the URL is Uri-encoded so that its characters
        // cannot mix with the key's separators; for an issue id 42, spread 3 and no URL, the key
        // is 42?spreadIndex=3&translationUrl='ORIGINAL_LANGUAGE'.
        if (_layoutElementDescription.getTranslationUrl() != null) {
            bitmapName = Uri.encode(_layoutElementDescription.getTranslationUrl());
        } else {
            bitmapName = ORIGINAL_LANGUAGE_STRING_CONSTANT;
        }

        return _layoutElementDescription.getReaderSettings().getIssueData().getIssueId() + "?spreadIndex="
                + _layoutElementDescription.getSpreadIndex() + "&translationUrl='" + bitmapName + "'";
    }

    @Override
    public void bitmapFound(Bitmap bmp) {
        if (BitmapUtils.isBitmapSingleColored(bmp)) {
            Log.d("bitmapFound()", "Bitmap empty : '" + getBitmapName() + "' has been found in cache. Render again this bitmap.");
            // A single-colored cached bitmap counts as a bad entry: the flag forces launchRender
            // past the cache so the spread is built again.
            _isBitmapFromCacheFailed = true;
            launchRender();
        } else {
            Log.d("bitmapFound()", "Bitmap with name : '" + getBitmapName() + "' has been found in cache.");
            _draweeView.displayBitmap(bmp);
        }
    }

    @Override
    public void bitmapFromCacheFailed() {
        // Sets the same flag, so the next launchRender builds the spread again instead of asking
        // the cache.
        _isBitmapFromCacheFailed = true;
        launchRender();
    }

    @Override
    public void bitmapNotFound() {
        Log.d("bitmapNotFound()", "Bitmap with name : '" + getBitmapName() + "' has not been found.");
    }

    @Override
    public void bitmapCached() {
        Log.d("bitmapCached()", "Bitmap with name : '" + getBitmapName() + "' has been cached.");
    }

    @Override
    public void bitmapCacheFailed() {
        Log.d("bitmapCacheFailed()", "Bitmap with name : '" + getBitmapName() + "' has failed to be cached.");
    }

    @Override
    public void bitmapLoaded() {
        Log.d("bitmapLoaded()", "Bitmap with name : '" + getBitmapName() + "' has been loaded.");

        // Setting the flag lets updateUI rebuild the pins now if the view is already measured, or
        // later from onMeasure if it is not.
        _needToUpdate = true;
        updateUI();

        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Performs a rebuild that bitmapLoaded had to defer because the view had no size yet.
        if (_needToUpdate && MeasureSpec.getSize(widthMeasureSpec) > 0 && MeasureSpec.getSize(heightMeasureSpec) > 0) {
            updateUI();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Pin margins are recomputed from the measured size before super lays the children out, so
        // the new margins take effect in this pass.
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
            updateAnnotations();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Update UI if needed.
     */
    private void updateUI() {
        if (_needToUpdate && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // Clearing the flag first means the rebuild runs once per bitmapLoaded, however many
            // measure passes follow.
            _needToUpdate = false;
            // One-shot listener: after the next global layout it removes itself, using the older
            // method name before Jelly Bean, and requests another layout, so onLayout runs again
            // with the new pins present and positions them.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    requestLayout();
                }
            });
            displayAnnotations();
        }
    }

    /**
     * Display all annotations pin if defined
     */
    private void displayAnnotations() {

        // Pins are rebuilt from the page model each time they are displayed, so the pins of an
        // earlier display are removed first.
        if (_annotationPins != null) {
            for (AnnotationPin annotationPin : _annotationPins) {
                removeView(annotationPin);
            }
        }
        buildAnnotations();

        if (_annotationPins != null && !_annotationPins.isEmpty()) {

            for (final AnnotationPin annotationPin : _annotationPins) {
                annotationPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateView(annotationPin);
                    }
                });

                addView(annotationPin);
            }
        }
    }

    /**
     * Selection changes only when the parent accepts the click through performAnnotationClicked; a
     * selected pin is toggled off, while an unselected one is toggled on and every other selected
     * pin off, so at most one stays selected.
     */
    private void updateView(AnnotationPin annotationPin) {
        if (getLayoutContainerParent() != null) {
            if (getLayoutContainerParent().performAnnotationClicked(annotationPin.getAnnotationId(), this)) {
                if (annotationPin.isAnnotationSelected()) {
                    annotationPin.toggle();
                } else {
                    annotationPin.toggle();
                    for (AnnotationPin annotationPinToUpdate : _annotationPins) {
                        if (!annotationPinToUpdate.getAnnotationId().equals(annotationPin.getAnnotationId())) {
                            if (annotationPinToUpdate.isAnnotationSelected()) {
                                annotationPinToUpdate.toggle();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Create annotations view if layout parent is defined and annotations data is not null.
     */
    private void buildAnnotations() {

        // A new list every time, so a missing parent, page model or reading motions leave zero
        // pins rather than the previous ones.
        _annotationPins = new ArrayList<AnnotationPin>();

        if (getLayoutContainerParent() != null && getLayoutContainerParent().getPageModel() != null) {
            List<ReadingMotion> readingMotions = getLayoutContainerParent().getPageModel().getReadingMotions();
            if (readingMotions != null && !readingMotions.isEmpty()) {
                int annotationSize = getContext().getResources().getDimensionPixelSize(R.dimen.annotation_pin_size);
                _annotationSizeMid = annotationSize / 2;
                List<String> annotations = new ArrayList<String>();
                List<AnnotationCoordinate> annotationCoordinates = new ArrayList<AnnotationCoordinate>();
                for (ReadingMotion readingMotion : readingMotions) {

                    annotationCoordinates.addAll(readingMotion.getAllAnnotationAbsoluteCoordinates());
                    annotations.addAll(readingMotion.getAllAnnotation());

                    // The lists build up across reading motions, so pins are numbered across the
                    // page; each motion creates the pins of its own annotations.
                    if (annotations != null && !annotations.isEmpty() && annotationCoordinates != null && !annotationCoordinates.isEmpty()
                            && annotations.size() == annotationCoordinates.size()) {

                        // The size check runs on the accumulated lists, so once their lengths
                        // differ, this motion's pins and those of any later motion are skipped.
                        for (AnnotationCoordinate annotationCoordinate : readingMotion.getAllAnnotationAbsoluteCoordinates()) {
                            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(annotationSize, annotationSize);
                            // The number shown is the 1-based position of the id in the
                            // accumulated list; for example, if the first motion holds ids a and b
                            // and the second holds c, c's pin shows 3.
                            AnnotationPin annotationPin = new AnnotationPin(getContext(), annotationCoordinate.getAnnotationId(),
                                    annotations.indexOf(annotationCoordinate.getAnnotationId()) + 1, annotationCoordinate.getPoint());
                            annotationPin.setLayoutParams(lps);
                            _annotationPins.add(annotationPin);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update annotations position.
     */
    private void updateAnnotations() {
        if (_annotationPins != null && !_annotationPins.isEmpty()) {
            for (AnnotationPin annotationPin : _annotationPins) {
                setAnnotationCoordinate(annotationPin);
            }
        }
    }

    /**
     * Set coordinate margins
     * 
     * @param annotationPin
     */
    private void setAnnotationCoordinate(AnnotationPin annotationPin) {

        // The coordinate is a fraction of the element's size; subtracting half the pin, scaled by
        // the pin's own scale, centers it. For example, x 0.5, width 1000, scale 1 and pin size 40
        // give a margin of 500 - 20 = 480.
        int x = (int) (((annotationPin.getCoordinate().x * getScaleX() * getMeasuredWidth()) - (_annotationSizeMid * annotationPin.getScaleX())));
        int y = (int) (((annotationPin.getCoordinate().y * getScaleY() * getMeasuredHeight()) - (_annotationSizeMid * annotationPin
                .getScaleY())));

        ((FrameLayout.LayoutParams) annotationPin.getLayoutParams()).setMargins(x, y, 0, 0);
    }

    @Override
    public void annotationChanged(String annotationId) {
        // A non-null id toggles its matching pin and turns off every other selected pin; a null id
        // deselects all pins.
        if (annotationId != null) {
            for (AnnotationPin annotationPinToUpdate : _annotationPins) {
                if (annotationPinToUpdate.getAnnotationId().equals(annotationId)) {
                    annotationPinToUpdate.toggle();
                } else {
                    if (annotationPinToUpdate.isAnnotationSelected()) {
                        annotationPinToUpdate.toggle();
                    }
                }
            }
        } else {
            for (AnnotationPin annotationPinToUpdate : _annotationPins) {
                if (annotationPinToUpdate.isAnnotationSelected()) {
                    annotationPinToUpdate.toggle();
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        // Pins animate when the element starts, and again on spread events once the parent has
        // started.
        animatePins();
    }

    private void animatePins() {
        if (_annotationPins != null && !_annotationPins.isEmpty()) {
            for (AnnotationPin annotationPinToAnimate : _annotationPins) {
                if (annotationPinToAnimate != null) {
                    annotationPinToAnimate.animatePin();
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // Resumes bitmap loading in the drawee view; onPause stops it.
        _draweeView.restartLoadBitmap();
    }

    @Override
    public void onPause() {
        _draweeView.stopLoadBitmap();
    }

    @Override
    public void onUnload() {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        // Clears the parent's page index listener, drops the dispatcher registration made in the
        // constructor and stops the drawee's caching.
        if (getLayoutContainerParent() != null) {
            getLayoutContainerParent().setPageIndexChangeListener(null);
        }
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.Consolidator.class, this);
        _draweeView.stopCacheBitmap();
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
        // Do nothing
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    @Override
    protected long onComputeMemorySize() {
        // Reports zero, so this element adds nothing to the memory size computed for it.
        return 0;
    }

    @Override
    public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int indexInSpread) {
        // Pins animate on spread events only after the parent's onStart has been called.
        if (getLayoutContainerParent() != null && getLayoutContainerParent().isOnStartCalled()) {
            animatePins();
        }
    }

}
