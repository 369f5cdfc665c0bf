/*
 * Holds one device's ordered sequence of pages for a comic and navigates it by page ID. Lookups
 * scan the vector and compare IDs ignoring case. Next and previous step one slot from the position
 * of the matched page, returning null at either end or when the ID is not found.
 */
package com.ralvavan.xml.screen;

import java.util.Vector;

public class AveCinematic {

	private String _comicID;
	private AveDevice _device;
	/**
	 * Insertion order is reading order: addPage appends, setPages replaces the whole vector, and
	 * getPages hands out this same vector.
	 */
	private Vector<AvePage> _pages = new Vector<AvePage> ();

	// Getter
	public String getComicID () {
		return (_comicID);
	}

	public AveDevice getDevice () {
		return (_device);
	}

	public Vector<AvePage> getPages () {
		return (_pages);
	}

	// Setter
	public void setComicID (String comicID) {
		_comicID = comicID;
	}

	public void setDevice (AveDevice device) {
		_device = device;
	}

	public void setPages (Vector<AvePage> pages) {
		_pages = pages;
	}

	// Method
	public void addPage (AvePage page) {
		_pages.add (page);
	}

	/**
	 * The loop does not stop at the first hit, so with duplicate IDs the last matching page is
	 * returned; a null pageID matches nothing, while a stored page whose own ID is null throws.
	 */
	public AvePage getPage (String pageID) {
		AvePage pageResult = null;
		for (AvePage page : _pages) {
			if (page.getPageID ().equalsIgnoreCase (pageID)) {
				pageResult = page;
			}
		}
		return (pageResult);
	}
	
	public AvePage getFirstPage () {
		return (_pages.size () > 0 ? _pages.firstElement () : null);
	}
	
	public AvePage getLastPage () {
		return (_pages.size () > 0 ? _pages.lastElement () : null);
	}
	
	/**
	 * With pages A, B, C, getNextPage("b") finds B at index 1 and returns C; for "C" the index 3
	 * equals the size, so null is returned.
	 */
	public AvePage getNextPage (String pageID) {
		AvePage pageResult = null;
		AvePage pageMarker = getPage (pageID);
		if (pageMarker != null) {
			int pageIndex = _pages.indexOf (pageMarker) + 1;
			if (pageIndex < _pages.size ()) {
				pageResult = _pages.elementAt (pageIndex);
			}
		}
		return (pageResult);
	}

	public AvePage getPreviousPage (String pageID) {
		AvePage pageResult = null;
		AvePage pageMarker = getPage (pageID);
		if (pageMarker != null) {
			int pageIndex = _pages.indexOf (pageMarker) - 1;
			if (pageIndex >= 0) {
				pageResult = _pages.elementAt (pageIndex);
			}
		}
		return (pageResult);
	}
}
