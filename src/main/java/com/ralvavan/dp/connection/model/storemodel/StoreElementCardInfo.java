/*
 * Store element that adds a label, read from the label key with an empty default; with a null map
 * the label stays null.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class StoreElementCardInfo extends StoreElementInfo
{
	private String _label;

	public StoreElementCardInfo(Context context, Map<String, Object> map)
	{
		super(context, map);
		if (map != null)
		{
			_label = CollectionsUtils.optStringFromMap(map, "label", "");
		}
	}

	public String getLabel()
	{
		return _label;
	}

	public void setLabel(String label)
	{
		this._label = label;
	}

}
