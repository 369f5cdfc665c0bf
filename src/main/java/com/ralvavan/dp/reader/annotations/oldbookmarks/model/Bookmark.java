/*
 * Stores plain bookmarks in the "Bookmark" table through ORMLite. Every column and the issue link
 * come from BookmarkItem, and this class adds no fields of its own.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="Bookmark")
public class Bookmark extends BookmarkItem {

	public Bookmark() {
    }

	public Bookmark(BookmarkIssue issue, int articleId, int pageId,
			String articleTechnicalName, String pageTechnicalName, String title) {
		super(issue, articleId, pageId, articleTechnicalName, pageTechnicalName, title);
	}
}
