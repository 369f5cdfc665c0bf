/*
 * Collects the parameters of a paged issue listing for one title and turns them into a map of
 * request keys through toHashMap. That method converts the filter enum into its short code and the
 * sort flag into "ASC" or "DESC".
 */
package com.ralvavan.dp.connection.model;

import java.util.HashMap;

public class TitleQuery {

	public enum TitleQueryIssueFilter {
		TitleQueryIssueFilterNone, 
		TitleQueryIssueFilterPurchased, 
		TitleQueryIssueFilterNonPurchased, 
		TitleQueryIssueFilterNotInLibrary, 
		TitleQueryIssueFilterInLibrary
	};

	private String _titleId;
	private TitleQueryIssueFilter _issueFilter;
	private int _limit;
	private boolean _asc;
	private int _startIndex;

	/**
	 * Maps each filter to its request code; a null filter makes the switch throw
	 * NullPointerException.
	 */
	private String filterIdForFilter(TitleQueryIssueFilter filter) {
		String name = "";
		switch (filter) {
		case TitleQueryIssueFilterNone:
			name = "ALL";
			break;
		case TitleQueryIssueFilterPurchased:
			name = "ACQ";
			break;
		case TitleQueryIssueFilterNonPurchased:
			name = "NACQ";
			break;
		case TitleQueryIssueFilterInLibrary:
			name = "INLIB";
			break;
		case TitleQueryIssueFilterNotInLibrary:
			name = "NOTINLIB";
			break;
		}

		return name;
	}

	/**
	 * setIssueFilter must be called first, because _issueFilter starts null. Values never set go
	 * out as start 0, limit 0 and order "DESC", and _titleId may be null.
	 */
	public HashMap<String, Object> toHashMap() {
		HashMap<String, Object> dict = new HashMap<>();

		dict.put("titleIdentifier", _titleId);
		dict.put("filter", filterIdForFilter(_issueFilter));
		dict.put("order", _asc ? "ASC" : "DESC");
		dict.put("start", _startIndex);
		dict.put("limit", _limit);

		return dict;
	}

	public void setTitleId(String titleId) {
		_titleId = titleId;
	}

	public String getTitleId() {
		return _titleId;
	}

	public void setIssueFilter(TitleQueryIssueFilter filter) {
		_issueFilter = filter;
	}

	public TitleQueryIssueFilter getIssueFilter() {
		return _issueFilter;
	}

	public void setLimit(int limit) {
		_limit = limit;
	}

	public int getLimit() {
		return _limit;
	}

	public void setAsc(boolean asc) {
		_asc = asc;
	}

	public void setStartIndex(int startIndex) {
		_startIndex = startIndex;
	}

	public int getStartIndex() {
		return _startIndex;
	}
}
