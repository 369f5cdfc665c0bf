/*
 * Shows an image in a Fresco Drawee view, choosing between two load paths by network state. When
 * the shared connectivity snapshot reports a connection, or the requested URL is empty, a
 * controller loads the requested URL with the cache URL as a low-resolution preview. Otherwise an
 * optional no-internet action runs and the requested URL is fetched through the image pipeline
 * from a background task. The decoded image is drawn directly into the hierarchy, or a controller
 * for the cache URL is used when the fetch yields nothing or fails. A generation counter bumped by
 * each setImageUrl call lets late offline results be dropped.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.fresco.FrescoUtil;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

/**
 * SimpleDraweeView that falls back to the cached image URL when no network is available
 */
public class CacheSimpleDraweeView extends CustomSimpleDraweeView {

    protected final static String NETWORK_KEY_SIMPLE_DRAWEE = "NETWORK_KEY_SIMPLE_DRAWEE";
    /**
     * Connectivity snapshot shared by all instances and reused until the timer asks for a fresh
     * check; it is null before the first check and whenever the system reports no active network.
     */
    protected static NetworkInfo networkInfo = null;
    /**
     * Public and static, so every instance shares one throttle for the connectivity lookup; the
     * window passed to it is 15 * 1000.
     */
    public static CacheRequestTimer<String> timer = new CacheRequestTimer<>(15 * 1000);
    //Action to perform if no internet
    private ActionOnNoInternet _actionOnNoInternet;

    /**
     * Listener attached to every controller this class builds, and called directly by drawImage
     * when an offline image is set; null means no callbacks.
     */
    protected ControllerListener<ImageInfo> _controllerListener;

    //Incremented on every setImageUrl call so results of earlier offline fetches can be ignored
    private volatile int _imageRequestGeneration;

    public CacheSimpleDraweeView(final Context context, final GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(final Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the image URLs to the Drawee hierarchy (lowresImage + image)
     *
     * @param cacheImageURL     the image cache URL
     * @param requestedImageURL the image URL
     */
    public void setImageUrl(final String cacheImageURL, final String requestedImageURL) {
        // Any offline callback that captured an older value sees a mismatch and drops its result,
        // so only the latest call can change the image.
        _imageRequestGeneration++;
        getHierarchy().reset();
        getHierarchy().setFadeDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // The connectivity lookup runs only when the timer reports the key as not up to date;
        // otherwise the snapshot left by an earlier call, possibly from another instance, decides
        // the path below.
        if (!timer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            timer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }

        // && binds tighter than ||, so this reads (connected) or (requested URL empty): with no
        // network and requestedImageURL "" the online path still runs, while offline with a
        // non-empty URL goes to setImageUrlOnNoInternet.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() || TextUtils.isEmpty(requestedImageURL)) {
            final PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();

            if (StringUtils.isNotEmpty(cacheImageURL)) {
                pipelineDraweeControllerBuilder.setLowResImageRequest(ImageRequest.fromUri(cacheImageURL));
            }

            pipelineDraweeControllerBuilder.setImageRequest(ImageRequest.fromUri(requestedImageURL));
            pipelineDraweeControllerBuilder.setControllerListener(_controllerListener);

            // The listener is read at this moment, so later setControllerListener calls affect
            // only later loads.
            setController(pipelineDraweeControllerBuilder.build());
        } else {
            setImageUrlOnNoInternet(cacheImageURL, requestedImageURL);
        }
    }

    /**
     * Sets the image URLs to the Drawee hierarchy (lowresImage + image) if internet not available
     * @param cacheImageURL     the image cache URL
     * @param requestedImageURL the image URL
     */
    protected void setImageUrlOnNoInternet(final String cacheImageURL, final String requestedImageURL) {
        if (_actionOnNoInternet != null) {
            _actionOnNoInternet.action();
        }

        // Snapshot of the generation for this call; every callback below compares it with the
        // field to detect that a newer setImageUrl has run.
        final int generation = _imageRequestGeneration;
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final ImageRequest ir = ImageRequestBuilder.newBuilderWithSource(Uri.parse(requestedImageURL))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        final DataSubscriber dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            public void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are skipped so only the final result is handled, and
                // results for a superseded call are discarded.
                if (!dataSource.isFinished() || generation != _imageRequestGeneration) {
                    return;
                }

                CloseableReference<CloseableImage> imageReference = dataSource.getResult();

                if (imageReference != null) {
                    try {
                        // drawImage gets its own clone, which it closes after drawing, while the
                        // finally below closes the reference returned by getResult.
                        drawImage(imageReference.clone(), generation);
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                } else {
                    //If failed, remove image from the coverManager, and set the cached URL
                    CoverManager.getInstance(getContext()).removeImageURL(requestedImageURL);
                    // A finished source without a result falls back to the cache URL; unlike
                    // onFailureImpl this branch does not compare the two URLs.
                    requestImageCacheFromNotUiThread(cacheImageURL);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                //If failed, remove image from the coverManager, and set the cached URL
                CoverManager.getInstance(getContext()).removeImageURL(requestedImageURL);

                // The fallback needs a current generation and a non-null cache URL that differs
                // from the requested one; with cache "a" and requested "a" nothing is requested,
                // since that would repeat the URL that just failed.
                if (generation == _imageRequestGeneration && cacheImageURL != null && !cacheImageURL.equals(requestedImageURL)) {
                    requestImageCacheFromNotUiThread(cacheImageURL);
                }
            }
        };

        // An exception while creating or starting the task falls back to loading the cache URL at
        // once on the current thread.
        try {
            new AsyncTask<Void, Integer, DataSource>() {
                @Override
                protected DataSource doInBackground(Void... params) {
                    DataSource<CloseableReference<CloseableImage>> thumbnailDS = imagePipeline.fetchDecodedImage(ir, null);

                    return thumbnailDS;
                }

                @Override
                protected void onPostExecute(DataSource thumbnailDataSource) {
                    super.onPostExecute(thumbnailDataSource);

                    // The executor runs each callback inline on whichever thread the data source
                    // notifies from, and turns an exception thrown by a callback into a cache URL
                    // fallback.
                    thumbnailDataSource.subscribe(dataSubscriber, new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            try {
                                command.run();
                            } catch (Exception e) {
                                requestImageCacheFromNotUiThread(cacheImageURL);
                            }
                        }
                    });
                }
            }.execute();
        } catch (Exception exception) {
            //If failed, just try to set the cache image URL
            requestImageCacheFromUiThread(cacheImageURL);
        }
    }

    /**
     * Called to set the image URL on the UI Thread
     *
     * @param imageCacheURL the URL to request, which is the cache URL
     */
    private void requestImageCacheFromUiThread(final String imageCacheURL) {
        // setOldController hands the current controller to the builder so it can be reused, and
        // the controller listener is attached as in the online path.
        DraweeController loadImageController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(imageCacheURL))
                .setControllerListener(_controllerListener)
                .setOldController(getController())
                .build();

        setController(loadImageController);
    }

    /**
     * Posts the request of the cache image URL to the UI thread
     *
     * @param imageCacheURL the URL to request, which is the cache URL
     */
    private void requestImageCacheFromNotUiThread(final String imageCacheURL) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestImageCacheFromUiThread(imageCacheURL);
            }
        };
        // Posting defers the controller change to the handler's thread, so subscriber and executor
        // callbacks, which can run off the main thread, never call setController themselves.
        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
        uiHandler.post(task);
    }

    /**
     * Draw the image on the simple drawee view
     */
    private void drawImage(final CloseableReference<CloseableImage> imageReference, final int generation) {
        // A null reference does nothing; callers pass a clone that this method takes over and
        // closes.
        if (imageReference != null) {
            final Resources resources = getResources();

            new AsyncTask<Void, Integer, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    return FrescoUtil.createDrawable(resources, imageReference);
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);

                    try {
                        // A newer setImageUrl since the fetch makes this image stale; the finally
                        // still closes the reference.
                        if (generation != _imageRequestGeneration) {
                            return;
                        }
                        getHierarchy().reset();
                        // Removing the controller stops an earlier controller from overwriting the
                        // drawable set below; progress 1 with immediate true shows it without
                        // fading.
                        setController(null);
                        getHierarchy().setImage(drawable, 1, true);

                        if (_controllerListener != null) {
                            // The listener gets no id or animatable, only the CloseableImage, read
                            // before the finally closes the reference.
                            _controllerListener.onFinalImageSet(null, imageReference.get(), null);
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }.execute();
        }
    }

    /**
     * Set the action to perform when no internet connection
     */
    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet) {
        this._actionOnNoInternet = actionOnNoInternet;
    }

    /**
     * Returns the controller listener
     */
    public ControllerListener<ImageInfo> getControllerListener() {
        return _controllerListener;
    }

    /**
     * Set the controller listener
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        // Read when a controller is built or an offline image is drawn, so a change does not reach
        // a controller already set.
        this._controllerListener = controllerListener;
    }
}
