/*
 * Extends BookmarkItem with a free-text body and a date, stored in the "BookmarkNote" table. The
 * date defaults to the moment the object is constructed, and ORMLite overwrites it with the stored
 * value when it loads a row. The text is set only by the full constructor or setText.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="BookmarkNote")
public class BookmarkNote extends BookmarkItem {

	public static final String DATE = "date";
	public static final String TEXT = "text";

	@DatabaseField(columnName=DATE)
	protected Date _date = new Date();

	@DatabaseField(columnName=TEXT)
	protected String _text;

	public BookmarkNote() {
	}

	public BookmarkNote(BookmarkIssue bookmarkIssue,int articleId, int pageId, String articleName, String pageName, String title, String text) {
		super(bookmarkIssue, articleId, pageId, articleName, pageName, title);
		_text = text;
	}

	public Date getDate() {
		return _date;
	}

	public void setText(String text) {
		_text = text;
	}
	public String getText() {
		return _text;
	}
}
