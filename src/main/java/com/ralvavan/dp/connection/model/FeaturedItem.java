/*
 * Turns one loosely typed featured-entry map into typed fields at construction. Plain values are
 * copied out, the link and media sub-maps are mapped onto the nested enums, and the images list is
 * sorted into four per-resolution sources, from which one image is picked for the running device.
 * A container of the wrong type is logged and treated as none, and an unparsable number falls back
 * to its default, so neither stops construction. Setters can later override the parsed link type,
 * media type, index, enabled flag and image, and setIsVisible forwards each visibility change to
 * the single registered listener.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DeviceUtils.DeviceType;
import com.ralvavan.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public class FeaturedItem {

	private static String LOG_TAG = "FeaturedItem";
	private static String ID_KEY = "id";
	private static String PUBLIC_ID_KEY = "publicIdentifier";
	private static String START_DATE_KEY = "startDate";
	private static String END_DATE_KEY = "endDate";
	private static String INDEX_KEY = "index";
	private static String ENABLE_KEY = "enable";
	private static String TYPE_KEY = "type";
	private static String ITEM_ID_KEY = "itemId";
	
	private static String IMAGES_KEY = "images";
	private static String SRC_KEY = "src";
	
	/**
	 * Values of an image entry's type field; each routes that entry's src into one of the four
	 * per-resolution fields.
	 */
	private static String RES_PHONE_LD = "phone-LD";
	private static String RES_PHONE_HD = "phone-HD";
	private static String RES_TABLET_LD = "tablet-LD";
	private static String RES_TABLET_HD = "tablet-HD";
	
	private static String MEDIA_KEY = "media";
	private static String MEDIA_TYPE_VIDEO = "video";

	/**
	 * Accepted link type strings, matched case-sensitively by determineLinkType; LINK_TYPE_VIDEO
	 * and MEDIA_TYPE_VIDEO share the same text but are checked against different sub-maps.
	 */
	private static String LINK_KEY = "link";
	private static String LINK_TYPE_URL = "url";
	private static String LINK_TYPE_VIDEO = "video";
	private static String LINK_TYPE_TITLE = "title";
	private static String LINK_TYPE_ISSUE = "issue";
	private static String LINK_TYPE_CUSTOM = "custom";
	private static String LINK_TYPE_AVE = "ave";
	private static String LINK_TYPE_NONE = "none";
	
	
	
	
	/**
	 * The constructor's map, kept as the same reference and returned by getInfos; when it is null
	 * every other field keeps its Java default.
	 */
	private Map<String, Object> _infos;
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
	
	private String _imageSource;
	private String _imagePhoneLdSource;
	private String _imagePhoneHdSource;
	private String _imageTabletLdSource;
	private String _imageTabletHdSource;

	private FeaturedItemListener _featuredItemListener;

	/**
	 * Starts false and changes only through setIsVisible; parsing never sets it.
	 */
	private boolean _isVisible;

	/**
	 * Called synchronously from setIsVisible, on the caller's thread.
	 */
	public static interface FeaturedItemListener
	{
		void onFeaturedItemVisible(boolean isVisible);
	}
	
	@Deprecated
	public enum FeaturedItemLinkType
	{
		unknown,
		url,
		video,
		title,
		issue,
		custom,
		ave,
		none,
	}
	
	@Deprecated
	public enum FeaturedItemMediaType
	{
		unknown,
		video,
		none,
	}
	
	@SuppressWarnings("unchecked")
	public FeaturedItem(Context context, Map<String, Object> featuredObject)
	{
		_infos = featuredObject;
		// With a null map construction stops here, so _linkType and _mediaType stay null rather
		// than none, unlike an entry that simply lacks link or media.
		if(_infos == null) return;
		
		if(_infos.containsKey(ID_KEY))
		{
			// String.valueOf on a key present with a null value yields the text "null" rather than
			// a null field; a number such as 42 becomes "42".
			_id = String.valueOf(_infos.get(ID_KEY));
		}

		if(_infos.containsKey(PUBLIC_ID_KEY))
		{
			_publicIdentifier = String.valueOf(_infos.get(PUBLIC_ID_KEY));
		}
		
		if(_infos.containsKey(ENABLE_KEY))
		{
			// Only a value whose text is "true", in any letter case, enables the item; "yes", 1 or
			// null all give false.
			_isEnabled = Boolean.valueOf(String.valueOf(_infos.get(ENABLE_KEY)));
		}
		
		if(_infos.containsKey(ITEM_ID_KEY))
		{
			_itemId = String.valueOf(_infos.get(ITEM_ID_KEY));
		}

		_index = 0;
		if(_infos.containsKey(INDEX_KEY))
		{
			try {
				// The value is parsed from its text, so 7 or "7" give 7, while 7.0 prints as
				// "7.0", fails to parse and leaves the index at 0.
				_index = Integer.valueOf(String.valueOf(_infos.get(INDEX_KEY)));
			} catch (Exception e) {
				_index = 0;
			}
		}
		
		// link
		Map<String, Object> linkInfos = null;
		
		try {
			if(_infos.containsKey(LINK_KEY))
			{
				// A value that is not a Map fails this cast with ClassCastException, which the
				// catch logs before falling back to a none link type; the generic parameters are
				// not checked.
				linkInfos = (Map<String, Object>)_infos.get(LINK_KEY);
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "error on link parse ("+ _infos.get(LINK_KEY) +") : " + e.getMessage());
			linkInfos = null;
		}
		
		if(linkInfos != null)
		{
			// A link map with no type key leaves _linkType null, while an unrecognised type gives
			// unknown.
			if(linkInfos.containsKey(TYPE_KEY))
			{
				_linkType = determineLinkType(linkInfos.get(TYPE_KEY).toString());
			}
			if(linkInfos.containsKey(SRC_KEY))
			{
				_linkSrc = linkInfos.get(SRC_KEY).toString();
			}
		}
		else
		{
			_linkType = FeaturedItemLinkType.none;
		}
		
		// media
		Map<String, String> mediaInfos = null;

		try {
			if(_infos.containsKey(MEDIA_KEY))
			{
				mediaInfos = (Map<String, String>)_infos.get(MEDIA_KEY);
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "error on media parse ("+ _infos.get(MEDIA_KEY) +") : " + e.getMessage());
			mediaInfos = null;
		}
		
		if(mediaInfos != null)
		{
			// Without a type key _mediaType stays null; any type other than the video string gives
			// unknown.
			if(mediaInfos.containsKey(TYPE_KEY))
			{
				_mediaType = determineMediaType(mediaInfos.get(TYPE_KEY));
			}
			if(mediaInfos.containsKey(SRC_KEY))
			{
				_mediaSrc = mediaInfos.get(SRC_KEY);
			}
		}
		else
		{
			_mediaType = FeaturedItemMediaType.none;
		}
		
		// images
		List<Map<String, String>> imagesList = null;
		
		try {
			if(_infos.containsKey(IMAGES_KEY))
			{
				imagesList = (List<Map<String, String>>)_infos.get(IMAGES_KEY);
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "error on images parse ("+ _infos.get(IMAGES_KEY) +") : " + e.getMessage());
			imagesList = null;
		}
		
		// Entries are read in list order and each writes the field named by its type, so of two
		// entries with the same type the later wins, and one with no src writes null over an
		// earlier match.
		if(imagesList != null && imagesList.size() > 0)
		{
			for(Map<String, String> imageInfos : imagesList)
			{
				if(imageInfos == null) continue;

				String srcValue = null;
				if(imageInfos.containsKey(SRC_KEY))
				{
					srcValue = imageInfos.get(SRC_KEY);
				}
				// An entry whose type matches none of the four resolution strings is ignored.
				if(imageInfos.containsKey(TYPE_KEY))
				{
					if(imageInfos.get(TYPE_KEY).contentEquals(RES_PHONE_LD))
					{
						_imagePhoneLdSource = srcValue;
					}
					if(imageInfos.get(TYPE_KEY).contentEquals(RES_PHONE_HD))
					{
						_imagePhoneHdSource = srcValue;
					}
					if(imageInfos.get(TYPE_KEY).contentEquals(RES_TABLET_LD))
					{
						_imageTabletLdSource = srcValue;
					}
					if(imageInfos.get(TYPE_KEY).contentEquals(RES_TABLET_HD))
					{
						_imageTabletHdSource = srcValue;
					}
				}
			}
		}
		
		// Candidates go to StringUtils.firstNonNullOrEmpty in an order set by device type and
		// density: a phone at or above DENSITY_HIGH lists phone-HD, phone-LD, tablet-LD,
		// tablet-HD; a lower-density phone swaps the two phone entries; any other device lists its
		// tablet sources first, HD first only at high density.
		int currentDensity = DeviceUtils.getDensity(context);
		DeviceType deviceType = DeviceUtils.getDeviceType(context);
		if(deviceType == DeviceType.PHONE)
		{
			if(currentDensity >= DisplayMetrics.DENSITY_HIGH)
			{
				_imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);
			}
			else
			{
				_imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);
			}
		}
		else
		{
			if(currentDensity >= DisplayMetrics.DENSITY_HIGH)
			{
				_imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);
			}
			else
			{
				_imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource,_imagePhoneHdSource, _imagePhoneLdSource);
			}
		}


		// Parsed from text like the index, as milliseconds for Date; -1 marks absent, so a missing
		// key, a parse failure or a real value of -1 all leave the date null.
		long startTime = -1;
		if(_infos.containsKey(START_DATE_KEY))
		{
			try {
				startTime = Long.valueOf(String.valueOf(_infos.get(START_DATE_KEY)));
			} catch (Exception e) {
				startTime = -1;
			}
		}
		if(startTime != -1)
		{
			_startDate = new Date(startTime);
		}

		
		// Same rules as the start date; nothing here checks that the end comes after the start.
		long endTime = -1;
		if(_infos.containsKey(END_DATE_KEY))
		{
			try {
				endTime = Long.valueOf(String.valueOf(_infos.get(END_DATE_KEY)));
			} catch (Exception e) {
				endTime = -1;
			}
		}
		if(endTime != -1)
		{
			_endDate = new Date(endTime);
		}
	}

	public Map<String, Object> getInfos() {
		return _infos;
	}

	public String getId() {
		return _id;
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

	public void setIndex(int index) {
		_index = index;
	}

	public int getIndex() {
		return _index;
	}

	public void setLinkType(FeaturedItemLinkType linkType) {
		_linkType = linkType;
	}

	public FeaturedItemLinkType getLinkType() {
		return _linkType;
	}

	public String getLinkSource() {
		return _linkSrc;
	}

	public void setMediaType(FeaturedItemMediaType mediatype) {
		_mediaType = mediatype;
	}

	public FeaturedItemMediaType getMediaType() {
		return _mediaType;
	}

	public String getMediaSrc() {
		return _mediaSrc;
	}

	public String getItemId() {
		return _itemId;
	}

	public void setEnabled(boolean isEnabled) {
		_isEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	/**
	 * Overrides the device-specific pick made in the constructor; the four per-resolution getters
	 * still return the parsed sources.
	 */
	public void setImageSource(String imageSrc) {
		_imageSource = imageSrc;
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

	public void setFeaturedItemListener(FeaturedItemListener featuredItemListener) {
		_featuredItemListener = featuredItemListener;
	}

	/**
	 * Notifies on every call, even if the value is unchanged, and only after storing it, so
	 * isVisible already returns the new value inside the callback.
	 */
	public void setIsVisible(boolean isVisible) {
		_isVisible = isVisible;
		performIsVisible();
	}

	public boolean isVisible()
	{
		return _isVisible;
	}

	private void performIsVisible() {
		if(_featuredItemListener != null)
		{
			_featuredItemListener.onFeaturedItemVisible(_isVisible);
		}
	}

	/**
	 * Compares the whole string case-sensitively against each known type; the constants all
	 * differ, so at most one branch assigns. Null, empty or unlisted input such as "URL" gives
	 * unknown.
	 */
	private static FeaturedItemLinkType determineLinkType(String linkType)
	{
		FeaturedItemLinkType value = FeaturedItemLinkType.unknown;
		if(TextUtils.isEmpty(linkType)) return value;
		
		if(linkType.contentEquals(LINK_TYPE_URL))
		{
			value = FeaturedItemLinkType.url;
		}
		if(linkType.contentEquals(LINK_TYPE_VIDEO))
		{
			value = FeaturedItemLinkType.video;
		}
		if(linkType.contentEquals(LINK_TYPE_TITLE))
		{
			value = FeaturedItemLinkType.title;
		}
		if(linkType.contentEquals(LINK_TYPE_ISSUE))
		{
			value = FeaturedItemLinkType.issue;
		}
		if(linkType.contentEquals(LINK_TYPE_CUSTOM))
		{
			value = FeaturedItemLinkType.custom;
		}
		if(linkType.contentEquals(LINK_TYPE_AVE))
		{
			value = FeaturedItemLinkType.ave;
		}
		if(linkType.contentEquals(LINK_TYPE_NONE))
		{
			value = FeaturedItemLinkType.none;
		}
		
		return value;
	}

	/**
	 * Only the exact string "video" maps to video; everything else, including "none", gives
	 * unknown, so none comes only from a missing media map or from setMediaType.
	 */
	private static FeaturedItemMediaType determineMediaType(String mediaType)
	{
		FeaturedItemMediaType value = FeaturedItemMediaType.unknown;
		if(TextUtils.isEmpty(mediaType)) return value;
		
		if(mediaType.contentEquals(MEDIA_TYPE_VIDEO))
		{
			value = FeaturedItemMediaType.video;
		}
		
		return value;
	}

	
}
