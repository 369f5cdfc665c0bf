/*
 * Turns XML attribute strings into floats, ints, booleans and colors, falling back to -1 or a
 * caller-given default when input is null, empty or malformed. The nested enums map external
 * numeric codes or strings to typed constants, and most of their lookups fall back to a fixed
 * constant for unknown input. Size, Point and Rect are mutable double-precision geometry types
 * that convert to and from Android RectF. Rect.rectFromXML ties the pieces together: it reads
 * attributes with attributeValue and parses each with the one-argument parseFloat.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Constants {

	/**
	 * Log tag shared by the number and boolean parsers; parseColor logs under its own tag instead.
	 */
	private final static String AVE_DOCUMENT_PARSER = "AVEDocumentParser";

	// ================================================================================================
	// STATIC METHODS
	// ================================================================================================

	/**
	 * Parse string value to float (manage null string and exceptions)
	 * 
	 * @param valueToParse
	 *            String to parse
	 * @return float
	 */
	public static float parseFloat(String valueToParse) {
		// -1 comes back for null, empty or unparsable text, so parseFloat("abc") and
		// parseFloat("-1") give the same result.
		float result = -1F;
		try {
			if (valueToParse != null && !valueToParse.isEmpty())
				result = Float.parseFloat(valueToParse);
		} catch (NumberFormatException nfe) {
			Log.e(AVE_DOCUMENT_PARSER, nfe.toString());
			nfe.printStackTrace();
		}

		return result;
	}

	/**
	 * Same rules as the one-argument form, but the caller chooses the fallback: parseFloat("", 2f)
	 * returns 2f and parseFloat("x", 2f) logs and returns 2f.
	 */
	public static float parseFloat(String valueToParse, float defaultValue) {
		float result = defaultValue;
		try {
			if (valueToParse != null && !valueToParse.isEmpty())
				result = Float.parseFloat(valueToParse);
		} catch (NumberFormatException nfe) {
			Log.e(AVE_DOCUMENT_PARSER, nfe.toString());
			nfe.printStackTrace();
		}

		return result;
	}

	/**
	 * Accepts "#RRGGBBAA", moving the trailing alpha pair into the top byte, or "#RRGGBB", which
	 * gets full alpha. Any other length returns defaultColor. A null argb throws inside the try,
	 * is caught and also yields defaultColor.
	 */
	public static int parseColor(final String argb, final int defaultColor) {
		int color = defaultColor;
		try {
			if (argb.length() == 9) {
				// The first character is skipped without checking that it is '#'. Example:
				// "#11223380" gives alpha 0x80 shifted to 0x80000000, ORed with 0x112233, giving
				// 0x80112233.
				color = ((Integer.parseInt(argb.substring(7, 9), 16) & 0xff) << 24)
						| (Integer.parseInt(argb.substring(1, 7), 16) & 0xffffff);
			} else if (argb.length() == 7) {
				color = 0xFF000000
						| (Integer.parseInt(argb.substring(1, 7), 16) & 0xffffff);
			}

		} catch (Exception e) {
			Log.e("Constants", "Can't parse color: " + argb);
			e.printStackTrace();
		}
		return color;
	}

	/**
	 * Parse string value to int (manage null string and exceptions)
	 * 
	 * @param valueToParse
	 *            String to parse
	 * @return int
	 */
	public static int parseInt(String valueToParse) {
		// Null, empty or non-numeric input returns -1. Failures log only a warning, with no stack
		// trace.
		try {
			if (valueToParse != null && !valueToParse.isEmpty())
				return Integer.parseInt(valueToParse);
		} catch (NumberFormatException nfe) {
			Log.w(AVE_DOCUMENT_PARSER, nfe.toString());
		}

		return -1;
	}

	/**
	 * Keeps defaultInt unless the text parses as an int, e.g. parseInt("12a", 5) returns 5.
	 */
	public static int parseInt(String valueToParse, int defaultInt) {
		int result = defaultInt;
		try {
			if (valueToParse != null && !valueToParse.isEmpty())
				result = Integer.parseInt(valueToParse);
		} catch (NumberFormatException nfe) {
			Log.w(AVE_DOCUMENT_PARSER, nfe.toString());
		}

		return result;
	}

	/**
	 * Parse string value to boolean (manage null string, exceptions, ...)
	 * 
	 * @param valueToParse
	 *            String to parse
	 * @return boolean
	 */
	public static boolean parseBoolean(String valueToParse) {
		// A single-character value is read as a digit and is true only for "1", so "2" gives false
		// and "a" throws, is caught and gives false. Longer values are true only for exactly
		// "true", case-sensitive, and null also gives false.
		boolean result = false;
		try {
			if (valueToParse != null && valueToParse.length() == 1) {
				result = (Integer.parseInt(valueToParse) == 1 ? true : false);
			} else {
				result = "true".equals(valueToParse);
			}
		} catch (Exception nfe) {
			Log.e(AVE_DOCUMENT_PARSER, nfe.toString());
			nfe.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike the one-argument form, any non-zero single digit is true ("2" gives true). Strings
	 * such as "true" or "false" and all multi-character values leave defaultValue untouched.
	 */
	public static boolean parseBoolean(String valueToParse, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (valueToParse != null && valueToParse.length() == 1) {
				result = (Integer.parseInt(valueToParse) != 0 ? true : false);
			}
		} catch (Exception nfe) {
			Log.e(AVE_DOCUMENT_PARSER, nfe.toString());
			nfe.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null both when the node has no attribute map (DOM gives none for non-element nodes)
	 * and when the attribute is absent. A null node throws NullPointerException.
	 */
	public static String attributeValue(Node node, String attributeName) {
		if (node.getAttributes() != null) {
			Node specifiedNode = node.getAttributes().getNamedItem(
					attributeName);
			if (specifiedNode != null)
				return specifiedNode.getNodeValue();
		}
		return null;
	}

	// CONVERSION FOR MODEL

	public static RectF convertToAndroidRect(Rect input)
			throws IllegalArgumentException {
		// Maps origin to left/top and origin plus size to right/bottom. A null input becomes an
		// IllegalArgumentException that keeps the original exception as its cause.
		RectF result = null;
		try {

			result = new RectF((float) input.origin.x,
					(float) input.origin.y, (float) input.origin.x
							+ (float) input.size.width, (float) input.origin.y
							+ (float) input.size.height);

		} catch (NullPointerException e) {

			// Only a null input is rethrown; if input exists but its origin or size is null, the
			// exception is swallowed and null is returned.
			if (input == null)
				throw new IllegalArgumentException(
						" com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !",
						e);

		}

		return result;
	}

	/**
	 * Does RGBA to ARGB conversion: the trailing alpha pair is moved to the
	 * front. A color of 8 characters without a leading "#" gets one added.
	 * 
	 * @param color
	 * @return ARGB color as a String
	 */
	public static String RGBAtoARGB(String color) {
		// Example: "#11223380" becomes "#80112233". Null or empty input, lengths other than 8 or
		// 9, and 8-character strings already starting with "#" are returned unchanged.
		if (!TextUtils.isEmpty(color)) {
			if (color.length() == 9) {
				// substring(7) takes the last two characters, the alpha pair, which are then
				// placed ahead of the six RGB characters.
				String newColor = color.substring(7);
				newColor = "#" + newColor + color.subSequence(1, 7);
				return newColor;
			} else if (color.length() == 8) {
				if (!color.startsWith("#")) {
					return RGBAtoARGB("#" + color);
				}
			}
		}
		return color;
	}

	// ================================================================================================
	// ENUMERATIONS
	// ================================================================================================
	/**
	 * Enum ReaderType
	 *
	 */
	public static enum ReaderType {
		/**
		 * Each constant stores one or more accepted spellings; the first is what getReaderType()
		 * returns, so ReaderTypeMag reports "Mag" while still accepting "magazine".
		 */
		ReaderTypePdf("PDF"), ReaderTypeMag("Mag", "magazine"), ReaderTypeReflowHTML(
				"reflowHTML"), ReaderTypeReflowNextgen("webReflow");

		private String[] readerTypes;

		ReaderType(String... typesAsString) {
			this.readerTypes = typesAsString;
		}

		public String getReaderType() {
			return readerTypes[0];
		}

		public String[] getReaderTypes() {
			return this.readerTypes;
		}

		/**
		 * True when value equals any spelling of typeOf; a null value never matches because
		 * equals(null) is false.
		 */
		public static boolean isReaderType(String value, ReaderType typeOf) {
			boolean isAType = false;
			for (String type : typeOf.getReaderTypes()) {
				isAType = (type.equals(value)) ? true : false;
				if (isAType)
					break;
			}
			return isAType;
		}

		public static ReaderType getReaderType(String value) {
			ReaderType result;
			// A null value throws NullPointerException from the string switch; any unrecognised
			// string, including a different case such as "pdf", falls back to ReaderTypePdf.
			switch (value) {
				case "PDF":
					result = ReaderTypePdf;
					break;
				case "Mag":
					result = ReaderTypeMag;
					break;
				case "magazine":
					result = ReaderTypeMag;
					break;
				case "reflowHTML":
					result = ReaderTypeReflowHTML;
					break;
				case "webReflow":
					result = ReaderTypeReflowNextgen;
					break;
				default:
					result = ReaderTypePdf;
					break;
			}
			return result;
		}
	}

	/** Enums for the document type */
	public static enum AVEDocumentType {
		/**
		 * Each constant carries one display string, returned by getDocumentType().
		 */
		AVEDocumentTypePdf("PDF"), AVEDocumentTypeMag("Mag"), AVEDocumentTypeReflow(
				"Reflow");

		private String documentType;

		AVEDocumentType(String docType) {
			this.documentType = docType;
		}

		public String getDocumentType() {
			return documentType;
		}
	}

	/** Enums for the types of the published file */
	public static enum FileSourceType implements Cloneable, Serializable {
		/**
		 * Each constant carries a numeric code, readable through getFileSourceType() and
		 * reversible through the static lookup below.
		 */
		QPS(850), File(851), MediaList(852), URL(853), Folder(854), Flux(855);

		private static final long serialVersionUID = 1L;

		private int fileSourceType;

		private FileSourceType(int fileSourceType) {
			this.fileSourceType = fileSourceType;
		}

		public int getFileSourceType() {
			return fileSourceType;
		}

		public static FileSourceType getFileSourceType(int fileSourceType) {
			FileSourceType result;
			// Codes 850 to 855 round-trip to their own constants; 0 is read as File and every
			// other unknown code as URL, e.g. 999 gives URL.
			switch (fileSourceType) {
				case 850:
					result = QPS;
					break;
				case 851:
					result = File;
					break;
				case 852:
					result = MediaList;
					break;
				case 853:
					result = URL;
					break;
				case 854:
					result = Folder;
					break;
				case 855:
					result = Flux;
					break;
				case 0:
					result = File;
					break;
				default:
					result = URL;
					break;
			}
			return result;
		}
	}

	public static enum ReadingZoneType {
		ReadingZoneTypeImage(600), ReadingZoneTypeText(610), ReadingZoneTypeTitle(
				604);

		private int readingZoneType;

		private ReadingZoneType(int readingZoneType) {
			this.readingZoneType = readingZoneType;
		}

		public int getReadingZoneType() {
			return readingZoneType;
		}

		/**
		 * Only 600 and 604 are matched explicitly; 610 and every unknown code both give
		 * ReadingZoneTypeText.
		 */
		public static ReadingZoneType getReadingZoneType(int readingZoneType) {
			ReadingZoneType result;
			switch (readingZoneType) {
				case 600:
					result = ReadingZoneTypeImage;
					break;
				case 604:
					result = ReadingZoneTypeTitle;
					break;
				default:
					result = ReadingZoneTypeText;
					break;
			}
			return result;
		}
	}

	/** Enums for the type of scaling in the page */
	public static enum PageDisplay {
		/**
		 * Each constant carries an int code; the static getPageDisplay and getValue(PageDisplay)
		 * convert between codes and constants.
		 */
		PageDisplayDefault(0), PageDisplayFillWithoutScroll(1), PageDisplayFill(
				920), PageDisplayFit(921), PageDisplaySmartFitCenter(922), PageDisplaySmartFit(
				923), PageDisplaySmartFill(924), PageDisplayFullscreen(-900);

		private int _value;

		private PageDisplay(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Render a pageDisplay from his int value
		 * 
		 * @param value
		 * @return pageDisplay
		 */
		public static PageDisplay getPageDisplay(int value) {
			// Only 920 to 924 are decoded. 0, 1, -900 and any unknown code all give
			// PageDisplayDefault, so FillWithoutScroll and Fullscreen cannot be recovered from
			// their own codes.
			PageDisplay pageDisplay = PageDisplayDefault;
			switch (value) {
			case 920:
				pageDisplay = PageDisplayFill;
				break;
			case 921:
				pageDisplay = PageDisplayFit;
				break;
			case 922:
				pageDisplay = PageDisplaySmartFitCenter;
				break;
			case 923:
				pageDisplay = PageDisplaySmartFit;
				break;
			case 924:
				pageDisplay = PageDisplaySmartFill;
				break;
			}

			return pageDisplay;
		}

		/**
		 * Only SmartFitCenter and SmartFit count; PageDisplaySmartFill returns false despite its
		 * name.
		 */
		public static boolean isSmart(PageDisplay pageDisplay) {
			return (pageDisplay == PageDisplay.PageDisplaySmartFitCenter || pageDisplay == PageDisplay.PageDisplaySmartFit);
		}

		/**
		 * FillWithoutScroll and Fullscreen both encode as 0 here, unlike
		 * their own getValue(); a null contentMode throws NullPointerException.
		 */
		public static int getValue(PageDisplay contentMode) {
			// Because Default also maps to 0, getPageDisplay(getValue(x)) returns x for Default
			// and for the five codes from 920 to 924.
			int value = 0;
			switch (contentMode) {
			case PageDisplayFill:
				value = 920;
				break;
			case PageDisplayFit:
				value = 921;
				break;
			case PageDisplaySmartFitCenter:
				value = 922;
				break;
			case PageDisplaySmartFit:
				value = 923;
				break;
			case PageDisplaySmartFill:
				value = 924;
				break;
			}

			return value;
		}
	}

	public static enum PageCaptionSummary {
		PageIndex(900), PageName(911);

		private int _pageCaptionSummary;

		private PageCaptionSummary(int pageCaptionSummary) {
			_pageCaptionSummary = pageCaptionSummary;
		}

		public int getPageCaptionSummary() {
			return _pageCaptionSummary;
		}

		/**
		 * 911 gives PageName; 900 and any unknown code give PageIndex.
		 */
		public static PageCaptionSummary getPageCaption(int pageCaptionSummary) {
			PageCaptionSummary result;
			switch (pageCaptionSummary) {
				case 900:
					result = PageIndex;
					break;
				case 911:
					result = PageName;
					break;
				default:
					result = PageIndex;
			}
			return result;
		}
	}

	public static enum MediaType {
		MediaTypeSound(1000), MediaTypeVideo(1001), MediaTypeImage(1002);

		private int mediaType;

		private MediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public int getMediaType() {
			return mediaType;
		}

		/**
		 * 1002 and any unknown code both give MediaTypeImage.
		 */
		public static MediaType getMediaType(int mediaType) {
			MediaType result;
			switch (mediaType) {
				case 1000:
					result = MediaTypeSound;
					break;
				case 1001:
					result = MediaTypeVideo;
					break;
				case 1002:
					result = MediaTypeImage;
					break;
				default:
					result = MediaTypeImage;
					break;
			}
			return result;
		}
	}

	// ================================================================================================
	// CLASSES
	// ================================================================================================

	/** Class Size */
	public static class Size implements Cloneable, Serializable, Parcelable {

		private static final long serialVersionUID = 1L;

		/** Width Parameter */
		public double width;
		/** Height Parameter */
		public double height;

		public Size(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "Size [width=" + width + ", height=" + height + "]";
		}

		/**
		 * Fields are primitives, so the shallow super.clone() is a full copy. The catch cannot run
		 * because Size implements Cloneable.
		 */
		public Size clone() {
			Size o = null;
			try {
				o = (Size) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return o;
		}

		/**
		 * Compares height/width ratios against a 0.1f tolerance widened to double. Example:
		 * 100x200 (ratio 2.0) against 110x210 (about 1.909) differs by about 0.091, so the result
		 * is true. A zero width on either side produces an infinite or NaN ratio, and the result
		 * is then false.
		 */
		public boolean hasSimilarRatio(Size anOtherSize) {
			double ratio = height / width;
			double anOtherRatio = anOtherSize.height / anOtherSize.width;
			double delta = (double) 0.1f;
			return Math.abs(ratio - anOtherRatio) < delta;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Lets Android rebuild a Size from a Parcel through the private Parcel constructor.
		 */
		public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
			public Size createFromParcel(Parcel in) {
				return new Size(in);
			}

			public Size[] newArray(int size) {
				return new Size[size];
			}
		};

		/**
		 * Reads width then height, the same order writeToParcel writes them; changing one order
		 * without the other swaps the dimensions.
		 */
		private Size(Parcel in) {
			width = in.readDouble();
			height = in.readDouble();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(width);
			dest.writeDouble(height);
		}

		public void set(double width, double height) {
			this.width = width;
			this.height = height;
		}

	}

	/** Class Point */
	public static class Point implements Cloneable, Serializable {

		private static final long serialVersionUID = 1L;

		/** x Parameter - abcisse */
		public double x;
		/** y Parameter - coordonnée */
		public double y;

		public Point() {
			x = 0;
			y = 0;
		}

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Copies the Android point's int coordinates into doubles.
		 */
		public Point(android.graphics.Point point) {
			x = point.x;
			y = point.y;
		}

		public Point(Point point) {
			x = point.x;
			y = point.y;
		}

		@Override
		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}

		/**
		 * Both coordinates are primitives, so the shallow copy is independent of the original.
		 */
		@Override
		public Object clone() {
			Point o = null;
			try {
				o = (Point) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return o;
		}

	}

	/** Class Rect */
	public static class Rect implements Cloneable, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Both parts are public and mutable, and Rect's methods dereference them without null
		 * checks, so they must stay non-null.
		 */
		public Point origin;
		public Size size;

		public Rect() {
			origin = new Point(0, 0);
			size = new Size(0, 0);
		}

		/**
		 * Stores the given objects without copying, so later changes to origin or size also show
		 * in this Rect.
		 */
		public Rect(Point origin, Size size) {
			this.origin = origin;
			this.size = size;
		}

		public Rect(double x, double y, double width, double height) {
			this.origin = new Point(x, y);
			this.size = new Size(width, height);
		}

		public Rect(RectF rect) {
			this.origin = new Point(rect.left, rect.top);
			this.size = new Size(rect.width(), rect.height());
		}

		/**
		 * Builds fresh Point and Size objects, so the copy shares no state with r.
		 */
		public Rect(Rect r) {
			this.origin = new Point(r.origin.x, r.origin.y);
			this.size = new Size(r.size.width, r.size.height);
		}

		public double left() {
			return origin.x;
		}

		public double right() {
			return origin.x + size.width;
		}

		public double top() {
			return origin.y;
		}

		public double bottom() {
			return origin.y + size.height;
		}

		/**
		 * Writes the overlap into the argument and leaves this Rect unchanged. Example: this
		 * (0,0,10,10) and rect (5,5,10,10) leave rect as (5,5,5,5). With no overlap, rect is
		 * zeroed.
		 */
		public void intersect(Rect rect) {
			if (isIntersect(rect)) {
				double x = Math.max(origin.x, rect.origin.x);
				double y = Math.max(origin.y, rect.origin.y);
				double width = Math.min(origin.x + size.width,
						rect.origin.x + rect.size.width)
						- x;
				double height = Math.min(origin.y + size.height,
						rect.origin.y + rect.size.height)
						- y;
				rect.origin.x = x;
				rect.origin.y = y;
				rect.size.width = width;
				rect.size.height = height;
			} else {
				rect.origin.x = 0;
				rect.origin.y = 0;
				rect.size.width = 0;
				rect.size.height = 0;
			}
		}

		/**
		 * Reports no intersection only when one rect lies strictly beyond the other. Shared edges
		 * count: this (0,0,10,10) and rect (10,0,5,5) give true, and intersect then yields width
		 * 0.
		 */
		public boolean isIntersect(Rect rect) {
			boolean condition1 = (rect.origin.x) > (origin.x + size.width);
			boolean condition2 = (rect.origin.x + rect.size.width) < (origin.x);
			boolean condition3 = (rect.origin.y) > (origin.y + size.height);
			boolean condition4 = (rect.origin.y + rect.size.height) < (origin.y);
			return (condition1 || condition2 || condition3 || condition4) ? false
					: true;
		}

		/**
		 * Uses exact double comparison, so values that differ only by rounding count as different.
		 */
		public boolean isEqual(Rect rect) {
			return (rect.origin.x == origin.x) && (rect.origin.y == origin.y)
					&& (rect.size.width == size.width)
					&& (rect.size.height == size.height);
		}

		/**
		 * Halves with float literals, which are widened to double.
		 */
		public Point getCenter() {
			return new Point(origin.x + size.width / 2.0f, origin.y
					+ size.height / 2.0f);
		}

		/**
		 * Inclusive bounds: points on any edge count as inside.
		 */
		public boolean contains(Point point) {
			return (point.x >= origin.x)
					&& (point.x <= origin.x + size.width)
					&& (point.y >= origin.y)
					&& (point.y <= origin.y + size.height);
		}

		/**
		 * Checks each coordinate independently against this rect's inclusive bounds; it does not
		 * require left <= right or top <= bottom.
		 */
		public boolean contains(float left, float top, float right, float bottom) {
			return (left >= origin.x)
					&& (left <= origin.x + size.width)
					&& (top >= origin.y)
					&& (top <= origin.y + size.height)
					&& (right >= origin.x)
					&& (right <= origin.x + size.width)
					&& (bottom >= origin.y)
					&& (bottom <= origin.y + size.height);
		}

		/**
		 * Returns the smallest rect enclosing both; e.g. (0,0,2,2) and (5,5,1,1) give (0,0,6,6).
		 */
		public Rect union(Rect r) {
			double minLeft = Math.min(this.left(), r.left());
			double maxRight = Math.max(this.right(), r.right());
			double minTop = Math.min(this.top(), r.top());
			double maxBottom = Math.max(this.bottom(), r.bottom());
			return new Rect(minLeft, minTop, maxRight - minLeft, maxBottom
					- minTop);
		}

		/**
		 * Origin is scaled too, so scaling is about (0,0), not the rect's own corner; neither rect
		 * is modified.
		 */
		public Rect scale(double factor) {
			double x = this.origin.x * factor;
			double y = this.origin.y * factor;
			double width = this.size.width * factor;
			double height = this.size.height * factor;

			return new Rect(x, y, width, height);
		}

		/**
		 * Returns the overlap area as a percentage of this rect's area. Example: this (0,0,10,10)
		 * and r (5,5,10,10) overlap by 25 of 100, giving 25. A zero-area this divides by zero,
		 * giving Infinity or NaN.
		 */
		public double percentSurface(Rect r) {

			// Copies r first because intersect overwrites its argument; passing r directly would
			// change the caller's rect.
			Rect rIntersect = new Rect();
			rIntersect.set(r);
			this.intersect(rIntersect);

			double globalSurface = (this.size.height) * (this.size.width);
			double partRRectSurface = (rIntersect.size.width) * (rIntersect.size.height);

			return (partRRectSurface / globalSurface) * 100;
		}

		/**
		 * Grows every side by margin, e.g. margin 2 on (0,0,10,10) gives (-2,-2,14,14). A negative
		 * margin shrinks the rect.
		 */
		public Rect addMargin(float margin) {
			Rect rectWithMargin = new Rect();

			rectWithMargin.origin.x = this.origin.x - margin;
			rectWithMargin.origin.y = this.origin.y - margin;
			rectWithMargin.size.width = this.size.width + 2 * margin;
			rectWithMargin.size.height = this.size.height + 2 * margin;

			return rectWithMargin;
		}

		@Override
		public String toString() {
			// Rect does not override hashCode, so the printed number is the identity hash and
			// tells instances apart.
			return "Rect(" + hashCode() + ") : Rect [origin=" + origin
					+ ", size=" + size + "]";
		}

		/**
		 * Same mapping as convertToAndroidRect, without its null-input handling.
		 */
		public RectF toRectF() {
			RectF rect = new RectF((float) origin.x, (float) origin.y,
					(float) (origin.x + size.width), (float) (origin.y + size.height));
			return rect;
		}

		/**
		 * Missing or unparsable attributes become -1 through the one-argument parseFloat, so a
		 * node without attributes yields (-1,-1,-1,-1), which isEmpty reports as empty.
		 */
		public static Rect rectFromXML(Node node) {

			Rect rect = new Rect();

			rect.origin.x = Constants.parseFloat(attributeValue(node, "x"));
			rect.origin.y = Constants.parseFloat(attributeValue(node, "y"));
			rect.size.width = Constants.parseFloat(attributeValue(node, "width"));
			rect.size.height = Constants.parseFloat(attributeValue(node, "height"));

			return rect;
		}

		/**
		 * super.clone() shares origin and size, so both are cloned again below to keep the copy
		 * independent.
		 */
		@Override
		public Object clone() {
			Rect o = null;
			try {
				o = (Rect) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			if (origin != null) {
				o.origin = (Point) origin.clone();
			}
			if (size != null) {
				o.size = size.clone();
			}

			return o;
		}

		/**
		 * Any width or height of zero or less counts as empty, including the -1 values rectFromXML
		 * writes for missing attributes.
		 */
		public boolean isEmpty() {
			return (this.size.width <= 0 || this.size.height <= 0) ? true
					: false;
		}

		/**
		 * True only when both absolute dimensions are at most 5: 0.5 x 0.3 is relative, 0 x 100 is
		 * not.
		 */
		public boolean isRelative() {
			if (Math.abs(this.size.width) <= 5
					&& Math.abs(this.size.height) <= 5) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Copies values into the existing origin and size objects, so nothing is shared with rect
		 * and both must already be non-null.
		 */
		public void set(Rect rect) {
			this.origin.x = rect.origin.x;
			this.origin.y = rect.origin.y;
			this.size.width = rect.size.width;
			this.size.height = rect.size.height;
		}

		public void set(int left, int top, int width, int height) {
			this.origin.x = left;
			this.origin.y = top;
			this.size.width = width;
			this.size.height = height;
		}

		/**
		 * Derives width and height from edges; right < left or bottom < top gives a negative size,
		 * which isEmpty treats as empty.
		 */
		public void setByPoints(int left, int top, int right, int bottom) {
			this.origin.x = left;
			this.origin.y = top;
			this.size.width = right - left;
			this.size.height = bottom - top;

		}

	}

}
