/*
 * Describes a page without its scenes: id, display name, file name, size and background colour,
 * all plain settable fields. AFAveSceneShot.getCamCoord reads the page dimensions from it, so
 * pageSize must be set before camera coordinates are requested.
 */
package com.ralvavan.xml.zave;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

public class AFAvePageReference
{
	public String	pageId, pageName, fileName;;
	public Size		pageSize;
	
	/**
	 * White by default; the array itself is stored and returned, not copied.
	 */
	private float[]		_backgroundColor = { 1.0f, 1.0f, 1.0f };


	/****************************************************************************************************************************************
	 * Init
	 ****************************************************************************************************************************************/
	public AFAvePageReference(String _pageId, String _pageName, String _fileName, Size _pageSize)
	{
		pageId = _pageId;
		pageName = _pageName;
		fileName = _fileName;
		pageSize = _pageSize;
	}
	
	
	
	public String getPageId()
	{
		return pageId;
	}
	
	public void setPagheId(String id)
	{
		pageId = id;
	}
	
	public String getPageName()
	{
		return pageName;
	}

	public void setPageName(String name)
	{
		pageName = name;
	}
	
	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String name)
	{
		fileName = name;
	}
	
	public Size getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(Size size)
	{
		pageSize = size;
	}
	
	public float[] getBackgroundColor()
	{
		return _backgroundColor;
	}
	
	public void setBackgroundColor(float[] backgroungColor)
	{
		_backgroundColor = backgroungColor;
	}
	
	public void setBackgroundColor(String backgroungColor)
	{
		// The hex string is turned into float components by the renderer's helper.
		_backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(backgroungColor);
	}
	
	
	/****************************************************************************************************************************************
	 * Description
	 ****************************************************************************************************************************************/
	public String toString()
	{
		// Needs a non-null pageSize, or this throws NullPointerException.
		return ("Page id=" + pageId + " name=" + pageName + " fileName=" + fileName + " size=" + pageSize.toString());
	}
}
