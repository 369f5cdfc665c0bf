/*
 * Store element for grid display that adds autofill, a minimum element count, a see-all flag and a
 * label, each read from the map with a default.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class StoreElementGridInfo extends StoreElementInfo
{

	private boolean _autofill;

	private int _minNumberOfElements;

	private boolean _hasSeeAllButton;

	private String _label;

	public StoreElementGridInfo(Context context, Map<String, Object> map)
	{
		super(context, map);

		// A null map leaves false, 0, false and null, unlike the defaults for absent keys: false,
		// 10, true and an empty string.
		if (map != null)
		{
			_autofill = CollectionsUtils.optBooleanFromMap(map, "autofill", false);
			_minNumberOfElements = CollectionsUtils.optIntFromMap(map, "minNumberOfElements", 10);
			_hasSeeAllButton = CollectionsUtils.optBooleanFromMap(map, "hasSeeAllButton", true);
			_label = CollectionsUtils.optStringFromMap(map, "label", "");
		}
	}

	public boolean hasSeeAllButton()
	{
		return _hasSeeAllButton;
	}

	public void setHasSeeAllButton(boolean hasSeeAllButton)
	{
		this._hasSeeAllButton = hasSeeAllButton;
	}

	public int getMinNumberOfElements()
	{
		return _minNumberOfElements;
	}

	public void setMinNumberOfElements(int minNumberOfElements)
	{
		this._minNumberOfElements = minNumberOfElements;
	}

	public boolean isAutofill()
	{
		return _autofill;
	}

	public void setAutofill(boolean autofill)
	{
		this._autofill = autofill;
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
