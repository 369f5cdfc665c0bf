/*
 * Holds one product entry for the Amazon SDK tester file, with its type chosen as CONSUMABLE or
 * ENTITLED from InAppManager.INAPP_IS_CONSUMABLE. AmazonSDKTester builds one item per new SKU and
 * stores its toJsonObject result under the SKU key.
 */
package com.ralvavan.store.inapp.amazon;

import com.ralvavan.store.inapp.InAppManager;
import com.google.gson.JsonObject;

@SuppressWarnings("unused")
public class AmazonTesterItem
{
	private String	_id				= null;
    private float	_price			= 0f;
	private String	_title			= null;
	private String	_description	= null;
	private String _type = null;
    private String	_smallIconUrl	= "http://www.fake.url/";

	private final static String ITEM_TYPE_ENTITLED = "ENTITLED";
	private final static String ITEM_TYPE_CONSUMABLE = "CONSUMABLE";

	public AmazonTesterItem(String id, float price, String title, String desc)
	{
		// The flag is read only here, so later flag changes leave existing items alone. setType
		// can still override the type.
		_type = (InAppManager.INAPP_IS_CONSUMABLE) ? ITEM_TYPE_CONSUMABLE : ITEM_TYPE_ENTITLED;
		_id = id;
		_price = price;
		_title = title;
		_description = desc;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		this._id = id;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		this._type = type;
	}

	public float getPrice()
	{
		return _price;
	}

	public void setPrice(float price)
    {
        this._price = price;
    }

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		this._title = title;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		this._description = description;
	}

	public String getSmallIconUrl()
	{
		return _smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl)
	{
		this._smallIconUrl = smallIconUrl;
	}

	/**
	 * _id is not written, because AmazonSDKTester uses the SKU as the enclosing key. Example: an
	 * item for "gold" gives {"itemType":"ENTITLED","price":5.0,"title":"Product gold",...}.
	 */
	public JsonObject toJsonObject()
    {
        JsonObject result = new JsonObject();
        result.addProperty("itemType", _type);
        result.addProperty("price", _price);
        result.addProperty("title", _title);
        result.addProperty("description", _description);
        result.addProperty("smallIconUrl", _smallIconUrl);
        return result;
    }
}
