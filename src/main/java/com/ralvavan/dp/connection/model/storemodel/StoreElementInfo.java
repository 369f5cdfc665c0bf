package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.view.StoreModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common fields of a store element, parsed from a map of string keys.
 */
public abstract class StoreElementInfo implements Serializable
{

	private static final long serialVersionUID = 1L;

	public static enum StoreElementType
	{
		UNKNOWN, STORE_MODEL, CATEGORY, FEATURED_ITEM, HTML_WEB, VIDEO, VIEW, ISSUE, TITLE, SUBSCRIPTION
	}

	public static enum StoreElementTarget
	{
		_self, _blank
	}

	public static enum StoreElementRender
	{
		List, Grid, Card, Banner, Pager, Native, Container
	}

	private static String LOG_TAG = "StoreElementInfo";

	protected String _id;

	protected int _height;

	protected boolean _hasBackgroundColor;
	
	protected String _backgroundColor;
	
	protected HashMap<String, Object> _extraFields;

	protected String _extraFieldsString;
	
	protected boolean _hidden;
	
	protected boolean _sticky;

	protected StoreElementType _type;

	protected String _reference;

	protected List<String> _references;

	protected String _referencesString;
	
	protected StoreElementTarget _target;

	protected List<String> _images;

	protected String _imagesString;

	protected Content _content;

	protected StoreElementRender _render;

	private int _order;

	protected StoreElementInfo()
	{
		_id = "";
		_height = 0;
	}

	/**
	 * With a null map, every field stays null, false or 0, and _content stays null.
	 */
	protected StoreElementInfo(Context context, Map<String, Object> map)
	{
		String defaultBackgroundColor = null;
		if (map != null)
		{
			_id = CollectionsUtils.optStringFromMap(map, "id", "");

			_hasBackgroundColor = CollectionsUtils.optBooleanFromMap(map, "hasBackgroundColor", false);
			// The colour is read only when "hasBackgroundColor" is true; otherwise it stays null.
			_backgroundColor = _hasBackgroundColor ? getValidBackgroundColor(CollectionsUtils.optStringFromMap(map, "backgroundColor", defaultBackgroundColor))
					: defaultBackgroundColor;

			// Height is parsed in dips and stored in pixels.
			_height = Pixels.convertDipsToPixels(StoreModelUtils.parseHeights(context, map));

			if (_height == 0)
				Log.d("Debug", "Warning StoreElementInfo: Store element height is 0");

			_extraFields = CollectionsUtils.optHashMapFromMap(map, "extraFields", new HashMap<String, Object>());
			// "extraFields" is read both as a map and as its raw string form; the same dual read
			// is done for references and images.
			_extraFieldsString = CollectionsUtils.optStringFromMap(map, "extraFields", "");

			_hidden = CollectionsUtils.optBooleanFromMap(map, "hidden", false);
			
			_sticky = CollectionsUtils.optBooleanFromMap(map, "sticky", false);

			// A type string that is not a StoreElementType name (a newer server's) gives UNKNOWN;
			// an unknown target or render likewise gives its default below.
			try
			{
				_type = StoreElementType.valueOf(CollectionsUtils.optStringFromMap(map, "type", "UNKNOWN"));
			}
			catch (IllegalArgumentException e)
			{
				_type = StoreElementType.UNKNOWN;
			}

			_reference = CollectionsUtils.optStringFromMap(map, "reference", "");

			_references = CollectionsUtils.optStringListFromMap(map, "references", new ArrayList<String>());
			_referencesString = CollectionsUtils.optStringFromMap(map, "references", "");

			try
			{
				_target = StoreElementTarget.valueOf(CollectionsUtils.optStringFromMap(map, "target", "_self"));
			}
			catch (IllegalArgumentException e)
			{
				_target = StoreElementTarget._self;
			}

			_images = CollectionsUtils.optStringListFromMap(map, "images", new ArrayList<String>());
			_imagesString = CollectionsUtils.optStringFromMap(map, "images", "");

			// _content is always created, so a missing or empty "content" map gives width and
			// height of 0.
			_content = new Content();
			Map<String, Object> content = CollectionsUtils.optHashMapFromMap(map, "content", new HashMap<String, Object>());

			if (!content.isEmpty())
			{

				_content.setWidth(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(content, "width", 0)));
				_content.setHeight(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(content, "height", 0)));

			}

			// Render defaults to Banner; subclasses may overwrite it after this constructor
			// returns.
			try
			{
				_render = StoreElementRender.valueOf(CollectionsUtils.optStringFromMap(map, "render", "Banner"));
			}
			catch (IllegalArgumentException e)
			{
				_render = StoreElementRender.Banner;
			}
		}
	}
	
	/**
	 * Adds a '#' prefix and falls back to "#FFFFFF" if Color.parseColor rejects the value; null or
	 * "" is returned unchanged. Example: "FF0000" becomes "#FF0000".
	 */
	private String getValidBackgroundColor(String color)
	{
		String colorTemp = color;
		
		if(!TextUtils.isEmpty(colorTemp))
		{
			// Add color prefix
			if(colorTemp.charAt(0) != '#')
			{
				colorTemp = "#" + colorTemp;
			}
			
			// Check provided color
			try
			{
				Color.parseColor(colorTemp);
			}
			catch(IllegalArgumentException e)
			{
				colorTemp = "#FFFFFF";
			}
		}
		
		return colorTemp;
	}

	/**
	 * Gets the id.
	 * 
	 * @return The id.
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            The id.
	 */
	public void setId(String id)
	{
		this._id = id;
	}

	/**
	 * Gets the height.
	 * 
	 * @return The height.
	 */
	public int getHeight()
	{
		return _height;
	}

	/**
	 * Sets the height.
	 * 
	 * @param height
	 *            The height.
	 */
	public void setHeight(int height)
	{
		this._height = height;
	}

	/**
	 * Gets the background color of this element
	 * 
	 * @return the background color
	 */
	public String getBackgroundColor()
	{
		return _backgroundColor;
	}

	/**
	 * Sets the background color of this element
	 * 
	 * @param backgroundColor
	 *            String background color (#XXXXXX)
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this._backgroundColor = backgroundColor;
	}

	/**
	 * Gets an extra fields associated to this element.
	 * 
	 * @return extra fields associated to this element.
	 */
	public HashMap<String, Object> getExtraFields()
	{
		return _extraFields;
	}

	/**
	 * Sets an extra field associated to this element.
	 * 
	 * @param extraFields
	 *            mapping extra fields associated to this element.
	 */
	public void setExtraFields(HashMap<String, Object> extraFields)
	{
		this._extraFields = extraFields;
	}
	
	/**
	 * Gets the sticky state of the element.
	 * 
	 * @return true if this element is sticky.
	 */
	public boolean isSticky()
	{
		return _sticky;
	}

	/**
	 * Sets the sticky state of the element.
	 * 
	 * @param sticky
	 *            true if this element is sticky.
	 */
	public void setIsSticky(boolean sticky)
	{
		this._sticky = sticky;
	}

	/**
	 * Gets the hiddden state of the element.
	 * 
	 * @return true if this element is hidden.
	 */
	public boolean isHidden()
	{
		return _hidden;
	}

	/**
	 * Sets the hidden state of the element.
	 * 
	 * @param hidden
	 *            true if this element is hidden.
	 */
	public void setHidden(boolean hidden)
	{
		this._hidden = hidden;
	}

	/**
	 * Gets the hasBackgroundColor state of the element.
	 * 
	 * @return true if this element has a custom background
	 */
	public boolean hasBackgroundColor()
	{
		return _hasBackgroundColor;
	}

	/**
	 * Sets the hasBackgroundColor state of the element.
	 * 
	 * @param hasBackgroundColor
	 *            true if this element has a custom background
	 */
	public void setHasBackgroundColor(boolean hasBackgroundColor)
	{
		this._hasBackgroundColor = hasBackgroundColor;
	}

	/**
	 * Sets sticky property of the element.
	 * 
	 * @param sticky
	 *            the sticky to set
	 */
	public void setSticky(boolean sticky)
	{
		this._sticky = sticky;
	}

	/**
	 * @return the order
	 */
	public int getOrder()
	{
		return _order;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(int order)
	{
		this._order = order;
	}

	public Content getContent()
	{
		return _content;
	}

	public void setContent(Content content)
	{
		this._content = content;
	}

	public StoreElementType getType()
	{
		return _type;
	}

	public void setType(StoreElementType type)
	{
		this._type = type;
	}

	public String getReference()
	{
		return _reference;
	}

	public void setReference(String reference)
	{
		this._reference = reference;
	}
	
	public String getReferencesString()
	{
		return _referencesString;
	}

	public void setReferencesString(String referencesString)
	{
		this._referencesString = referencesString;
	}

	public List<String> getReferences()
	{
		return _references;
	}

	public void setReferences(List<String> references)
	{
		this._references = references;
	}

	public StoreElementTarget getTarget()
	{
		return _target;
	}

	public void setTarget(StoreElementTarget target)
	{
		this._target = target;
	}

	public List<String> getImages()
	{
		return _images;
	}

	public void setImages(List<String> images)
	{
		this._images = images;
	}

	public StoreElementRender getRender()
	{
		return _render;
	}

	public void setRender(StoreElementRender render)
	{
		this._render = render;
	}
	
	
	public String getImagesString()
	{
		return _imagesString;
	}

	public void setImagesString(String imagesString)
	{
		this._imagesString = imagesString;
	}
	
	public String getExtraFieldsString()
	{
		return _extraFieldsString;
	}

	public void setExtraFieldsString(String extraFieldsString)
	{
		this._extraFieldsString = extraFieldsString;
	}

	public static class Content implements Serializable
	{
		private int _width;

		private int _height;

		public Content()
		{
			_width = 0;
			_height = 0;
		}

		public Content(int width, int height)
		{
			super();
			this._width = width;
			this._height = height;
		}

		public int getWidth()
		{
			return _width;
		}

		public void setWidth(int width)
		{
			this._width = width;
		}

		public int getHeight()
		{
			return _height;
		}

		public void setHeight(int height)
		{
			this._height = height;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(LOG_TAG);
		builder.append(" - id:");
		builder.append(_id);
		builder.append(" height:");
		builder.append(_height);
		builder.append(" type:");
		builder.append(_type);
		builder.append(" metadata size:");
		builder.append(_extraFields == null ? "null" : _extraFields.size());
		builder.append("}");
		return builder.toString();
	}
}
