package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ImageUrlBuilder;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of built cover URLs, keyed first by the joined id list, then by requested
 * size.
 */
public class CoverManager {

    private enum Dimension {
        WIDTH,
        HEIGHT,
        SURFACE
    }

    /**
     * Allowed relative gap between a requested and a cached size; halved for surface because area
     * grows with both sides.
     */
    private final static float RQ_THRESHOLD = 0.08f; // 8%

    private static CoverManager sInstance;

    private final Context _context;
    private final KioskKitController _kkController;
    /**
     * Outer key is getGlobalId of the ids, e.g. ["a","b"] becomes "a;b", then the scale type and
     * format when set; inner key is the exact Point asked for.
     */
    private Map<String, Map<Point, String>> _coverUrls;
    /**
     * Highest version seen per global id; a higher version empties that id's cached sizes.
     */
    private Map<String, Integer> _versions;

    /**
     * Builder for one lookup; unset size, format and scale type are simply not passed to the URL
     * builder.
     */
    public class UrlProvider {

        private Point _size;
        private Kyashu.Format _format;
        private Kyashu.ScaleType _scaleType;
        private List<String> _ids;
        /**
         * Zero means no version: it is not sent to the URL builder and never clears the cache,
         * since stored versions only rise.
         */
        private int _version = 0;

        UrlProvider() {
        }

        public UrlProvider setId(String id) {
            _ids = Collections.singletonList(id);
            return this;
        }

        public UrlProvider setIds(List<String> ids) {
            _ids = ids;
            return this;
        }

        public UrlProvider setSize(@NonNull Point size) {
            _size = size;
            return this;
        }

        public UrlProvider setFormat(@NonNull Kyashu.Format format) {
            _format = format;
            return this;
        }

        public UrlProvider setScaleType(@NonNull Kyashu.ScaleType scaleType) {
            _scaleType = scaleType;
            return this;
        }

        public UrlProvider setVersion(int version) {
            _version = version;
            return this;
        }

        public UrlProvider setCoverParams(@NonNull CoverParams coverParams) {
            _ids = coverParams.getCoverIdList();
            _version = coverParams.getVersion();
            return this;
        }

        @Nullable
        public String getImageURL() {
            return getImageURL(true);
        }

        /**
         * With optimize, a cached URL of a close size is reused before building; a built URL is
         * cached under the requested size, which must then be non-null.
         */
        @Nullable
        public String getImageURL(boolean optimize) {
            String imageURL = null;
            String globalId = getCacheKey();
            // Must run before the lookup so a newer version clears stale URLs first.
            CoverManager.this.setVersion(globalId, _version);

            if (optimize) {
                imageURL = findClosestImageURLBySize(globalId, _size);
            }

            if (imageURL == null) {
                ImageUrlBuilder urlBuilder = _kkController.getImageUrlBuilder()
                        .setIds(_ids);
                if (_size != null) {
                    urlBuilder.setSize(_size);
                }
                if (_version != 0) {
                    urlBuilder.setVersion(_version);
                }
                if (_format != null) {
                    urlBuilder.setFormat(_format);
                }
                if (_scaleType != null) {
                    urlBuilder.setScaleType(_scaleType);
                }

                imageURL = urlBuilder.build();

                if (imageURL != null) {
                    cacheUrl(globalId, _size, imageURL);
                }
            }

            return imageURL;
        }

        /**
         * Returns the exact-size URL, else the one with nearest width, ties settled by nearest
         * height; null only when nothing is cached for these ids.
         */
        @Nullable
        public String getCacheImageURL() {
            String globalId = getCacheKey();
            CoverManager.this.setVersion(globalId, _version);
            String imageURL = getCachedUrl(globalId, _size);

            if (TextUtils.isEmpty(imageURL)) {
                Map<Point, String> sizeMap = _coverUrls.get(globalId);
                if (sizeMap != null) {
                    // Among entries at equal distance, the last one in map order wins the width
                    // pass.
                    int dx = Integer.MAX_VALUE;
                    Map<Point, String> okMap = new HashMap<>();
                    int lastX = -1;

                    for (Map.Entry<Point, String> entry : sizeMap.entrySet()) {
                        int currentX = entry.getKey().x;
                        int deltaX = Math.abs(currentX - _size.x);
                        if (deltaX <= dx) {
                            imageURL = entry.getValue();
                            dx = deltaX;
                            // okMap holds only entries sharing one x at the best distance, so it
                            // is cleared when a new x ties or beats it.
                            if (lastX != currentX && !okMap.isEmpty()) {
                                okMap.clear();
                            }

                            okMap.put(entry.getKey(), entry.getValue());
                            lastX = currentX;
                        }
                    }

                    // The height pass runs only when several cached sizes share the best width.
                    if (okMap.size() > 1) {
                        int dy = Integer.MAX_VALUE;

                        for (Map.Entry<Point, String> entry : okMap.entrySet()) {
                            int currentY = entry.getKey().y;
                            int deltaY = Math.abs(currentY - _size.y);
                            if (deltaY <= dy) {
                                imageURL = entry.getValue();
                                dy = deltaY;
                            }
                        }
                    }
                }
            }

            return imageURL;
        }

        /**
         * The ids, plus the scale type and format when set, so URLs built with others are not reused.
         */
        private String getCacheKey() {
            String globalId = getGlobalId(_ids);
            if (_scaleType != null || _format != null) {
                globalId += "|" + _scaleType + "|" + _format;
            }
            return globalId;
        }

        /**
         * Cache lookup runs first so it reflects the cache before getImageURL adds this size.
         */
        @NonNull
        public CoverURL getCoverURL() {
            String cacheImageUrl = getCacheImageURL();
            String imageUrl = getImageURL();
            return new CoverURL(cacheImageUrl, imageUrl);
        }
    }

    /**
     * Lazily created and not synchronized; the first context passed is kept as its application
     * context.
     */
    public static CoverManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CoverManager(context);
        }
        return sInstance;
    }

    private CoverManager(Context context) {
        _context = context.getApplicationContext();
        _kkController = KioskKitController.getInstance(_context);
        _coverUrls = new HashMap<>();
        _versions = new HashMap<>();
    }

    @NonNull
    public UrlProvider getUrlProvider() {
        return new UrlProvider();
    }

    /**
     * Method to remove an image from memory cache.
     *
     * @param size dimension associate to the cover url
     * @param id   id of the element associated to the cover (eg: issue id, source id,...)
     */
    public void removeImageURL(@NonNull Point size, String id) {
        removeImageURL(size, Collections.singletonList(id));
    }

    /**
     * Method to remove an image from memory cache.
     *
     * @param size dimension associate to the cover url
     * @param ids  list of id associated to this cover
     */
    public void removeImageURL(@NonNull Point size, List<String> ids) {
        String globalId = getGlobalId(ids);
        Map<Point, String> sizeMap = _coverUrls.get(globalId);
        if (sizeMap != null) {
            sizeMap.remove(size);
        }
    }

    /**
     * Method to remove an image from memory cache.
     *
     * @param imageURL the url of element to remove from memory cache
     */
    public void removeImageURL(String imageURL) {
        if (imageURL != null) {
            for (Map.Entry<String, Map<Point, String>> entry : _coverUrls.entrySet()) {
                Map<Point, String> sizeMap = entry.getValue();
                if (sizeMap != null) {
                    Iterator<Map.Entry<Point, String>> sizeIt = sizeMap.entrySet().iterator();
                    while (sizeIt.hasNext()) {
                        Map.Entry<Point, String> sizeEntry = sizeIt.next();
                        if (sizeEntry.getValue().equals(imageURL)) {
                            // remove the entry
                            sizeIt.remove();
                        }
                    }
                }
            }
        }
    }

    private String getGlobalId(List<String> ids) {
        // Order matters: ["a","b"] and ["b","a"] are cached separately.
        return TextUtils.join(";", ids);
    }

    private void setVersion(@NonNull String globalId, int version) {
        Integer currentVersion = _versions.get(globalId);
        if (currentVersion == null) {
            _versions.put(globalId, version);
        } else if (currentVersion < version) {
            clearCachedUrls(globalId);
            _versions.put(globalId, version);
        }
    }

    private void clearCachedUrls(@NonNull String globalId) {
        _coverUrls.put(globalId, new HashMap<Point, String>());
    }

    private void cacheUrl(@NonNull String globalId, @NonNull Point size, @NonNull String url) {
        Map<Point, String> sizeMap = _coverUrls.get(globalId);
        if (sizeMap == null) {
            sizeMap = new HashMap<>();
            _coverUrls.put(globalId, sizeMap);
        }
        sizeMap.put(size, url);
    }

    @Nullable
    private String getCachedUrl(@NonNull String globalId, @NonNull Point size) {
        Map<Point, String> sizeMap = _coverUrls.get(globalId);
        return sizeMap != null ? sizeMap.get(size) : null;
    }

    /**
     * Returns null when neither side is positive. Example: 100x200 gives surface 20000 and a 4%
     * window of 19200 to 20800; the smallest area inside wins.
     */
    private String findClosestImageURLBySize(String globalId, @NonNull Point size) {
        int width = size.x;
        int height = size.y;
        float percentThreshold = RQ_THRESHOLD;
        Dimension dim;

        if (width > 0 && height > 0) {
            dim = Dimension.SURFACE;
            percentThreshold /= 2.0f;
        } else if (width > 0) {
            dim = Dimension.WIDTH;
        } else if (height > 0) {
            dim = Dimension.HEIGHT;
        } else {
            // Without a positive dimension there is nothing to compare against.
            return null;
        }

        int minDeltaDimens = computeDelta(size, dim, -percentThreshold);
        int maxDeltaDimens = computeDelta(size, dim, percentThreshold);
        String closestUrl = null;
        int lastDeltaDimens = Integer.MAX_VALUE;

        Map<Point, String> sizeMap = _coverUrls.get(globalId);

        if (sizeMap != null) {
            for (Map.Entry<Point, String> entry : sizeMap.entrySet()) {
                int currentDelta = computeDelta(entry.getKey(), dim, 0);
                if (currentDelta >= minDeltaDimens && currentDelta <= maxDeltaDimens) {
                    // We have a valid size for our image. Select the closest
                    if (currentDelta < lastDeltaDimens) {
                        closestUrl = entry.getValue();
                        lastDeltaDimens = currentDelta;
                    }
                }
            }
        }

        return closestUrl;
    }

    /**
     * Scales the chosen measure by 1 plus threshold and truncates to int; width times height is
     * int math and can overflow for very large sizes.
     */
    private int computeDelta(Point point, Dimension dim, float threshold) {
        int delta;
        switch (dim) {
            case SURFACE:
                delta = (int) (point.x * point.y * (1 + threshold));
                break;
            case WIDTH:
                delta = (int) (point.x * (1 + threshold));
                break;
            case HEIGHT:
                delta = (int) (point.y * (1 + threshold));
                break;
            default:
                // let's prevent any strange case even if it could not happen at runtime
                delta = Integer.MAX_VALUE;
                break;
        }

        return delta;
    }

    /**
     * Method used to get a image URL.
     *
     * @param size sizes of the image to display
     * @param ids  ids of the element associated to the cover (eg: issue id, source id,...)
     * @return a cover URL corresponding to the list of ids, if possible corresponding to the size
     */
    @Nullable
    public String getImageURL(Point size, List<String> ids) {
        return new UrlProvider().setIds(ids).setSize(size).getImageURL();
    }

    /**
     * Method used to get a image URL.
     *
     * @param size    sizes of the image to display
     * @param ids     ids of the element associated to the cover (eg: issue id, source id,...)
     * @param version version of the image associated to the ids
     * @return a cover URL corresponding to the parameters (size, ids, version), if possible corresponding to the size
     */
    @Nullable
    public String getImageURL(Point size, List<String> ids, int version) {
        return new UrlProvider().setIds(ids).setSize(size).setVersion(version).getImageURL();
    }

    /**
     * Method used to get a image URL.
     *
     * @param size      sizes of the image to display
     * @param ids       ids of the element associated to the cover (eg: issue id, source id,...)
     * @param version   version of the image associated to the ids
     * @param scaleType change the crop style applied to the image
     * @return a cover URL corresponding to the parameters (size, ids, version), if possible corresponding to the size
     */
    @Nullable
    public String getImageURL(Point size, List<String> ids, int version, @Nullable Kyashu.ScaleType scaleType) {
        return new UrlProvider().setIds(ids).setSize(size).setVersion(version).setScaleType(scaleType).getImageURL();
    }

    /**
     * Method used to get a image URL.
     *
     * @param size      sizes of the image to display
     * @param ids       ids of the element associated to the cover (eg: issue id, source id,...)
     * @param version   version of the image associated to the ids
     * @param format    format of the image build
     * @param scaleType change the crop style applied to the image
     * @param optimize  true if allowed the url optimization, false otherwise
     * @return a cover URL corresponding to the parameters (size, ids, version), if possible corresponding to the size
     */
    @Nullable
    public String getImageURL(Point size, List<String> ids, int version, boolean optimize, @Nullable Kyashu.ScaleType scaleType,
                              @Nullable Kyashu.Format format) {
        return new UrlProvider().setIds(ids).setSize(size).setVersion(version).setScaleType(scaleType).setFormat(format).getImageURL(optimize);
    }

    /**
     * Method used to get a image URL.
     *
     * @param coverParams contains the ids and version associated to the image
     * @param size        dimension of the image to retrieve
     * @return a cover URL corresponding to the parameters (coverParams, size), if possible corresponding to the size
     */
    public CoverURL getCoverURLWithDimensions(CoverParams coverParams, Point size) {
        return new UrlProvider().setCoverParams(coverParams).setSize(size).getCoverURL();
    }

    /**
     * Method used to get a image URL.
     *
     * @param coverParams contains the ids and version associated to the image
     * @param width       width of the image to retrieve
     * @param height      height of the image to retrieve
     * @return a cover URL corresponding to the parameters (coverParams, width, height), if possible corresponding to the size
     */
    public CoverURL getCoverURLWithDimensions(CoverParams coverParams, int width, int height) {
        Point size = new Point(width, height);
        return getCoverURLWithDimensions(coverParams, size);
    }

    /**
     * Method used to get a image URL.
     *
     * @param coverParams contains the ids and version associated to the image
     * @param width       width of the image to retrieve
     * @param height      height of the image to retrieve
     * @param itemClass   ignored
     * @return a cover URL corresponding to the parameters (coverParams, width, height), if possible corresponding to the size
     */
    public CoverURL getCoverURLWithDimensions(CoverParams coverParams, int width, int height, Class itemClass) {
        return getCoverURLWithDimensions(coverParams, width, height);
    }

    /**
     * Method to get a cached image. The cache system will search a cached image with ids and version in parameter and otherwise look for the one
     * with the closest width (then the closest height).
     *
     * @param size    dimension of the image to search
     * @param id      id of the element associated to the cover (eg: issue id, source id,...)
     * @param version version of the image associated to the ids
     * @return the cached url
     */
    @Nullable
    public String getImageURLFromCache(Point size, String id, int version) {
        return new UrlProvider().setId(id).setSize(size).setVersion(version).getCacheImageURL();

    }

    /**
     * Method to get a cached image. The cache system will search a cached image with ids and version in parameter and otherwise look for the one
     * with the closest width (then the closest height).
     *
     * @param size    dimension of the image to search
     * @param ids     ids of the element associated to the cover (eg: issue id, source id,...)
     * @param version version of the image associated to the ids
     * @return the cached url
     */
    @Nullable
    public String getImageURLFromCache(Point size, List<String> ids, int version) {
        return new UrlProvider().setIds(ids).setSize(size).setVersion(version).getCacheImageURL();
    }

    /**
     * Method used to get a image URL.
     */
    public String getCoverURL(Object coverParams, Point size) {
        return getCoverURL(coverParams, size, Kyashu.ScaleType.FILL);
    }

    /**
     * Method used to get a image URL.
     */
    public String getCoverURL(Object coverParams, Point size, @Nullable Kyashu.ScaleType scaleType) {
        // Any other type or null gives null; a title uses its single icon id.
        String coverUrl = null;

        if (coverParams != null) {
            if (coverParams instanceof Issue) {
                Issue issue = (Issue) coverParams;
                coverUrl = getImageURL(size, issue.getCoverIdList(), issue.getVersion(), scaleType);
            } else if (coverParams instanceof Title) {
                Title title = (Title) coverParams;
                List<String> ids = Collections.singletonList(title.getIconId());
                coverUrl = getImageURL(size, ids, title.getVersion(), scaleType);
            } else if (coverParams instanceof Source) {
                Source source = (Source) coverParams;
                coverUrl = getImageURL(size, source.getImageList(), source.getVersion(), scaleType);
            }
        }
        return coverUrl;
    }

    /**
     * Method used to get a image URL corresponding to a title/newsstand.
     *
     * @param size size of the image to display
     * @param ids  ids associated to the title/newsstand
     * @return cover URL with dimensions size
     */
    public String getImageURLForTitle(Point size, List<String> ids) {
        return getImageURLForTitle(size, ids, null);
    }

    /**
     * Method used to get a image URL corresponding to a title/newsstand.
     *
     * @param size      size of the image to display
     * @param ids       ids associated to the title/newsstand
     * @param scaleType change the crop style applied to the image
     * @return cover URL with dimensions size
     */
    public String getImageURLForTitle(Point size, List<String> ids, @Nullable Kyashu.ScaleType scaleType) {
        // Version 0 means titles never clear the cache by version.
        return getImageURL(size, ids, 0, scaleType);
    }
}
