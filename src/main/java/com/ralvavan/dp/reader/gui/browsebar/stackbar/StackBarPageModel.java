/*
 * Describes one thumbnail: its Page, preview path, article and page indices, and gap. Indices
 * start at -1 and the path starts empty until set; StackBar fills all of them from the page right
 * after construction.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import com.ralvavan.dp.reader.model.Page;

public class StackBarPageModel 
{
	private String _thumbnailPath;
	private int _pageIndex, _articleIndex, _gap;
	private Page _page;
	
	public StackBarPageModel(Page page) {
		_thumbnailPath = "";
		// -1 marks an index not yet set.
		_pageIndex = -1;
		_articleIndex = -1;
		this._page = page;
	}
	
	public String getThumbnailPath() {
		return _thumbnailPath;
	}
	
	public void setThumbnailPath(String thumbnailPath) {
		this._thumbnailPath = thumbnailPath;
	}
	
	public int getPageIndex() {
		return _pageIndex;
	}
	
	public void setPageIndex(int index) {
		_pageIndex = index;
	}
	
	public int getArticleIndex() {
		return _articleIndex;
	}

	public void setArticleIndex(int index) {
		_articleIndex = index;
	}

	public int getGap() {
		return _gap;
	}

	public void setGap(int gap) {
		this._gap = gap;
	}

	public Page getPage() {
		return _page;
	}

	public void setPage(Page page) {
		// Replaces the page without changing the path or indices taken from the previous one.
		this._page = page;
	}
	
	
}
