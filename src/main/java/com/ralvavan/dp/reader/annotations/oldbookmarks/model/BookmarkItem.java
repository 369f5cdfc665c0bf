/*
 * Holds the columns shared by bookmarks and notes: a generated key, article and page numbers,
 * their technical names, a title and a foreign link to the owning BookmarkIssue. Subclasses add
 * their own table and extra columns on top. Equality and ordering look only at the article id and
 * page id. Two items on the same page therefore compare as equal whatever their title, names,
 * issue or subclass.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

public abstract class BookmarkItem implements Comparable<BookmarkItem> {
	public static final String ID_BOOKMARK = "bookmarkId";
    public static final String ID_PAGEID = "pageId";
    public static final String ID_ARTICLEID = "articleId";
    /**
     * Uses the same column name as BookmarkIssue's id column, which this foreign column points at.
     */
    public static final String ID_BOOKMARKISSUE = "IssueId";
    public static final String TITLE = "title";
    public static final String ID_ARTICLENAME = "articleName";
    public static final String ID_PAGENAME = "pageName";

	/**
	 * Null until ORMLite inserts the row and fills in the generated key.
	 */
	@DatabaseField(columnName=ID_BOOKMARK, generatedId=true)
	protected Long _bookmarkId;
	
    @DatabaseField(columnName=ID_ARTICLEID, index=true)
    protected Integer _articleId = 0;

    @DatabaseField(columnName=ID_PAGEID, index=true)
    protected Integer _pageId = 0;
    
    @DatabaseField(columnName=ID_ARTICLENAME, index=true)
    private String _articleName = "";

    @DatabaseField(columnName=ID_PAGENAME, index=true)
    private String _pageName = "";

    @DatabaseField(columnName=TITLE)
    protected String _title = "";

    /**
     * foreignAutoRefresh makes ORMLite load the whole issue when an item is read, not only its id.
     */
    @DatabaseField(columnName=ID_BOOKMARKISSUE, foreign=true, foreignAutoRefresh=true)
    protected BookmarkIssue _bookmarkIssue;
    
    protected String idx_position;

    public BookmarkItem() {
    }

    public BookmarkItem(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName, String pageName, String title) {
        _articleId = articleId;
        _pageId = pageId;
        setArticleName(articleName);
        setPageName(pageName);
        _title = title;
        _bookmarkIssue = bookmarkIssue;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public Long getBookmarkId() {
    	return _bookmarkId;
    }
    public int getPageId() {
        return _pageId;
    }

    public int getArticleId() {
        return _articleId;
    }

    public String getTitle() {
        return _title;
    }
    public BookmarkIssue getBookmarkIssue() {
    	return _bookmarkIssue;
    }

    @Override
    public boolean equals(Object o) {
    	// A Bookmark and a BookmarkNote can be equal to each other when they share article and
    	// page ids, because only BookmarkItem is checked.
    	if (o != null && o instanceof BookmarkItem) {
    		BookmarkItem bk = (BookmarkItem) o;
            return (Objects.equals(_articleId, bk._articleId) && Objects.equals(_pageId, bk._pageId));
    	}
        return false;
    }

    @Override
    public int compareTo(BookmarkItem another) {
        // Sorts by article id first, then by page id within one article. For example, (article 2,
        // page 5) sorts before (article 3, page 1), which sorts before (article 3, page 4). Both
        // ids are unboxed Integers, so a null id throws NullPointerException.
        return Objects.equals(_articleId, another._articleId) ? _pageId.compareTo(another._pageId) : _articleId.compareTo(another._articleId);
    }

    public String getPageName() {
        return _pageName;
    }

    public void setPageName(String pageName) {
        this._pageName = pageName;
    }

    public String getArticleName() {
        return _articleName;
    }

    public void setArticleName(String articleName) {
        this._articleName = articleName;
    }
}
