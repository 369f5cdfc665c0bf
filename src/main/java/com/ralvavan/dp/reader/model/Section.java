package com.ralvavan.dp.reader.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Informations of a section
 *
 */
public class Section {

	/**
	 * A LinkedList makes positional get and remove take linear time.
	 */
	List<Integer> _pageIndexesList = new LinkedList<Integer>();

	/**
	 * Get the content of the section
	 * @return
	 */
	public List<Integer> getPageIndexesList() {
		return _pageIndexesList;
	}

	/**
	 * Get the index of page at the right index
	 * @param position
	 * @return
	 */
	public Integer getPageIndexAtPosition(int position) {
		// An out-of-range position throws IndexOutOfBoundsException.
		return _pageIndexesList.get(position);
	}

	/**
	 * Add pages at the end of this section
	 * @param pageIndexesList
	 */
	public void addPageIndexes(List<Integer> pageIndexesList) {
		this._pageIndexesList.addAll(pageIndexesList);
	}

	/**
	 * Add page at this end of this section
	 * @param pageIndex
	 */
	public void addPageIndex(Integer pageIndex) {
		this._pageIndexesList.add(pageIndex);
	}

	/**
	 * Add page at the right index
	 * @param atIndex
	 * @param pageIndex
	 */
	public void addPageIndex(int atIndex, Integer pageIndex) {
		this._pageIndexesList.add(atIndex, pageIndex);
	}

	/**
	 * Remove the list of pages
	 * @param pageIndexesList
	 */
	public void removePageIndexes(List<Integer> pageIndexesList) {
		// Every occurrence of each given value is removed, not just the first.
		this._pageIndexesList.removeAll(pageIndexesList);
	}

	/**
	 * Remove page at this index. If the index doesn't exist, it throws an IndexOutOfBoundsException
	 * @param atIndex
	 */
	public void removePageIndexAtPosition(int atIndex) {
		this._pageIndexesList.remove(atIndex);
	}

	/**
	 * Remove this page. If this page doesn't exist, nothing happen
	 * @param pageIndex
	 */
	public void removePageIndex(Integer pageIndex) {
		// Because the argument is an Integer, this calls remove(Object), which deletes the first
		// equal value, not the element at that position.
		this._pageIndexesList.remove(pageIndex);
	}

}
