/*
 * Holds one stack-bar entry: its page models, a title, a current thumbnail index and a gap.
 * setPagesModel copies the given pages into the entry's own list, so later changes to the caller's
 * list do not reach it, and a null argument just empties it.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

public class StackBarArticleModel 
{
	private List<StackBarPageModel> _pagesModel;
	/**
	 * Defaults to 0; nothing in this class bounds it to the page list.
	 */
	private int			    _currentIndexThumbnail;
	private String 			_articleTitle;
	private int _gap;
	
	public StackBarArticleModel()
	{
		_pagesModel = new ArrayList<StackBarPageModel>();
		// Title starts empty rather than null.
		_articleTitle = "";
	}
	
	public List<StackBarPageModel> getPagesModel() 
	{
		return _pagesModel;
	}
	
	public void setPagesModel(List<StackBarPageModel> pagesModel) 
	{
		// Cleared first, so a null argument leaves an empty list.
		this._pagesModel.clear();
		if(pagesModel != null)
			this._pagesModel.addAll(pagesModel);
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

	public int getGap() {
		return _gap;
	}

	public void setGap(int gap) {
		this._gap = gap;
	}
	
	
}
