/*
 * Holds one quick action button description for a bookmark, which the setter stores and the getter
 * returns.
 */
package com.ralvavan.dp.reader.model.gui;

public class BookmarkDescription
{

	private QuickActionButtonDescription	_actionButtonDescription;

	public QuickActionButtonDescription getQuickActionButtonDescription()
	{
		return _actionButtonDescription;
	}

	/**
	 * Writes the same field that getQuickActionButtonDescription reads, despite the differing
	 * method name.
	 */
	public void setActionButtonDescription(QuickActionButtonDescription actionButtonDescription)
	{
		this._actionButtonDescription = actionButtonDescription;
	}

}
