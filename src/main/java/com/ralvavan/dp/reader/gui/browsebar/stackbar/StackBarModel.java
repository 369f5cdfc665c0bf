/*
 * Holds an entry's thumbnail paths as strings, plus a title and current thumbnail index.
 * setThumbnailsPath copies into the model's own list, and null empties it.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

public class StackBarModel 
{
	private List<String> 	_thumbnailsPath;
	/**
	 * Defaults to 0 and is not checked against the path list.
	 */
	private int			    _currentIndexThumbnail;
	private String 			_articleTitle;
	
	public StackBarModel()
	{
		_thumbnailsPath = new ArrayList<String>();
		_articleTitle = "";
	}
	
	public List<String> getThumbnailsPath() 
	{
		return _thumbnailsPath;
	}
	
	public void setThumbnailsPath(List<String> thumbnailsPath) 
	{
		// Cleared before the copy, so the previous paths never mix with the new ones.
		this._thumbnailsPath.clear();
		if(thumbnailsPath != null)
			this._thumbnailsPath.addAll(thumbnailsPath);
	}
	
	public String getArticleTitle() 
	{
		return _articleTitle;
	}
	
	public void setArticleTitle(String articleTitle) 
	{
		_articleTitle = articleTitle;
	}
	
	public int getCurrentIndexThumbnail() 
	{
		return _currentIndexThumbnail;
	}
	
	public void setCurrentIndexThumbnail(int index) 
	{
		_currentIndexThumbnail = index;
	}
}
