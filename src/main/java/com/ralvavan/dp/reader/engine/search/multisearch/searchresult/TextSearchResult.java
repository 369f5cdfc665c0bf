/*
 * Represents a full-text match and stores article, layout, spread, page and PDF-index data, a
 * preview path, page name and snippet on top of the page fields. processSearchResult validates the
 * page fields through the superclass, then parses the numeric ids as ints and copies the strings.
 * getInformations exports these text fields. equals and hashCode identify a result by article id
 * and issue id, and compareTo orders results by article id, then page name.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass of PageSearchResult. Define the notion of Text in Ralvavan.
 * 
 */
public class TextSearchResult extends PageSearchResult implements
		Comparable<TextSearchResult> {

	public static final String TEXT_ARTICLE_ID = "ralvavan.Text_ArticleId_SearchResult";
	public static final String TEXT_LAYOUT_CODE = "ralvavan.Text_LayoutCode_SearchResult";
	public static final String TEXT_SPREAD_ID = "ralvavan.Text_SpreadId_SearchResult";
	public static final String TEXT_PAGE_ID = "ralvavan.Text_PageId_SearchResult";
	public static final String TEXT_PREVIEW_PATH = "ralvavan.Text_PreviewPath_SearchResult";
	public static final String TEXT_PAGE_NAME = "ralvavan.Text_PageName_SearchResult";
	public static final String TEXT_INDEX_IN_PDF = "ralvavan.Text_IndexInPdf_SearchResult";
	public static final String TEXT_SNIPPET = "ralvavan.Text_Snippet_SearchResult";

	/**
	 * The int fields default to 0 when their keys are absent or empty, so 0 also means never set.
	 */
	private int _articleId;
	private String _layoutCode;
	private int _spreadId;
	private int _pageId;
	private String _previewPath;
	private String _pageName;
	private int _indexInPdf;
	private String _snippet;

	public TextSearchResult(Context context) {
		super(context);
	}

	@Override
	public void processSearchResult(Map<String, String> value) throws Exception {

		// Throws before any text field is parsed when path, issue id or searched text is missing
		// or empty.
		super.processSearchResult(value);

		String articleId = value.get(TEXT_ARTICLE_ID);
		String layoutCode = value.get(TEXT_LAYOUT_CODE);
		String spreadId = value.get(TEXT_SPREAD_ID);
		String pageId = value.get(TEXT_PAGE_ID);
		String previewPath = value.get(TEXT_PREVIEW_PATH);
		String pageName = value.get(TEXT_PAGE_NAME);
		String indexInPdf = value.get(TEXT_INDEX_IN_PDF);
		String snippet = value.get(TEXT_SNIPPET);

		if (!TextUtils.isEmpty(articleId)) {
			// Integer.parseInt throws NumberFormatException on non-decimal text; fields assigned
			// earlier in this method keep their new values.
			_articleId = Integer.parseInt(articleId);
		}
		if (!TextUtils.isEmpty(layoutCode)) {
			_layoutCode = layoutCode;
		}
		if (!TextUtils.isEmpty(spreadId)) {
			_spreadId = Integer.parseInt(spreadId);
		}
		if (!TextUtils.isEmpty(pageId)) {
			_pageId = Integer.parseInt(pageId);
		}
		if (!TextUtils.isEmpty(previewPath)) {
			_previewPath = previewPath;
		}
		if (!TextUtils.isEmpty(pageName)) {
			_pageName = pageName;
		}
		if (!TextUtils.isEmpty(indexInPdf)) {
			_indexInPdf = Integer.parseInt(indexInPdf);
		}
		if (!TextUtils.isEmpty(snippet)) {
			_snippet = snippet;
		}
	}

	@Override
	public Map<String, String> getInformations() {
		Map<String, String> value = new HashMap<String, String>();
		// Only text-specific keys are exported, without the page path, issue id or searched text.
		// Each int field is written as a decimal string even when it is still 0.
		value.put(TEXT_ARTICLE_ID, Integer.toString(_articleId));
		value.put(TEXT_LAYOUT_CODE, _layoutCode);
		value.put(TEXT_SPREAD_ID, Integer.toString(_spreadId));
		value.put(TEXT_PAGE_ID, Integer.toString(_pageId));
		value.put(TEXT_PREVIEW_PATH, _previewPath);
		value.put(TEXT_PAGE_NAME, _pageName);
		value.put(TEXT_INDEX_IN_PDF, Integer.toString(_indexInPdf));
		value.put(TEXT_SNIPPET, _snippet);
		return value;
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null && object instanceof TextSearchResult) {
			// Two results are equal when article id and issue id match, whatever their pages,
			// paths or snippets.
			if (this._articleId == ((TextSearchResult) object)
					.getArticleIndex()
					&& this._issueId.equals(((TextSearchResult) object)
							.getIssueId())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal results hash alike. Example: article id 3
		// and issue id "A" (hash 65) give 31 * 3 + 65 = 158.
		return 31 * _articleId + (_issueId == null ? 0 : _issueId.hashCode());
	}

	@Override
	public int compareTo(TextSearchResult another) {
		// Article id comes first. For example, article 2 sorts before article 5 whatever the page
		// names, and only equal article ids fall through to the page-name comparison.
		int result = Integer.compare(this.getArticleIndex(), another.getArticleIndex());
		if (result == 0) {
			// Page names compare as Strings, lexicographically by character; for example, "10"
			// sorts before "9".
			result = this.getPageName().compareTo(another.getPageName());
		}
		return result;
	}

	@Override
	public String toString() {
		// Debug summary of the page fields plus preview, page name, PDF index and snippet; the
		// article, layout, spread and page ids are not printed.
		StringBuilder builder = new StringBuilder();
		builder.append("\nISSUE:");
		builder.append(_issueId);
		builder.append("\nSEARCHED-TEXT:");
		builder.append(_searchedText);
		builder.append("\nPATH:");
		builder.append(_path);
		builder.append("\nPREVIEW:");
		builder.append(_previewPath);
		builder.append("\nPAGE-NAME:");
		builder.append(_pageName);
		builder.append("\nINDEX-IN-PDF:");
		builder.append(_indexInPdf);
		builder.append("\nSNIPPET:");
		builder.append(_snippet);

		return builder.toString();
	}

	/**
	 * Returns _articleId, the same value parsed from TEXT_ARTICLE_ID and used by equals, hashCode
	 * and compareTo.
	 */
	public int getArticleIndex() {
		return _articleId;
	}

	public void setArticleIndex(int articleIndex) {
		this._articleId = articleIndex;
	}

	public String getLayout() {
		return _layoutCode;
	}

	public void setLayout(String layout) {
		this._layoutCode = layout;
	}

	public int getPageIndex() {
		return _pageId;
	}

	public void setPageIndex(int pageIndex) {
		this._pageId = pageIndex;
	}

	public int getSpreadIndex() {
		return _spreadId;
	}

	public void setSpreadIndex(int spreadIndex) {
		this._spreadId = spreadIndex;
	}

	public String getPreviewPath() {
		return _previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this._previewPath = previewPath;
	}

	public String getPageName() {
		return _pageName;
	}

	public void setPageName(String pageName) {
		this._pageName = pageName;
	}

	public int getPdfPageIndex() {
		return _indexInPdf;
	}

	public void setPdfPageIndex(int pdfPageIndex) {
		this._indexInPdf = pdfPageIndex;
	}

	public String getSnippet() {
		return _snippet;
	}

	public void setSnippet(String snippet) {
		this._snippet = snippet;
	}
}
