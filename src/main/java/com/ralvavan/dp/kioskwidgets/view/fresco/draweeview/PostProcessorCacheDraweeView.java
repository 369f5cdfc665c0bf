/*
 * Displays an image with a named postprocessing step while reusing earlier output from Fresco's
 * bitmap memory cache. setImageUrl builds a key URL as url + "&" + name and looks it up; on a hit
 * the cached bitmap is drawn directly and the action's display and postProcess callbacks run at
 * once. On a miss a controller loads the plain URL with the postprocessor attached, which runs the
 * action, stores its output in the memory cache under that key URL so the next call hits, and
 * returns the bitmap to show. init sets the name and action and creates the postprocessor; offline
 * calls switch to the cache URL.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.framework.utils.fresco.FrescoUtil;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * This extension of {@link CacheSimpleDraweeView} will apply postProcess to the image.
 * The request will query the postprocessed image in the fresco cache, Then if the image is not available it will query it from the network and will postprocess it.
 *
 */
public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView {

    /**
     * Generate the URL with the postProcessor
     * @param url
     * @param postProcessorName
     */
    public static String getPostProcessUrl(String url, String postProcessorName) {
        // Plain concatenation: url "img?id=7" with name "blur" gives "img?id=7&blur"; a null name
        // becomes "&null".
        return url + "&" + postProcessorName;
    }

    /**
     * Post processor with some code that can be implemented before and after processing
     */
    public static abstract class StoreKitBasePostProcessor extends BasePostprocessor {

        /**
         * URL whose bitmap cache key the processed output is stored under; set before each request
         * so it matches the key setImageUrl looks up.
         */
        protected String _postProcessedURL;

        /**
         * Set the postprocessed URL
         * @param postProcessedURL
         */
        public void setPostProcessURL(String postProcessedURL) {
            this._postProcessedURL = postProcessedURL;
        }
    }


    /**
     * On a cache miss the callbacks run as process, then postProcess with the source copy and the
     * processed bitmap, then postProcessBeforeDisplay; on a cache hit only
     * postProcessBeforeDisplay and postProcess run.
     */
    public interface PostProcessorAction {

        /**
         * Do the processing
         * @param sourceBitmap the bitmap before the Fresco's post processing
         * @param bitmapForGL the bitmap after the Fresco's post processing
         */
        void postProcess(Bitmap sourceBitmap, @Nullable Bitmap bitmapForGL);

        /**
         * You need to process your Bitmap to respond to Fresco's API
         * @param bmp
         * @return the bitmap resulting from the processing to return to Fresco
         */
        CloseableReference<Bitmap> process(Bitmap bmp, PlatformBitmapFactory bitmapFactory);

        /**
         * You may do some more processing on the bitmap before it is returned to Fresco.
         * @param bmp The bitmap that must be display
         * @return the Bitmap to actually be displayed
         */
        Bitmap postProcessBeforeDisplay(Bitmap bmp);
    }

    /**
     * Appended to the URL and returned by the postprocessor's getName; null until init or
     * setPostProcessorName.
     */
    private String _postProcessorName;
    /**
     * The URL actually loaded by the last setImageUrl, after the offline fallback.
     */
    private String _url;
    private PostProcessorAction _postProcessorAction;
    /**
     * Null until init or setPostprocessor; while null, setImageUrl still loads but without
     * postprocessing.
     */
    private StoreKitBasePostProcessor _postprocessor;


    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PostProcessorCacheDraweeView(Context context) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostProcessorCacheDraweeView(Context context, String postProcessorName) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, String postProcessorName, PostProcessorAction postProcessorAction) {
        super(context);
    }

    /**
     * Needed before setImageUrl for postprocessing to happen, since it sets the name and action
     * and builds the first postprocessor.
     */
    public void init(String postProcessorName, PostProcessorAction postProcessorAction) {
        this._postProcessorName = postProcessorName;
        this._postProcessorAction = postProcessorAction;

        createPostProcessor();
    }

    /**
     * Passes a null cache URL: offline, the requested URL then becomes null too and nothing is
     * loaded, because both URLs are null.
     */
    public void setImageUrl(String url) {
        setImageUrl(null, url);
    }

    @Override
    public void setImageUrl(String cacheImageURL, String requestedImageURL) {
        // Replaces the parent flow entirely: no generation counter, no shared snapshot and no
        // background fetch; connectivity is checked on every call.
        getHierarchy().reset();

        //Don't try to load the image if we not connected unless the _url stays the same
        final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Offline with differing URLs drops the requested one: cache "c" and requested "r" remove
        // "r" from CoverManager and load "c"; equal URLs are kept even offline.
        if ((networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected())
                && !TextUtils.equals(cacheImageURL, requestedImageURL)) {
            CoverManager.getInstance(getContext()).removeImageURL(requestedImageURL);
            requestedImageURL = cacheImageURL;
        }

        // The requested URL wins when present, otherwise the cache URL; with both null the view
        // only stays reset.
        if (requestedImageURL != null || cacheImageURL != null) {
            if (requestedImageURL != null)
                _url = requestedImageURL;
            else
                _url = cacheImageURL;

            final String postProcessedUrl = getPostProcessUrl(_url, _postProcessorName);

            // With no action the existing postprocessor is kept and only its URL changes.
            if (_postprocessor != null) {
                // Each request gets its own postprocessor so an earlier fetch keeps its own URL.
                if (_postProcessorAction != null)
                    createPostProcessor();
                _postprocessor.setPostProcessURL(postProcessedUrl);
            }

            final ImageRequest requestProcessed = ImageRequestBuilder.newBuilderWithSource(Uri.parse(postProcessedUrl))
                    .setRequestPriority(Priority.HIGH)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            final ImageRequest requestNonProcessed = ImageRequestBuilder.newBuilderWithSource(Uri.parse(_url))
                    .setRequestPriority(Priority.HIGH)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();

            // These calls look only in the bitmap memory cache and getResult is read at once, so
            // anything not already in memory counts as a miss.
            DataSource<CloseableReference<CloseableImage>> dataSourceProcessed = imagePipeline.fetchImageFromBitmapCache(requestProcessed, null);
            DataSource<CloseableReference<CloseableImage>> dataSourceNonProcessed = imagePipeline.fetchImageFromBitmapCache(requestNonProcessed, null);

            try {
                CloseableReference<CloseableImage> imageReferenceProcessed = dataSourceProcessed.getResult();
                if (imageReferenceProcessed != null) {
                    try {
                        BitmapDrawable drawableProcessed = FrescoUtil.createDrawable(getResources(), imageReferenceProcessed);

                        if (drawableProcessed != null) {
                            BitmapDrawable drawableToDisplay = drawableProcessed;
                            if (_postProcessorAction != null) {
                                // As in the postprocessor, a returned bitmap is displayed and a
                                // null result leaves the processed bitmap displayed.
                                Bitmap bmpBeforeDisplay = _postProcessorAction.postProcessBeforeDisplay(drawableProcessed.getBitmap());
                                if (bmpBeforeDisplay != null)
                                    drawableToDisplay = new BitmapDrawable(getResources(), bmpBeforeDisplay);
                            }

                            // Clearing the controller keeps an earlier controller from replacing
                            // this directly set image; progress 1 with immediate true skips the
                            // fade.
                            setController(null);
                            getHierarchy().setImage(drawableToDisplay, 1, true);

                            if (_postProcessorAction != null) {
                                // postProcess gets the original bitmap when it is still in memory;
                                // otherwise the processed bitmap is passed as both arguments.
                                CloseableReference<CloseableImage> imageReferenceNonProcessed = dataSourceNonProcessed.getResult();

                                if (imageReferenceNonProcessed != null) {
                                    try {
                                        _postProcessorAction.postProcess(FrescoUtil.getBitmap(imageReferenceNonProcessed), drawableProcessed.getBitmap());
                                    } finally {
                                        CloseableReference.closeSafely(imageReferenceNonProcessed);
                                    }
                                } else {
                                    _postProcessorAction.postProcess(FrescoUtil.getBitmap(imageReferenceProcessed), drawableProcessed.getBitmap());
                                }
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReferenceProcessed);
                    }
                } else {
                    final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

                    // On a miss the plain URL is loaded with the postprocessor attached, so Fresco
                    // runs process on the decoded bitmap; no controller listener is set here.
                    ImageRequest request = ImageRequestBuilder.fromRequest(requestNonProcessed).
                            setPostprocessor(_postprocessor).
                            build();

                    controllerBuilder.setImageRequest(request);
                    DraweeController controller = controllerBuilder.build();
                    setController(controller);
                }
            } finally {
                // Both data sources are closed on every path, hit or miss.
                dataSourceProcessed.close();
                dataSourceNonProcessed.close();
            }
        }
    }

    private void createPostProcessor() {
        // The anonymous subclass reads _postProcessorName and _postProcessorAction when Fresco
        // calls it, not when it is created, so later setter calls change its behavior.
        _postprocessor = new StoreKitBasePostProcessor() {
            @Override
            public String getName() {
                return _postProcessorName;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                // Without an action the source goes straight to the default processing at the end.
                if (_postProcessorAction != null) {

                    //Do processing
                    Bitmap sourceBitmapClone = sourceBitmap.copy(sourceBitmap.getConfig(), true); //Clone the bitmap, as the posProcessor can change it

                    CloseableReference<Bitmap> bmpRef = _postProcessorAction.process(sourceBitmapClone, bitmapFactory);
                    // A null result from process skips caching and display handling: postProcess
                    // gets the copy and null, then the default processing follows.
                    if (bmpRef != null) {
                        //Post processing on loaded bitmap
                        _postProcessorAction.postProcess(sourceBitmapClone, bmpRef.get());

                        CloseableReference<CloseableStaticBitmap> closeableStaticBitmapCloseableReference = null;
                        CloseableReference crAfterCache = null;
                        try {
                            //Post processing on bitmap which will be displayed
                            ImageRequest ir = ImageRequest.fromUri(_postProcessedURL);
                            // Key built from the same URL that setImageUrl uses for
                            // requestProcessed, so a later call finds this output in the memory
                            // cache.
                            CacheKey ck = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ir);

                            CloseableStaticBitmap closeableStaticBitmap = new CloseableStaticBitmap(bmpRef, ImmutableQualityInfo.FULL_QUALITY, 0);
                            closeableStaticBitmapCloseableReference = CloseableReference.of(closeableStaticBitmap);

                            CountingMemoryCache memoryCache = Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache();
                            // The cache keeps its own reference; the finally closes both the local
                            // reference and the one returned here, which may be null.
                            crAfterCache = memoryCache.cache(ck, closeableStaticBitmapCloseableReference);

                            Bitmap bmpBeforeDisplay = FrescoUtil.getBitmap(closeableStaticBitmapCloseableReference);
                            bmpBeforeDisplay = _postProcessorAction.postProcessBeforeDisplay(bmpBeforeDisplay);

                            // A null from postProcessBeforeDisplay returns the processed bitmap
                            // reference itself to Fresco.
                            if (bmpBeforeDisplay == null)
                                return bmpRef;

                            // The result is copied one pixel at a time into a new bitmap of the
                            // same size; a 200 by 100 bitmap takes 20000 getPixel and setPixel
                            // pairs.
                            CloseableReference<Bitmap> bmpBeforeDisplayRefToReturn = FrescoSettings.getPlatformBitmapFactory().createBitmap(bmpBeforeDisplay.getWidth(),
                                    bmpBeforeDisplay.getHeight());

                            Bitmap b = bmpBeforeDisplayRefToReturn.get();

                            for (int x = 0; x < b.getWidth(); x++) {
                                for (int y = 0; y < b.getHeight(); y++) {
                                    b.setPixel(x, y, bmpBeforeDisplay.getPixel(x, y));
                                }
                            }

                            // Ownership of this reference passes to Fresco.
                            return bmpBeforeDisplayRefToReturn;
                        } finally {
                            CloseableReference.closeSafely(closeableStaticBitmapCloseableReference);
                            CloseableReference.closeSafely(crAfterCache);
                        }
                    } else {
                        _postProcessorAction.postProcess(sourceBitmapClone, null);
                    }
                }
                // Reached with no action or a null process result; BasePostprocessor's default
                // handling then runs on the original sourceBitmap, not the copy.
                return super.process(sourceBitmap, bitmapFactory);
            }
        };
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        // Overwritten by the next setImageUrl, which sets _url itself.
        this._url = url;
    }

    public StoreKitBasePostProcessor getPostprocessor() {
        return _postprocessor;
    }

    public void setPostprocessor(StoreKitBasePostProcessor _postprocessor) {
        // Replaced on the next setImageUrl whenever an action is set, because that call creates a
        // fresh postprocessor.
        this._postprocessor = _postprocessor;
    }


    public String getPostProcessorName() {
        return _postProcessorName;
    }

    public void setPostProcessorName(String postProcessorName) {
        // Used from the next setImageUrl, which builds the key URL from it, and by getName of any
        // existing postprocessor.
        this._postProcessorName = postProcessorName;
    }
}
