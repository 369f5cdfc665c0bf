/*
 * Reads one featured entry map, stored under a caller-supplied key, into typed fields through the
 * CollectionsUtils opt helpers, each given a default for absent values. Link and media types are
 * resolved with Enum.valueOf, and the media type then decides which extra fields are filled: a
 * background and foreground layer for parallax, or a source string for video and web. The images
 * value may be a list of id strings or a list of per-resolution maps; in the second case one
 * source is picked for the running device from its type and screen density. Apart from the enabled
 * flag, no field changes once the constructor returns.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DeviceUtils.DeviceType;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedItemInfo {

    public enum FeaturedItemLinkType {
        unknown,
        url,
        video,
        title,
        issue,
        category,
        custom,
        ave,
        none
    }

    public enum FeaturedItemMediaType {
        video,
        parallax,
        web,
        none,
    }

    private Map<String, Object> _info;
    /**
     * Supplied by the caller and kept only for getKey; parsing never reads it.
     */
    private String _key;

    private String _id;
    private String _publicIdentifier;
    private boolean _isEnabled;
    private String _itemId;
    private Date _startDate;
    private Date _endDate;
    private int _index;

    private FeaturedItemLinkType _linkType;
    private String _linkSrc;
    private FeaturedItemMediaType _mediaType;
    private String _mediaSrc;

    private List<String> _parallaxedElementIdsList;
    private List<String> _parallaxBackgroundImageList;
    private List<String> _imageIdsList;
    private String _parallaxedElementIdsString;
    private String _parallaxBackgroundImageString;
    private String _parallaxedElementHtml;
    private String _imageIdsString;
    private String _imageSource;

    private String _imagePhoneLdSource;
    private String _imagePhoneHdSource;
    private String _imageTabletLdSource;
    private String _imageTabletHdSource;

    @SuppressWarnings("unchecked")
    public FeaturedItemInfo(@NonNull Context context, @NonNull String key, @NonNull Map<String, Object> featuredObject) {
        _info = featuredObject;
        _key = key;

        _id = CollectionsUtils.optStringFromMap(_info, "id", null);
        _publicIdentifier = CollectionsUtils.optStringFromMap(_info, "publicIdentifier", null);
        _isEnabled = CollectionsUtils.optBooleanFromMap(_info, "enable", false);
        _itemId = CollectionsUtils.optStringFromMap(_info, "itemId", null);
        _index = CollectionsUtils.optIntFromMap(_info, "index", 0);

        // An absent link map is replaced by an empty one, so the type lookup below always has a
        // map and falls to its "none" default, with a null source.
        Map<String, Object> link = CollectionsUtils.optHashMapFromMap(_info, "link", new HashMap<String, Object>());
        // Enum.valueOf needs the exact constant name. A type the enum lacks, or one in different
        // case, becomes unknown. A missing type becomes
        // none.
        try {
            _linkType = FeaturedItemLinkType.valueOf(CollectionsUtils.optStringFromMap(link, "type", "none"));
        } catch (IllegalArgumentException e) {
            _linkType = FeaturedItemLinkType.unknown;
        }
        _linkSrc = CollectionsUtils.optStringFromMap(link, "src", null);

        Map<String, Object> media = CollectionsUtils.optHashMapFromMap(_info, "media", new HashMap<String, Object>());
        // The media type goes through the same strict valueOf; "unknown" is not a constant of this
        // enum, so it and any other type the enum lacks become none.
        try {
            _mediaType = FeaturedItemMediaType.valueOf(CollectionsUtils.optStringFromMap(media, "type", "none"));
        } catch (IllegalArgumentException e) {
            _mediaType = FeaturedItemMediaType.none;
        }
        // Parallax needs at least two entries under src: index 0 is read as the background layer
        // and index 1 as the foreground. With fewer, every parallax field stays null, and entries
        // past the second are ignored.
        if (_mediaType.equals(FeaturedItemMediaType.parallax)) {
            List<HashMap<String, Object>> srcList = CollectionsUtils.optHashMapListFromMap(media, "src", new ArrayList<HashMap<String, Object>>());
            if (srcList.size() >= 2) {
                HashMap<String, Object> mapBack = srcList.get(0);
                HashMap<String, Object> mapFront = srcList.get(1);
                String mapTypeBack = CollectionsUtils.optStringFromMap(mapBack, "type", "");
                // An image layer's value is read twice, as a string list and as a single string,
                // and both results are kept for separate getters; only the exact type "image" is
                // accepted.
                if (mapTypeBack.equals("image")) {
                    _parallaxBackgroundImageList = CollectionsUtils.optStringListFromMap(mapBack, "value", new ArrayList<String>());
                    _parallaxBackgroundImageString = CollectionsUtils.optStringFromMap(mapBack, "value", null);
                }
                String mapTypeFront = CollectionsUtils.optStringFromMap(mapFront, "type", "");
                if (mapTypeFront.equals("image")) {
                    _parallaxedElementIdsList = CollectionsUtils.optStringListFromMap(mapFront, "value", new ArrayList<String>());
                    _parallaxedElementIdsString = CollectionsUtils.optStringFromMap(mapFront, "value", null);
                }
                // A text/html foreground fills only the html field, with an empty-string default
                // rather than null; a background of this type is not read.
                if (mapTypeFront.equals("text/html")) {
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(mapFront, "value", "");
                }
            }
        }

        // Video and web both read src as a plain string; an empty result leaves _mediaSrc null,
        // and parallax or none never set it.
        if (_mediaType.equals(FeaturedItemMediaType.video) || _mediaType.equals(FeaturedItemMediaType.web)) {
            String url = CollectionsUtils.optStringFromMap(media, "src", "");
            if (!url.isEmpty()) {
                _mediaSrc = url;
            }
        }

        // Raw list: the element shape is chosen below from the first element alone, so a mixed
        // list is handled by whatever comes first.
        List imagesList = CollectionsUtils.optListFromMap(_info, "images", new ArrayList<>());

        if (!imagesList.isEmpty()) {

            Object firstImageObject = imagesList.get(0);

            // A list starting with a string is kept whole as the id list through an unchecked
            // cast; later elements are not checked. The same value is also read as a string into
            // _imageIdsString.
            if (firstImageObject instanceof String) {
                _imageIdsList = (List<String>) imagesList;
                _imageIdsString = CollectionsUtils.optStringFromMap(_info, "images", null);
            } else if (firstImageObject instanceof Map) {

                List<Map<String, Object>> imagesListMap = (List<Map<String, Object>>) imagesList;
                // Each entry writes the field named by its type through an else-if chain, so the
                // last entry of a type wins, and one without src writes null over an earlier
                // match.
                for (Map<String, Object> item : imagesListMap) {
                    String currentSrc = CollectionsUtils.optStringFromMap(item, "src", null);
                    if (item.containsKey("type")) {
                        String currentType = CollectionsUtils.optStringFromMap(item, "type", "");
                        if (currentType.contentEquals("phone-LD")) {
                            _imagePhoneLdSource = currentSrc;
                        } else if (currentType.contentEquals("phone-HD")) {
                            _imagePhoneHdSource = currentSrc;
                        } else if (currentType.contentEquals("tablet-LD")) {
                            _imageTabletLdSource = currentSrc;
                        } else if (currentType.contentEquals("tablet-HD")) {
                            _imageTabletHdSource = currentSrc;
                        }
                    }

                }
            }

        }


        // Phone sources come first on phones and tablet sources first elsewhere, with HD before LD
        // only at or above DENSITY_HIGH. With an id-string images list, all four candidates are
        // null.
        int currentDensity = DeviceUtils.getDensity(context);

        DeviceType deviceType = DeviceUtils.getDeviceType(context);
        if (deviceType == DeviceType.PHONE) {
            if (currentDensity >= DisplayMetrics.DENSITY_HIGH) {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);
            }
        } else {
            if (currentDensity >= DisplayMetrics.DENSITY_HIGH) {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            }
        }

        // -1L marks an absent date, so a feed value of exactly -1 also means no date; any other
        // value becomes a Date as milliseconds.
        long startValue = CollectionsUtils.optLongFromMap(_info, "startDate", -1L);
        if (startValue != -1L) {
            _startDate = new Date(startValue);
        }

        long endValue = CollectionsUtils.optLongFromMap(_info, "endDate", -1L);
        if (endValue != -1L) {
            _endDate = new Date(endValue);
        }
    }

    public Map<String, Object> getInfo() {
        return _info;
    }

    public String getId() {
        return _id;
    }

    public String getKey() {
        return _key;
    }

    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public int getIndex() {
        return _index;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public List<String> getParallaxedElementIdsList() {
        return _parallaxedElementIdsList;
    }

    public List<String> getImageIdsList() {
        return _imageIdsList;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public String getItemId() {
        return _itemId;
    }

    /**
     * The only mutator: the enabled flag can change after parsing, unlike every other field.
     */
    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public String getImageSource() {
        return _imageSource;
    }

    public String getPhoneLdImageSource() {
        return _imagePhoneLdSource;
    }

    public String getPhoneHdImageSource() {
        return _imagePhoneHdSource;
    }

    public String getTabletLdImageSource() {
        return _imageTabletLdSource;
    }

    public String getTabletHdImageSource() {
        return _imageTabletHdSource;
    }

    public String getParallaxedElementIdsString() {
        return _parallaxedElementIdsString;
    }

    public String getParallaxBackgroundImageString() {
        return _parallaxBackgroundImageString;
    }


    public String getImageIdsString() {
        return _imageIdsString;
    }

    public List<String> getParallaxBackgroundImageList() {
        return _parallaxBackgroundImageList;
    }
}
