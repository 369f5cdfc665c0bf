/*
 * Store element for list display that adds see-all and limit flags, a limit count and a label,
 * each read from the map with a default.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class StoreElementListInfo extends StoreElementInfo
{
	private boolean _hasSeeAllButton;

	private boolean _hasLimit;

	private int _limit;

	private String _label;

	public StoreElementListInfo(Context context, Map<String, Object> map)
	{
		super(context, map);

		// A null map leaves both flags false, the limit 0 and the label null.
		if (map != null)
		{
			_hasSeeAllButton = CollectionsUtils.optBooleanFromMap(map, "hasSeeAllButton", true);
			// With neither key present, hasLimit comes out true while limit is 0.
			_hasLimit = CollectionsUtils.optBooleanFromMap(map, "hasLimit", true);
			_limit = CollectionsUtils.optIntFromMap(map, "limit", 0);
			_label = CollectionsUtils.optStringFromMap(map, "label", "");
		}
	}

	public boolean hasLimit()
	{
		return _hasLimit;
	}

	public void setHasLimit(boolean hasLimit)
	{
		this._hasLimit = hasLimit;
	}

	public int getLimit()
	{
		return _limit;
	}

	public void setLimit(int limit)
	{
		this._limit = limit;
	}

	public boolean hasSeeAllButton()
	{
		return _hasSeeAllButton;
	}

	public void setHasSeeAllButton(boolean hasSeeAllButton)
	{
		this._hasSeeAllButton = hasSeeAllButton;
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
