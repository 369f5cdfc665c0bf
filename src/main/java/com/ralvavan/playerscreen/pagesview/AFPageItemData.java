package com.ralvavan.playerscreen.pagesview;

/**
 * The class {@link AFPageItemData} is a sample of information's container
 * linked to a {@link AFPageItem}
 * 
 * 
 */
public class AFPageItemData {

	/**
	 * Immutable after construction; the url is used both as the load path and as the tag matched
	 * by the loader.
	 */
	private String _pageID, _url, _title;

	public AFPageItemData(String pageID, String url, String title) {
		_pageID = pageID;
		_url = url;
		_title = title;
	}

	public String getPageID() {
		return _pageID;
	}

	public String getUrl() {
		return _url;
	}

	
	public String getTitle() {
		return _title;
	}

}
