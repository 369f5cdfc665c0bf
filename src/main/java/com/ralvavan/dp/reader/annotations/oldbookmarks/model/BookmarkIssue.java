/*
 * Maps one issue row, keyed by a caller-supplied string id. Through ORMLite foreign collections it
 * exposes the Bookmark and BookmarkNote rows whose IssueId column refers to it. Both collections
 * are eager, so ORMLite fills them when an issue is read from the database. On an instance built
 * with a constructor they stay null, and the has-checks allow for that.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="BookmarkIssue")
public class BookmarkIssue {
	public static final String BOOKMARKNOTES_FIELD_NAME = "bookmarkNotes";
	public static final String BOOKMARKS_FIELD_NAME = "bookmarks";
	public static final String ID_FIELD_NAME = "IssueId";
	
    /**
     * With id=true and no generation, the string passed to the constructor is the primary key, so
     * callers must choose a value that is unique per issue.
     */
    @DatabaseField(id=true, columnName= ID_FIELD_NAME)
    private String _issueId;

    @ForeignCollectionField(eager=true, columnName = BOOKMARKS_FIELD_NAME)
    private ForeignCollection<Bookmark> _bookmarks;

    @ForeignCollectionField(eager=true, columnName = BOOKMARKNOTES_FIELD_NAME)
    private ForeignCollection<BookmarkNote> _bookmarkNotes;


    public BookmarkIssue() {}

    public BookmarkIssue(String issueId) {
        _issueId = issueId;
    }

    public ForeignCollection<Bookmark> getBookmarks() {
        return _bookmarks;
    }

    public ForeignCollection<BookmarkNote> getBookmarkNotes() {
        return _bookmarkNotes;
    }

    /**
     * Returns false both when the collection was never loaded (null) and when it loaded with no
     * rows; hasBookmarkNotes follows the same rule.
     */
    public boolean hasBookmarks(){
        return _bookmarks != null && _bookmarks.size()>0;
    }

    public void add(Bookmark bookmark) {
    }

    public boolean hasBookmarkNotes(){
        return _bookmarkNotes != null && _bookmarkNotes.size()>0;
    }

    public String getId(){
        return _issueId;
    }

}
