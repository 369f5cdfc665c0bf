/*
 * Models one saved clipping: a description, thumbnail path, issue and title ids, three place
 * indices, and a date taken from the annotation file's last-modified time. buildFromStringMap
 * rebuilds a clip from a Gson-parsed map through the String constructor, so the date comes from
 * the file on disk, not from the map. Among themselves, clips sort by date.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClippingClip extends ClippingFile {
	/**
	 * Keys of the map built by getLocationMap, each paired with one of the int place indices.
	 */
	public static final String CLIPPING_ARTICLE_INDEX = "clippingArticleIndex";
	public static final String CLIPPING_SPREAD_INDEX = "clippingSpreadIndex";
	public static final String CLIPPING_PAGE_INDEX = "clippingPageInex";
	public static final String DATE = "date";
	public static final String MESSAGE = "message";

	private String _description = "";
	private Date _date = null;
	private String _thumbnailPath = "";
	private String _issueId = "";
	private String _titleId = "";

	private int _articleIndex;
	private int _pageIndex;
	private int _spreadIndex;

	/**
	 * A null or missing file makes the constructor return early, so the path stays "" and the date
	 * stays null.
	 */
	public ClippingClip(File jsonAnnotationFile) {
		super(ClippingFileType.FILETYPE_CLIP);

		if (jsonAnnotationFile == null || !jsonAnnotationFile.exists())
			return;
		// Get last modification time
		setFilePath(jsonAnnotationFile.getAbsolutePath());
		setDate(new Date(jsonAnnotationFile.lastModified()));
	}

	/**
	 * The path is stored even when the file is missing, and the date then falls back to the
	 * current time, so this constructor never leaves the date null.
	 */
	public ClippingClip(String jsonAnnotationFile) {
		super(ClippingFileType.FILETYPE_CLIP);

		setFilePath(jsonAnnotationFile);
		File jsonFile = new File(jsonAnnotationFile);

		if (jsonFile != null && jsonFile.exists()) {
			Date lastModDate = new Date(jsonFile.lastModified());
			setDate(lastModDate);
		} else {
			Calendar cal = Calendar.getInstance();
			Date currentDate = cal.getTime();
			setDate(currentDate);
		}
	}

	public void addDescription(String description) {
		setDescription(description);
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;

		if (o instanceof ClippingClip) {
			ClippingClip clip = (ClippingClip) o;
			// Two clips match when they are the same object or share both description and file
			// path; ClippingDAO.removeFile uses this to find persisted copies.
			isEqual = super.equals(o) || (clip.getDescription().equals(_description) && clip.getFilePath().equals(getFilePath()));
		} else {
			isEqual = super.equals(o);
		}
		return isEqual;
	}

	public String getThumbnailPath() {
		return _thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		_thumbnailPath = thumbnailPath;
	}

	@SuppressWarnings("unchecked")
	public static ClippingFile buildFromStringMap(Map<String, Object> stringMap) {
		ClippingClip clip = null;

		String clipFilePath = (String) stringMap.get("_filePath");
		if (clipFilePath != null) {
			clip = new ClippingClip(clipFilePath);

			// File name
			clip.setFileName((String) stringMap.get("_fileName"));

			// Thumbnail path
			clip.setThumbnailPath((String) stringMap.get("_thumbnailPath"));

			// Description
			clip.setDescription((String) stringMap.get("_description"));

			// IssueId
			clip.setIssueId((String) stringMap.get("_issueId"));

			// TitleId
			clip.setTitleId((String) stringMap.get("_titleId"));

			// Places
			if (stringMap.get("_articleIndex") != null) {
				// Gson parses JSON numbers into Double when the target is Object, so each index is
				// read as Double and truncated, e.g. 3.0 becomes 3.
				clip.setArticleIndex(((Double) stringMap.get("_articleIndex")).intValue());
			}
			if (stringMap.get("_pageIndex") != null) {
				clip.setPageIndex(((Double) stringMap.get("_pageIndex")).intValue());
			}
			if (stringMap.get("_spreadIndex") != null) {
				clip.setSpreadIndex(((Double) stringMap.get("_spreadIndex")).intValue());
			}
		}

		return clip;
	}

	// ///////////////////////////////
	// Sorting methods
	// ///////////////////////////////

	@Override
	public int compareTo(ClippingFile other) {

		// Two clips compare by date, oldest first; a clip against a directory defers to
		// ClippingFile, which returns 1, so the clip sorts after it.
		return (getFileType().equals(other.getFileType())) ? getDate().compareTo(((ClippingClip) other).getDate()) : super.compareTo(other);
	}

	public void setArticleIndex(int index) {
		_articleIndex = index;
	}

	public void setSpreadIndex(int index) {
		_spreadIndex = index;
	}

	public void setPageIndex(int index) {
		_pageIndex = index;
	}

	public void setIssueId(String issueId) {
		_issueId = issueId;
	}

	public void setTitleId(String titleId) {
		_titleId = titleId;
	}

	public String getIssueId() {
		return _issueId;
	}

	public String getTitleId() {
		return _titleId;
	}

	/**
	 * A new map is built on each call, with the indices boxed to Integer; indices never set read
	 * as 0.
	 */
	public Map<String, Object> getLocationMap() {
		Map<String, Object> locationStringMap = new HashMap<String, Object>();

		locationStringMap.put(CLIPPING_ARTICLE_INDEX, _articleIndex);
		locationStringMap.put(CLIPPING_PAGE_INDEX, _pageIndex);
		locationStringMap.put(CLIPPING_SPREAD_INDEX, _spreadIndex);

		return locationStringMap;
	}

}
