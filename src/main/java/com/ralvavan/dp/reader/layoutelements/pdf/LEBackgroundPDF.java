/*
 * Shows a PDF page as a layered background: a low-resolution background image at the bottom, a
 * higher-resolution preview that fades in over it, and the tiled PDF view on top. The
 * higher-resolution layer comes from one of two paths, chosen by the reader's skip-previews
 * setting. With skip-previews off, loadPreview decodes a preview file once the status reports
 * PREVIEW_STATE Loaded. With it on, loadPDF renders the page with the PDF SDK after the background
 * decode posts it. Two static queues hold bitmaps that every instance shares for reuse as decode
 * or render targets. Activity lifecycle and low-memory callbacks free those bitmaps and the tile
 * memory when the page leaves the screen or memory runs short.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.MemoryService;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.IOUtils;

/**
 * Layout element that manages background bitmaps and decode tasks across page, activity and memory
 * events. It listens to the description's status, to Application activity callbacks and to the
 * reader's memory service.
 */
@SuppressLint("NewApi")
public class LEBackgroundPDF extends AbsLEPDF<LEBackgroundPDFDescription> implements PropertyChangeListener,
    Application.ActivityLifecycleCallbacks, MemoryService.OnLowMemoryListener {

    /**
     * One executor for all instances, so preview decodes from several pages run one after another
     * rather than at the same time.
     */
    private static SingleThreadExecutor _previewLoader = new SingleThreadExecutor();
    /**
     * Non-null while a background decode is pending; loadBackground starts nothing while it is
     * set, and freeBackgroundMemory clears it.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> _readBackgroundTask;
    /**
     * Non-null while a preview decode is pending; it is cleared in postExecute, onCancelled and
     * onPause so that loadPreview can start again.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> _readPreviewTask;
    /**
     * Renders the page straight from the PDF file; loadPDF only creates it when the reader
     * settings skip previews.
     */
    private AsyncTask<LEBackgroundPDFDescription, Object, Bitmap> _readBackgroundPDFTask;
    /**
     * Sits above _previewImageView and below _pdfView, because the constructor adds it and then
     * brings _pdfView to the front.
     */
    protected ImageView _highResPreviewImageView;
    protected ViewPropertyAnimator _highResPreviewImageViewPropertyAnimator;
    /**
     * True while the 300 ms fade-in of the high-resolution preview runs; enableFastRender leaves
     * the views alone during that time.
     */
    protected boolean _isHighResPreviewAnimRunning;
    /**
     * Decoded low-resolution background. When the rendered preview finishes fading in, this bitmap
     * is offered to _cache for reuse and the field is cleared.
     */
    protected Bitmap _previewBackground;
    /**
     * Options shared by every background decode of this instance. They carry outWidth and
     * outHeight from the bounds pass into the full decode, and the inBitmap chosen for reuse.
     * onDestroy calls requestCancelDecode on them.
     */
    private final BitmapFactory.Options _bitmapFactoryBackgroundOptions = new BitmapFactory.Options();
    /**
     * Counts out-of-memory retries in loadPDF. At most three are scheduled, each 500 ms after the
     * failure.
     */
    int _retry = 0;
    /**
     * Background bitmaps shared by all instances for reuse as inBitmap. The fade callbacks only
     * add one while the queue holds fewer than two.
     */
    protected static ConcurrentLinkedQueue<Bitmap> _cache = new ConcurrentLinkedQueue<Bitmap>();
    /**
     * Preview bitmaps shared by all instances; loadPreview reuses them as decode targets and
     * loadPDF reuses them as render targets.
     */
    protected static ConcurrentLinkedQueue<Bitmap> _cachePreview = new ConcurrentLinkedQueue<Bitmap>();
    private Task<LayoutElementDescription, Object> _dataSourceTask;
    /**
     * Display size taken once at construction; loadPDF derives the render width from it.
     */
    private Point _screenSize;
    /**
     * Obtained from the reader context with service id 11. It is set to null in onDestroy and
     * onActivityDestroyed.
     */
    private MemoryService _memoryService;

    /**
     * Builds the view stack: the superclass receives a TileView, a full-size image view is added
     * for the high-resolution preview, and _pdfView is raised so tiles draw over both image
     * layers. The context must be an AVEReaderContext for the service lookup to work.
     */
    @SuppressLint("NewApi")
    public LEBackgroundPDF(Context context) {
        super(context, new TileView(context));

        // Clears the ViewGroup's default will-not-draw flag so its own drawing is still invoked.
        setWillNotDraw(false);
        _useBitmapCache = false;
        // Mutable decodes need API 11. A decoded bitmap must be mutable for a later decode to
        // reuse it through inBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _bitmapFactoryBackgroundOptions.inMutable = true;
            _bitmapFactoryBackgroundOptions.inSampleSize = 1;
        }

        _highResPreviewImageView = new ImageView(context);

        _highResPreviewImageView.setScaleType(ImageView.ScaleType.FIT_START);


        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        addView(_highResPreviewImageView, layout);
        // Without this call, the high-resolution image view added just above would cover the
        // tiles.
        _pdfView.bringToFront();

        _screenSize = DeviceUtils.getDisplaySize(getContext());

        _memoryService = (MemoryService) ((AVEReaderContext) getContext())
            .getReaderService(11);
    }

    /**
     * Starts the background decode and hooks this view into activity and memory events.
     * Unregistering first keeps a single lifecycle registration when preload runs more than once
     * for the same view.
     */
    @Override
    public synchronized void onPreload() {
        super.onPreload();

        ((LEBackgroundPDFStatus) _layoutElementDescription.getStatus()).getPreviewState();
        _layoutElementDescription.getPdfPageSize();

        loadBackground();
        ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        ((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(this);
        _memoryService.addLowMemoryListener(this);
    }

    /**
     * Stores the new description, drops the lifecycle registration until the next preload, and
     * subscribes to the status's PREVIEW_STATE changes that drive loadPreview.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        ((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        defaultVisibleRect();
        _layoutElementDescription.getStatus().addPropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
    }

    /**
     * Reacts only to a PREVIEW_STATE change whose new value is LoadState.Loaded. Every other
     * property or state is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString())
            && evt.getNewValue() == Status.LoadState.Loaded) {
            loadPreview();
        }
    }

    private void cancelBackground() {
        if (_readBackgroundTask != null) {
            _readBackgroundTask.cancel();
        }

        _bitmapFactoryBackgroundOptions.requestCancelDecode();
    }

    /**
     * Runs only when previews are skipped, no render task is pending and no preview bitmap exists.
     * It renders the page into a bitmap whose width comes from the screen and whose height keeps
     * the background's aspect ratio.
     */
    private void loadPDF() {
        if (_readBackgroundPDFTask == null && _layoutElementDescription.getReaderSettings().isSkipPreviews()
            && _preview == null) {
            _readBackgroundPDFTask = new AsyncTask<LEBackgroundPDFDescription, Object, Bitmap>() {

                @Override
                protected Bitmap doInBackground(LEBackgroundPDFDescription... params) {
                    Bitmap outBitmap = null;

                    try {
                        if (!isCancelled()) {
                            // Takes one bitmap from the shared preview queue as a render target.
                            // It is kept only if its size matches exactly what is computed below.
                            Bitmap currentCached = _cachePreview.poll();

                            // The background bitmap supplies the aspect ratio. Without it, nothing
                            // is rendered and the task returns null.
                            if(_previewBackground == null){
                                return null;
                            }

                            int width;
                            int height;

                            // Landscape gets half the upscaled screen width. With a 2000x1200
                            // screen and a 20 percent upscale, width is 2000*1.2/2 = 1200, and a
                            // 1000x1400 background gives height 1400*1200/1000 = 1680. Portrait on
                            // 1200x2000 gives width 1440 and height 2016. Height uses integer
                            // division, so it truncates.
                            if(_screenSize.x > _screenSize.y){
                                width = (int) (_screenSize.x * (1.0 + getResources().getInteger(R.integer.afreader_upscale_preview_percent) / 100.0f) / 2.0);
                                height = _previewBackground.getHeight() * width / _previewBackground.getWidth();
                            }else{
                                width = (int) (_screenSize.x * (1.0 + getResources().getInteger(R.integer.afreader_upscale_preview_percent) / 100.0f));
                                height = _previewBackground.getHeight() * width / _previewBackground.getWidth();
                            }

                            ZalteroUtils.DocumentHolder documentHolder = null;
                            Progress parser = null;
                            PDFPage page = null;
                            Renderer renderer = null;
                            Progress pageRenderProgress = null;
                            RenderContext renderContext = null;

                            try {
                                // Reuses the cached bitmap only at the exact size. Otherwise the
                                // old bitmap is recycled and a new ARGB_8888 one is allocated.
                                if (currentCached == null || currentCached.getWidth() != width
                                    || currentCached.getHeight() != height) {
                                    if (currentCached != null) {
                                        currentCached.recycle();
                                    }
                                    currentCached = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                }
                            } catch (OutOfMemoryError err) {
                                err.printStackTrace();
                                System.gc();

                                if (_retry < 3) {
                                    _retry++;

                                    _handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadPDF();
                                        }
                                    }, 500);

                                }

                                return null;
                            }

                            // Opens the document from the file source's absolute path and fetches
                            // the page for this element's page index before parsing starts.
                            try {
                                // load document
                                documentHolder = ZalteroUtils.createDocumentFromPath(_layoutElementDescription
                                    .getFileSource().getAbsoluteFilePath());
                                // page index
                                page = documentHolder._document
                                    .getPage(_layoutElementDescription.getPageIndex());

                                // start to parse page
                                parser = page.startParse(0);

                                // A null progress object is turned into an exception. The outer
                                // catch logs it and the task returns null.
                                if (parser == null) {
                                    throw new RuntimeException("Couldn't parse page");
                                }
                                // continue to parse
                                int parseStatus = 1;

                                // Parsing advances by calling continueProgress(10) repeatedly.
                                // When the status reads 2, the code renders once and leaves the
                                // loop; cancelling the task stops the loop early.
                                do {
                                    if (parseStatus == 2) {

                                        // Clears the reused bitmap to white so that no earlier
                                        // page content and no transparent areas show through.
                                        currentCached.eraseColor(Color.WHITE);
                                        // The matrix maps the page onto the whole bitmap, from 0,0
                                        // to width by height, with rotation 0.
                                        Matrix matrix = page.getDisplayMatrix(0, 0, width, height, 0);

                                        renderer = Renderer.create(currentCached);

                                        renderContext = RenderContext.create();

                                        renderContext.setMatrix(matrix);
                                        renderContext.setHalftoneLimit(Integer.MAX_VALUE);

                                        pageRenderProgress = page.startRender(renderContext, renderer, 0);

                                        if (pageRenderProgress == null) {
                                            throw new RuntimeException("Couldn't start rendering");
                                        }

                                        int renderStatus = 1;

                                        // Rendering advances in steps as well. outBitmap is set
                                        // only once the render status reads 2, so a cancel before
                                        // that leaves the result null.
                                        do {
                                            if (renderStatus == 2) {
                                                outBitmap = currentCached;
                                                break;
                                            }
                                            renderStatus = pageRenderProgress.continueProgress(10);
                                        } while (!isCancelled()); // end for rendering page

                                        // Ends the parse loop once the render loop has finished or
                                        // been cancelled.
                                        break;
                                    }

                                    // continue to parse
                                    parseStatus = parser.continueProgress(10);
                                } while (!isCancelled()); // end for parsing page

                            } finally {

                                // Each SDK object is released only if it was created. The page is
                                // closed through the holder before the document itself is closed.
                                if (parser != null) {
                                    parser.release();
                                }

                                if (pageRenderProgress != null) {
                                    pageRenderProgress.release();
                                }

                                if (renderContext != null) {
                                    renderContext.release();
                                }

                                if (renderer != null) {
                                    renderer.release();
                                }

                                if (documentHolder != null && documentHolder._document != null) {
                                    if (page != null) {
                                        documentHolder.closePage(page);
                                    }
                                    documentHolder.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return outBitmap;
                }

                // On the UI thread, if the task was not cancelled, stores the result as _preview
                // and fades the high-resolution view in over 300 ms. The content state is marked
                // Loaded even when the render produced nothing.
                @Override
                protected void onPostExecute(Bitmap result) {
                    if (!isCancelled()) {
                        _preview = result;

                        if (_preview != null) {
                            _highResPreviewImageView.setAlpha(0);
                            _highResPreviewImageView.setVisibility(View.VISIBLE);
                            _highResPreviewImageView.setImageBitmap(_preview);
                            _isHighResPreviewAnimRunning = true;

                            _highResPreviewImageViewPropertyAnimator = _highResPreviewImageView.animate()
                                .alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Once the rendered preview is fully visible, the
                                        // background layer is hidden and its bitmap is returned to
                                        // the shared queue.
                                        _previewImageView.setImageBitmap(null);
                                        _previewImageView.setVisibility(View.GONE);
                                        if (_cache.size() < 2 && _previewBackground != null) {
                                            _cache.add(_previewBackground);
                                        }
                                        _previewBackground = null;
                                        _isHighResPreviewAnimRunning = false;
                                        // animate() hands back the same animator for a view every
                                        // time. Detaching the listener keeps a later fade or
                                        // cancel on this view from running these callbacks again.
                                        _highResPreviewImageViewPropertyAnimator.setListener(null);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        _previewImageView.setImageBitmap(null);
                                        _previewImageView.setVisibility(View.GONE);
                                        if (_cache.size() < 2 && _previewBackground != null) {
                                            _cache.add(_previewBackground);
                                        }
                                        _previewBackground = null;
                                        _isHighResPreviewAnimRunning = false;
                                        _highResPreviewImageViewPropertyAnimator.setListener(null);
                                    }
                                });
                        }
                        // Clearing the reference lets a later onStart or retry start a new render.
                        _readBackgroundPDFTask = null;
                        setLoadContentState(LoadState.Loaded);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Clearing the reference here too keeps a cancelled render from blocking the
                    // next loadPDF.
                    _readBackgroundPDFTask = null;
                }

            };
            // Runs on the thread pool rather than AsyncTask's serial default, so a render does not
            // wait behind other AsyncTasks. All inputs come from fields, so no parameters are
            // passed.
            _readBackgroundPDFTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LEBackgroundPDFDescription[]{});

        }
    }

    /**
     * Starts only if an image or thumbnail path is set, no decode is pending and no background is
     * held.
     */
    private void loadBackground() {
        if ((!TextUtils.isEmpty(_layoutElementDescription.getBackgroundImagePath()) || !TextUtils
            .isEmpty(_layoutElementDescription.getBackgroundThumbPath())) && _readBackgroundTask == null
            && _previewBackground == null) {

            _readBackgroundTask = new Task<LEBackgroundPDFDescription, Bitmap>(_layoutElementDescription) {

                // Shows the decoded background, marks the content Loaded, and posts loadPDF to the
                // handler so that it runs after this callback returns.
                @Override
                public void postExecute(Bitmap result) {
                    if (!isCancelled()) {
                        _previewBackground = result;
                        if (_previewBackground != null) {
                            _previewImageView.setVisibility(View.VISIBLE);
                            _previewImageView.setImageBitmap(_previewBackground);
                        }
                        _readBackgroundTask = null;

                        setLoadContentState(LoadState.Loaded);

                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadPDF();
                            }
                        });
                    }
                }

                @Override
                public Bitmap doInBackground() {
                    Bitmap result = null;
                    InputStream inputStream = null;
                    InputStream inputStreamBounds = null;
                    boolean hasBeenRemoved = false;
                    try {
                        if (!isCancelled()) {
                            File backgroundFile = null;
                            if (!TextUtils.isEmpty(_layoutElementDescription.getBackgroundImagePath())) {
                                backgroundFile = new File(_layoutElementDescription.getBackgroundImagePath());
                            } else if (!TextUtils.isEmpty(_layoutElementDescription.getPDFPreviewPath())) {
                                backgroundFile = new File(_layoutElementDescription.getPDFPreviewPath());
                            } else if (!TextUtils.isEmpty(_layoutElementDescription.getBackgroundThumbPath())) {
                                backgroundFile = new File(_layoutElementDescription.getBackgroundThumbPath());
                            }
                            boolean backgroundExist = backgroundFile.exists();

                            if (!backgroundExist) {
                                backgroundFile = new File(_layoutElementDescription.getBackgroundThumbPath());
                                backgroundExist = backgroundFile.exists();
                            }

                            if (backgroundFile != null && backgroundExist) {
                                // The first decode reads only the dimensions into outWidth and
                                // outHeight and returns no bitmap. A second stream is opened
                                // because the first one has been consumed.
                                _bitmapFactoryBackgroundOptions.inJustDecodeBounds = true;
                                inputStreamBounds = InputStreamFactory.getInstance().createInputStream(backgroundFile);
                                result = BitmapFactory.decodeStream(inputStreamBounds, null, _bitmapFactoryBackgroundOptions);

                                inputStream = InputStreamFactory.getInstance().createInputStream(backgroundFile);

                                // Looks in _cache for a bitmap of exactly the decoded size. On a
                                // match, the bitmap is removed from the queue and becomes
                                // inBitmap, and the decode writes into it instead of allocating.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    if (!isCancelled()) {
                                        synchronized (_cache) {
                                            Iterator<Bitmap> it = _cache.iterator();

                                            while (it.hasNext() && !isCancelled()) {
                                                Bitmap reuseBitmap = it.next();
                                                if (reuseBitmap != null
                                                    && reuseBitmap.getWidth() == _bitmapFactoryBackgroundOptions.outWidth
                                                    && reuseBitmap.getHeight() == _bitmapFactoryBackgroundOptions.outHeight) {
                                                    _bitmapFactoryBackgroundOptions.inBitmap = reuseBitmap;
                                                    it.remove();
                                                    hasBeenRemoved = true;
                                                    break;
                                                }
                                            }
                                            // When no bitmap matches, the head of the queue is
                                            // dropped instead. hasBeenRemoved stops the later poll
                                            // from removing a second entry.
                                            if (_bitmapFactoryBackgroundOptions.inBitmap == null) {
                                                hasBeenRemoved = true;
                                                _cache.poll();
                                            }
                                        }
                                    }
                                }

                                _bitmapFactoryBackgroundOptions.inJustDecodeBounds = false;
                                if (!isCancelled()) {
                                    result = BitmapFactory.decodeStream(inputStream, null, _bitmapFactoryBackgroundOptions);
                                }
                            } else if (ReaderEngineConstants.DEBUG_MODE) {
                                throw new RuntimeException("Can't load background, no thumb nor preview.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(inputStreamBounds);
                        IOUtils.closeQuietly(inputStream);
                    }

                    // Removes one entry when the reuse block did not run. As a result, each decode
                    // takes at most one bitmap out of _cache.
                    if (!hasBeenRemoved) {
                        _cache.poll();
                    }

                    // Add to cache anyway if bitmap is not displayed
                    if (isCancelled()) {
                        if (_bitmapFactoryBackgroundOptions.inBitmap != null) {
                            _cache.add(_bitmapFactoryBackgroundOptions.inBitmap);
                        }
                    }
                    // Clears inBitmap so that the next decode does not write into the bitmap that
                    // is now held as _previewBackground.
                    _bitmapFactoryBackgroundOptions.inBitmap = null;
                    return result;
                }

                @Override
                public void onCancelled() {

                }
            };
            _readBackgroundTask.run();
        }
    }

    /**
     * Runs only when a preview path is set, previews are not skipped and no preview task is
     * pending. The decode runs on the shared single-thread executor.
     */
    private void loadPreview() {
        if(!TextUtils.isEmpty(_layoutElementDescription.getPDFPreviewPath())
            && !_layoutElementDescription.getReaderSettings().isSkipPreviews() && _readPreviewTask == null) {
            _readPreviewTask = new Task<LEBackgroundPDFDescription, Bitmap>(_layoutElementDescription) {

                // Options kept per task so that cancel() can abort a decode already in progress.
                BitmapFactory.Options bitmapFactoryOptions;
                // Scaled-down copy produced only on low-performance devices; after the fade it is
                // placed in the low-resolution view.
                Bitmap lowResBmp;

                // On the UI thread, shows the decoded preview. From API 11 it fades in over 300
                // ms; on older releases the views are switched at once. A null result leaves the
                // low-resolution view visible.
                @Override
                public void postExecute(Bitmap result) {
                    if (!isCancelled()) {
                        _preview = result;

                        if (_preview != null) {
                            _previewImageView.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                _highResPreviewImageView.setAlpha(0);
                                _highResPreviewImageView.setVisibility(View.VISIBLE);
                                _highResPreviewImageView.setImageBitmap(_preview);
                                _isHighResPreviewAnimRunning = true;

                                _highResPreviewImageViewPropertyAnimator = _highResPreviewImageView.animate()
                                    .alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // After the fade, the low-resolution view is hidden.
                                            // It receives the scaled copy, if there is one, so
                                            // that enableFastRender can show it again later.
                                            _previewImageView.setVisibility(View.GONE);
                                            if(lowResBmp != null){
                                                _previewImageView.setImageBitmap(lowResBmp);
                                            }
                                            _isHighResPreviewAnimRunning = false;
                                            _highResPreviewImageViewPropertyAnimator.setListener(null);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            _highResPreviewImageViewPropertyAnimator.setListener(null);
                                        }
                                    });
                            } else {
                                _highResPreviewImageView.setVisibility(View.VISIBLE);
                                _highResPreviewImageView.setImageBitmap(_preview);
                                _previewImageView.setVisibility(View.GONE);
                            }
                        } else if(_previewImageView.getVisibility() != View.VISIBLE){
                            _previewImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Cleared on every outcome, including cancellation, so that a later
                    // loadPreview can run.
                    _readPreviewTask = null;
                }

                @Override
                public Bitmap doInBackground() {

                    Bitmap result = null;
                    Bitmap currentCached = null;
                    InputStream inputStream = null;
                    boolean hasBeenRemoved = false;

                    ConcurrentLinkedQueue<Bitmap> cache = _cachePreview;

                    if (FileUtils.exists(_layoutElementDescription.getPDFPreviewPath())) {

                        try {
                            if (!isCancelled()) {

                                bitmapFactoryOptions = new BitmapFactory.Options();
                                bitmapFactoryOptions.inSampleSize = 1;
                                bitmapFactoryOptions.inMutable = true;

                                if (!TextUtils.isEmpty(_layoutElementDescription.getPDFPreviewPath())) {

                                    int viewWidth = (int) (getWidth() / _parentScale);
                                    int viewHeight = (int) (getHeight() / _parentScale);

                                    // Reuses a cached preview bitmap only if it matches the
                                    // description's preview width and height. It is erased to
                                    // white and removed from the queue; if nothing matches, the
                                    // head of the queue is dropped.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        synchronized (cache) {
                                            Iterator<Bitmap> it = cache.iterator();
                                            while (it.hasNext() && !isCancelled()) {
                                                currentCached = it.next();
                                                if (currentCached != null && currentCached.getWidth() == _layoutElementDescription.getPreviewWidth() && currentCached.getHeight() == _layoutElementDescription.getPreviewHeight()) {
                                                    bitmapFactoryOptions.inBitmap = currentCached;
                                                    currentCached.eraseColor(Color.WHITE);
                                                    it.remove();
                                                    hasBeenRemoved = true;
                                                    break;
                                                }
                                            }
                                            if (bitmapFactoryOptions.inBitmap == null) {
                                                cache.poll();
                                                hasBeenRemoved = true;
                                            }
                                        }
                                    }
                                    if (!isCancelled()) {
                                        inputStream = new FileInputStream(_layoutElementDescription.getPDFPreviewPath());
                                        result = BitmapFactory.decodeStream(inputStream, null, bitmapFactoryOptions);
                                    }


                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            if (currentCached != null) {
                                Log.e("Debug", currentCached.getWidth()+" "+currentCached.getHeight()+" "+_layoutElementDescription.getPreviewWidth()+" "+_layoutElementDescription.getPreviewHeight());
                            }
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(inputStream);
                        }

                        // As in the background decode, each run removes at most one queue entry.
                        if (!hasBeenRemoved) {
                            cache.poll();
                        }

                        // Add to cache anyway if bitmap is not displayed
                        if (isCancelled()) {
                            if (bitmapFactoryOptions != null && bitmapFactoryOptions.inBitmap != null) {
                                cache.add(bitmapFactoryOptions.inBitmap);
                            }
                        }

                        // Keeps the aspect ratio at a width of 780. For example, a 1560x2200
                        // result gives ratio 1.41 and a 780x1100 copy.
                        if(ReaderEngineConstants.LOW_PERF && result != null){
                            double ratio = (double)result.getHeight()/(double)result.getWidth();
                            lowResBmp = Bitmap.createScaledBitmap(result, 780, (int)(780*ratio), true);
                        }

                    }

                    return result;
                }

                // Dropping _preview here lets loadPDF or a new loadPreview run later.
                @Override
                public void onCancelled() {
                    _readPreviewTask = null;
                    _preview = null;
                }

                /**
                 * Cancels this task, including any decode in progress.
                 */
                @Override
                public synchronized void cancel() {
                    if (bitmapFactoryOptions != null) {
                        bitmapFactoryOptions.requestCancelDecode();
                    }
                    super.cancel();
                }
            };
            _readPreviewTask.executeOnExecutor(_previewLoader);
        }
    }

    /**
     * Builds a description from the relative frame alone and passes it to the tile view. The
     * element starts with zero width, height and margins.
     */
    @Override
    public void initWithoutDescription(Constants.Rect relativeBounds, Constants.Size originalPageModelSize) {
        _layoutElementDescription = new LEBackgroundPDFDescription();
        _layoutElementDescription.setRelativeFrame(relativeBounds, originalPageModelSize);
        _pdfView.setDataSource(_layoutElementDescription);

        // Width 0, height 0 and gravity 0; the layout size is set elsewhere.
        FrameLayout.LayoutParams layoutElementParam = new FrameLayout.LayoutParams(0, 0, 0);
        layoutElementParam.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutElementParam);
    }

    /**
     * Passes the description to the tile view and then tries both preview paths. The skip-previews
     * setting lets only one of them start.
     */
    @Override
    public void onStart() {
        super.onStart();

        _pdfView.setDataSource(_layoutElementDescription);

        loadPreview();
        loadPDF();
    }

    /**
     * Acts only when no preview decode is pending. The preview bitmap is moved into the shared
     * queue for another page, the low-resolution layer is shown again, and any render task is
     * cancelled.
     */
    @Override
    public void onUnload() {
        super.onUnload();
        if(_readPreviewTask == null){
            if(!_layoutElementDescription.getReaderSettings().isSkipPreviews()){
                _highResPreviewImageView.setImageBitmap(null);
                _previewImageView.setVisibility(View.VISIBLE);
                if (_preview != null) {
                    _cachePreview.add(_preview);
                    _preview = null;
                }
            }

            if (_readBackgroundPDFTask != null) {
                _readBackgroundPDFTask.cancel(true);
                _readBackgroundPDFTask = null;
            }
        }
    }

    /**
     * A configuration change forces a full release, empties both shared queues and drops both
     * registrations. A later preload registers again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        freeMemory(true);
        _cache.clear();
        _cachePreview.clear();
        ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        _memoryService.removeLowMemoryListener(this);
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
        super.onParentVisibleRectChange(visibleRect, parentRect);
    }

    /**
     * Cancels the pending decodes. Clearing the preview task lets loadPreview start afresh on
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (_dataSourceTask != null) {
            _dataSourceTask.cancel();
        }

        if (_readPreviewTask != null) {
            _readPreviewTask.cancel();
            _readPreviewTask = null;
        }
    }

    @Override
    public void onRestoreLEState() {
    }

    /**
     * On low-performance devices, while fast rendering is on, shows the low-resolution layer
     * instead of the high-resolution one. Nothing changes during the fade-in or before a preview
     * drawable is set.
     */
    @Override
    public void enableFastRender(boolean enable) {
        super.enableFastRender(enable);

        if (_preview != null && !_isHighResPreviewAnimRunning) {
            Drawable drawable = _highResPreviewImageView.getDrawable();
            if (drawable != null) {
                if(ReaderEngineConstants.LOW_PERF){
                    if (enable) {
                        _highResPreviewImageView.setVisibility(View.GONE);
                        _previewImageView.setVisibility(View.VISIBLE);
                    } else {
                        _highResPreviewImageView.setVisibility(View.VISIBLE);
                        _previewImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stops both background-related tasks and recycles the background bitmap. The low-resolution
     * view is left visible but empty. Clearing _cache only removes the references and does not
     * recycle the queued bitmaps.
     */
    private void freeBackgroundMemory() {
        if (_readBackgroundTask != null) {
            _readBackgroundTask.cancel();
        }
        _readBackgroundTask = null;

        if (_readBackgroundPDFTask != null) {
            _readBackgroundPDFTask.cancel(true);
        }
        _readBackgroundPDFTask = null;

        if (_previewImageView != null) {
            _previewImageView.setImageBitmap(null);
        }

        if (_previewBackground != null) {
            _previewBackground.recycle();
            _previewBackground = null;
        }
        _cache.clear();
        _previewImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Releases memory only when this element is not on the current page, unless forced. release()
     * empties the shared queues for every instance, not just this one.
     */
    private void freeMemory(boolean forced) {
        if (!isInCurrentPage() || forced) {
            freePreviewMemory();
            freeBackgroundMemory();
            release();
            _pdfView.freeMemory();
            System.gc();
        }
    }

    /**
     * Recycles the bitmap shown in the high-resolution view, which the cast expects to be a
     * BitmapDrawable. It then hides that view and recycles the _preview bitmap.
     */
    private void freePreviewMemory() {
        if (_highResPreviewImageView != null) {
            BitmapDrawable drawable = ((BitmapDrawable) _highResPreviewImageView.getDrawable());
            if (drawable != null && drawable.getBitmap() != null) {
                drawable.getBitmap().recycle();
            }
            _highResPreviewImageView.setImageBitmap(null);
            _highResPreviewImageView.setVisibility(View.GONE);
        }

        if (_highResPreviewImageViewPropertyAnimator != null) {
            // Detaching the listener stops a fade that ends later from touching views and queues
            // that were just released.
            _highResPreviewImageViewPropertyAnimator.setListener(null);
        }

        if (_preview != null) {
            _preview.recycle();
            _preview = null;
        }

        _cachePreview.clear();
    }

    public void highlightText(String searchedText) {
        _pdfView.highlightText(searchedText);
    }

    /**
     * Stops all work and moves bitmaps back into the shared queues. The background goes to _cache
     * when previews are used; the rendered preview goes to _cachePreview when they are skipped. In
     * the skipped case, cancelling the fade may run the loadPDF cancel callback, which can also
     * move the background into _cache.
     */
    @Override
    public void onDestroy() {
        if (_layoutElementDescription != null) {
            _layoutElementDescription.getStatus().removePropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
        }
        if (_readBackgroundTask != null) {
            _readBackgroundTask.cancel();
        }
        if (_readBackgroundPDFTask != null) {
            _readBackgroundPDFTask.cancel(true);
        }

        if (_previewImageView != null) {
            _previewImageView.setImageBitmap(null);
        }

        if (_previewBackground != null && !_layoutElementDescription.getReaderSettings().isSkipPreviews()) {
            _cache.add(_previewBackground);
            _previewBackground = null;
        }

        _highResPreviewImageView.setImageBitmap(null);
        _highResPreviewImageView.setImageDrawable(null);

        if (_preview != null && _layoutElementDescription.getReaderSettings().isSkipPreviews()) {
            if (_highResPreviewImageViewPropertyAnimator != null) {
                _highResPreviewImageViewPropertyAnimator.cancel();
            }
            _previewImageView.setVisibility(View.VISIBLE);
            _cachePreview.add(_preview);
            _preview = null;
        }

        // Aborts any background decode still running and drops the reference to the reused bitmap.
        _bitmapFactoryBackgroundOptions.requestCancelDecode();
        _bitmapFactoryBackgroundOptions.inBitmap = null;
        ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        _memoryService.removeLowMemoryListener(this);
        // Set to null after the listener is removed; onDetachedFromWindow checks for null before
        // using it.
        _memoryService = null;
        super.onDestroy();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops both registrations when the view leaves the window; the memory service may already
        // be null here.
        super.onDetachedFromWindow();
        ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        if(_memoryService != null) {
            _memoryService.removeLowMemoryListener(this);
        }
    }

    /**
     * Empties both queues shared by all instances. The bitmaps are not recycled; only the
     * references are dropped.
     */
    public static void release() {
        _cache.clear();
        _cachePreview.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle callbacks arrive for every activity in the application, so only this view's
        // own activity reloads the background and preview.
        if (activity == getContext()) {
            loadBackground();
            loadPreview();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // On pause, memory is freed only if this element is off the current page.
        if (activity == getContext()) {
            freeMemory(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On stop, memory is always freed, whether or not the page is current.
        if (activity == getContext()) {
            freeMemory(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only this view's own activity ends the registrations, and the memory service reference
        // is cleared.
        if(activity == getContext()) {
            ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
            _memoryService.removeLowMemoryListener(this);
            _memoryService = null;
        }
    }

    /**
     * Frees the tile view's memory and empties both shared queues, but only while the tile view
     * exists.
     */
    @Override
    public void onLowMemory(float percentAvailable, long used, long available) {
        if(_pdfView != null) {
            _pdfView.freeMemory();
            release();
        }
    }
}
