/*
 * Keeps one shared SQLite full-text index that merges the per-issue search indexes of a
 * publication, and answers kiosk-wide and per-issue searches over it. The single instance comes
 * from getInstance, and openDatabase and closeDatabase must be called in pairs around any use,
 * because every query method reads _database directly. Issues are recorded in the Indexed table
 * and pages in Page. Each indexed text is a Text row plus a TextContent full-text row with the
 * same rowid, and every search query joins the two on that rowid. Issues arrive either as a bulk
 * copy from an attached issue database or page by page through the centralize methods.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * A database to centralized the indexed information of a whole publication
 */
public class CentralizedIndexDB
{
    /**
     * Opens or creates the shared database file; it is built once, with the cache path passed to
     * the first getInstance call.
     */
    private KioskSearchDatabaseOpenHelper _kioskSearchSQLite;
    private static CentralizedIndexDB _instance;
    private SQLiteDatabase _database;
    /**
     * Counts nested openDatabase calls, so the connection is opened on the first call and closed
     * on the last matching closeDatabase.
     */
    private AtomicInteger _openCounter = new AtomicInteger();

    private CentralizedIndexDB(Context context, String cachePath)
    {
        _kioskSearchSQLite = new KioskSearchDatabaseOpenHelper(context, cachePath);
    }

    /**
     * Later calls return the existing instance and ignore their context and cachePath, so the
     * first caller fixes the database location.
     */
    public synchronized static CentralizedIndexDB getInstance(Context context, String cachePath)
    {
        if (_instance == null)
        {
            _instance = new CentralizedIndexDB(context, cachePath);
        }
        return _instance;
    }

    public synchronized void openDatabase()
    {
        // Only the first of several nested opens touches the database; later opens just raise the
        // counter and reuse _database.
        if (_openCounter.incrementAndGet() == 1)
        {
            // open the database
            _database = _kioskSearchSQLite.getWritableDatabase();
            if (_database != null)
            {
                // __terms is an fts4aux table listing the terms indexed in TextContent, created
                // only on API 16 and later; queryIndexedWordsStartingWith reads it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    _database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(TextContent);");
                }
            }
        }
    }

    public synchronized void closeDatabase()
    {
        // Closes only when the count returns to zero, so each openDatabase must be matched by
        // exactly one closeDatabase.
        if (_openCounter.decrementAndGet() == 0)
        {
            _database.close();
        }
    }

    /**
     * Bulk-copies the index database at pathToDb into the shared tables, unless the issue already
     * has a row in Indexed.
     */
    public void copyIndexIssue(String pathToDb, String issueName)
    {
        // When there is an underscore, the second piece is kept as the issue id: "pub_1234_hd"
        // becomes "1234", while "1234" stays as it is.
        String[] split = issueName.split("_");
        if (split.length >= 2)
        {
            issueName = split[1];
        }
        Cursor issueCursor = issueCursor(issueName);
        if (issueCursor != null)
        {
            boolean attached = false;
            boolean transactionOpen = false;
            try
            {
                // Any existing Indexed row for the issue counts as already centralized, so nothing
                // is copied.
                if (issueCursor.getCount() > 1 || issueCursor.moveToFirst() == true)
                {
                    return;
                }
                // The issue database is attached under the alias issueDB so that INSERT ... SELECT
                // statements on this connection can read its tables.
                _database.execSQL("attach Database ? as issueDB", new String[]{pathToDb});
                attached = true;
                // Everything from the Indexed row to the completion flag runs in one transaction,
                // so a failure leaves no partial issue behind.
                _database.beginTransaction();
                transactionOpen = true;

                // Registers the issue with IndexComplete 0; the flag is set to 1 just before the
                // commit.
                initIndexedIssue(issueName);

                // Index databases without a PageName column: the ID column is used as page name instead.
                boolean isFTS3 = false;
                // Reads one row only to inspect the column names of the issue's Page table.
                Cursor c = _database.rawQuery("SELECT * FROM IssueDB.Page LIMIT 0,1", null);
                if (c.getColumnIndex("PageName") < 0)
                    isFTS3 = true;
                c.close();

                int lastText_id = 0;
                c = _database.rawQuery("SELECT * FROM Text", null);
                // The current Text row count becomes the rowid offset for the copied content: with
                // 10 existing Text rows, the issue page with rowid 3 gets TextContent rowid 13.
                lastText_id = c.getCount();
                c.close();

                // Paths are built as ArticleId/LayoutCode/SpreadId/PageId, for example 3/P/0/1,
                // the form that processIssueCursor splits. Tables without PageName use their ID
                // column instead.
                if (isFTS3)
                    _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ID, PreviewPath FROM issueDB.Page", new Object[]{issueName});
                else
                    _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PageName, PreviewPath FROM issueDB.Page", new Object[]{issueName});
                // Each Text row gets the same path as both Path and RootPath, and the issue id as
                // both IssueId and RootIssueId; the search queries join Page on these.
                _database.execSQL("INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PdfPath, IndexInPdf, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ? FROM issueDB.Page", new Object[]{issueName, issueName});
                // Content rowid is lastText_id plus the issue's Page.rowid. Searches join Text and
                // TextContent on rowid, so these values decide which Text row each piece of
                // content belongs to.
                _database.execSQL("INSERT INTO TextContent(rowid, content) SELECT (" + lastText_id + " + Page.rowid), content FROM issueDB.PageContent JOIN issueDB.Page ON Page.rowid=PageContent.rowid");
                updateIndexedIssueIsComplete(issueName, 1);

                // Commits before detaching, because SQLite will not detach a database while a
                // transaction is open.
                _database.setTransactionSuccessful();
                _database.endTransaction();
                transactionOpen = false;
                _database.execSQL("detach Database issueDB");
                attached = false;
            }
            catch (Exception ex)
            {
                // On failure the transaction is rolled back and issueDB is detached.
                ex.printStackTrace();
                // endTransaction without setTransactionSuccessful rolls back every insert made for
                // the issue, including its Indexed row.
                if (transactionOpen)
                {
                    _database.endTransaction();
                }
                if (attached)
                {
                    _database.execSQL("detach Database issueDB");
                }
            }
            finally
            {
                if (issueCursor != null)
                {
                    issueCursor.close();
                }
            }
        }
    }

    /**
     * centralize the indexed page and its text in the DB
     *
     * @param issueName     name of the issue
     * @param indexPath     path of the page in the index (used to access AVEPages, unique in an issue)
     * @param pdfPath       path of the pdf on the file system
     * @param pdfPageIndex  index of the page in the pdf
     * @param previewPath   path of the preview of the page (used to access the page, unique in an issue)
     * @param pageName      name of the displayed page (like 1-2 if it's a spread)
     * @param rootPath      root path of the text
     * @param textToIndex   the text to index (content of the page)
     */
    public synchronized void centralizeIssuePageAndText(String issueName, String indexPath, String pdfPath, int pdfPageIndex, String previewPath,
                                                       String pageName, String rootPath, String textToIndex)
    {
        // A null or empty issue name is ignored. Page, Text and TextContent rows go in as one
        // transaction; an exception is only printed, and endTransaction then rolls the whole page
        // back.
        if (!TextUtils.isEmpty(issueName))
        {
            _database.beginTransaction();
            try
            {
                long id = centralizePage(issueName, indexPath, previewPath, pageName);
                // Text is added only when centralizePage found or created the issue's Indexed row.
                if (id > -1)
                {
                    centralizeEnrichment(issueName, indexPath, pdfPath, pdfPageIndex, rootPath, textToIndex);
                }
                _database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                _database.endTransaction();
            }
        }
    }

    /**
     * centralize the indexed page in the DB
     *
     * @param issueName   name of the issue
     * @param indexPath   path of the page in the index (used to access AVEPages, unique in an issue)
     * @param previewPath path of the preview (used to access the page, unique in an issue)
     * @param pageName    name of the displayed page (like 1-2 if it's a spread)
     */
    public void centralizeIssuePage(String issueName, String indexPath, String previewPath, String pageName)
    {
        // Same transaction handling as centralizeIssuePageAndText, but only a Page row is added,
        // with the Indexed row created if needed; this method is not synchronized.
        if (!TextUtils.isEmpty(issueName))
        {
            _database.beginTransaction();
            try
            {
                centralizePage(issueName, indexPath, previewPath, pageName);
                _database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                _database.endTransaction();
            }
        }
    }

    /**
     * centralize the PDF page and the text in the DB if the issue is already indexed
     *
     * @param issueName     name of the issue
     * @param indexPath     path of the page in the index (used to access AVEPages, unique in an issue)
     * @param pdfPath       path of the pdf on the file system
     * @param pdfPageIndex  index of the page in the pdf
     * @param rootPath      root path of the text
     * @param textToIndex   the text to index (content of the page)
     */
    public void centralizeIssueEnrichment(String issueName, String indexPath, String pdfPath, int pdfPageIndex,
                                          String rootPath, String textToIndex)
    {
        if (!TextUtils.isEmpty(issueName))
        {
            _database.beginTransaction();
            Cursor c = null;
            try
            {
                // Unlike centralizeIssuePageAndText, text is added only if the issue already has
                // an Indexed row; otherwise the transaction commits with nothing written.
                c = issueCursor(issueName);
                if (c != null)
                {
                    if (c.moveToFirst())
                    {
                        centralizeEnrichment(issueName, indexPath, pdfPath, pdfPageIndex, rootPath, textToIndex);
                    }
                }
                _database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (c != null)
                    c.close();
                _database.endTransaction();
            }
        }
    }

    /**
     * Returns the rowid of the issue's Indexed row, inserting one when none exists. Returns -1
     * when the lookup cursor is null or the insert fails; the result of the Page insert is not
     * checked.
     */
    private long centralizePage(String issueName, String indexPath, String previewPath, String pageName)
    {
        long indexIssueId = -1;

        Cursor c = issueCursor(issueName);
        if (c != null)
        {
            if (!c.moveToFirst())
            {
                indexIssueId = initIndexedIssue(issueName);
            }
            else
            {
                // Column 0 of issueCursor is the Indexed rowid.
                indexIssueId = c.getInt(0);
            }

            if (indexIssueId > -1)
            {
                ContentValues values = new ContentValues();
                values.put("IssueId", issueName);
                values.put("Path", indexPath);
                values.put("PageName", pageName);
                values.put("PreviewPath", previewPath);
                _database.insert("Page", null, values);
            }
            c.close();
        }
        return indexIssueId;
    }

    private void centralizeEnrichment(String issueName, String indexPath, String pdfPath, int pdfPageIndex,
                                      String rootPath, String textToIndex)
    {
        ContentValues values = new ContentValues();
        values.put("IssueId", issueName);
        values.put("Path", indexPath);
        values.put("PdfPath", pdfPath);
        values.put("IndexInPdf", pdfPageIndex);
        values.put("RootPath", rootPath);
        values.put("RootIssueId", issueName);
        // The new Text rowid is reused as the TextContent rowid; that shared rowid is the only
        // link between a text and its indexed content.
        long newText_id = _database.insert("Text", null, values);

        values = new ContentValues();
        values.put("rowid", newText_id);
        values.put("Content", textToIndex);
        _database.insert("TextContent", null, values);
    }

    /**
     * Returns the distinct issue ids whose content matches; the caller must close the cursor.
     */
    public Cursor getKioskSearchResults(String searchedText)
    {
        String sql = "SELECT DISTINCT RootIssueId";
        sql += " FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid";
        sql += " WHERE TextContent MATCH ? ";

        // Double quotes become spaces before the term is wrapped in asterisks, so say "hi" becomes
        // *say  hi *.
        return _database.rawQuery(sql, new String[]{"*" + searchedText.replace("\"", " ") + "*"});
    }

    /**
     * Rows are mapped by processIssueCursor, and rows already in searchResultsFound are dropped.
     * The TreeSet orders and de-duplicates the rest by SearchResult's natural ordering.
     */
    public synchronized List<SearchResult> getIssueSearchResults(String issueIdOrExternalId, String searchedText, List<SearchResult> searchResultsFound, AVEDocument aveDocument)
    {
        Set<SearchResult> allSearchResult = new TreeSet<>();

        Cursor c = issueCursor(issueIdOrExternalId);
        if (c != null)
        {
            try
            {
                // Searches only when the issue has an Indexed row; otherwise an empty list is
                // returned.
                if (!(!c.moveToFirst() || c.getInt(0) <= -1))
                {
                    String term = searchedText.replace("\"", " ");
                    // Arguments in order: the issue id and the prefix form term* for the inner
                    // query, then *term* for the outer query.
                    String[] selectionArgs = new String[]{issueIdOrExternalId, term + "*", "*" + term + "*"};
                    // For each PreviewPath of the issue, the inner query picks one matching Text
                    // row joined to its Page by RootIssueId and RootPath. The outer query re-joins
                    // that row to get the snippet with highlight markup. Columns: 0 RootPath, 1
                    // IndexInPdf, 2 PdfPath, 3 PreviewPath, 4 PageName, 5 snippet, 6 RootIssueId.
                    String sql = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath"
                            + ", Text2.PreviewPath, Text2.PageName, snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId"
                            + " FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid"
                            + " JOIN"
                            + "(SELECT "
                            + "Page.PreviewPath AS PreviewPath, "
                            + "Page.PageName AS PageName, "
                            + "Text.rowid AS id"
                            + " FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path"
                            + " JOIN TextContent ON Text.rowid=TextContent.rowid"
                            + " WHERE Text.IssueId=? AND TextContent MATCH ?"
                            + " GROUP BY Page.PreviewPath) AS Text2"
                            + " ON Text.rowid=Text2.id"
                            + " WHERE TextContent MATCH ? ORDER BY Text2.PreviewPath";

                    Cursor issueCursor = _database.rawQuery(sql, selectionArgs);
                    if (issueCursor != null)
                    {
                        while (issueCursor.moveToNext())
                        {
                            SearchResult searchTmp = processIssueCursor(issueCursor, searchedText, searchResultsFound, aveDocument);

                            if (searchTmp != null)
                            {
                                allSearchResult.add(searchTmp);
                            }
                        }
                        issueCursor.close();
                    }
                }
            }
            finally
            {
                c.close();
            }
        }

        return new ArrayList<>(allSearchResult);
    }

    /**
     * Same query as the list version, but both MATCH arguments use the prefix form term*. The open
     * cursor is returned for the caller to close, or null when the issue has no Indexed row or the
     * lookup cursor is null.
     */
    public Cursor getIssueSearchResults(String issueIdOrExternalId, String searchedText, int max)
    {
        Set<SearchResult> allSearchResult = new TreeSet<>();

        Cursor c = issueCursor(issueIdOrExternalId);
        if (c != null)
        {
            if (!(!c.moveToFirst() || c.getInt(0) <= -1))
            {
                String term = searchedText.replace("\"", " ");
                String[] selectionArgs = new String[]{issueIdOrExternalId, term + "*", term + "*"};
                String sql = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath"
                        + ", Text2.PreviewPath, Text2.PageName, snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId"
                        + " FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid"
                        + " JOIN"
                        + "(SELECT "
                        + "Page.PreviewPath AS PreviewPath, "
                        + "Page.PageName AS PageName, "
                        + "Text.rowid AS id"
                        + " FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path"
                        + " JOIN TextContent ON Text.rowid=TextContent.rowid"
                        + " WHERE Text.IssueId=? AND TextContent MATCH ?"
                        + " GROUP BY Page.PreviewPath) AS Text2"
                        + " ON Text.rowid=Text2.id"
                        + " WHERE TextContent MATCH ? ORDER BY Text2.PreviewPath";

                // A max of zero or less leaves the result unlimited.
                if (max > 0)
                    sql += " LIMIT " + max;

                Cursor result = _database.rawQuery(sql, selectionArgs);
                c.close();
                return result;
            }
            else
                c.close();
        }

        return null;
    }

    /**
     * Returns the preview path, page name and PDF path of the first matching row under fixed keys,
     * or null when nothing matches.
     */
    public Map<String, String> containsSearchedTextInPage(String searchedText, String issueId, String path)
    {
        Map<String, String> searchResult = null;
        // path must have at least three slash-separated parts, read as article/spread/page. The
        // stored Path also holds a layout code, matched by the one-character LIKE wildcard, so
        // "4/2/1" becomes the pattern 4/_/2/1 and matches 4/P/2/1.
        String[] containsArgs = path.split("/");
        String sql = "SELECT PreviewPath, PageName, PdfPath FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path JOIN TextContent ON Text.rowid=TextContent.rowid WHERE Text.IssueId LIKE ? AND Page.Path LIKE ? AND TextContent MATCH ?";
        // The issue id is matched as a substring, so "123" also matches "abc_1234".
        String[] selectionArgs = new String[]{"%" + issueId + "%", containsArgs[0] + "/_/" + containsArgs[1] + "/" + containsArgs[2], searchedText.replace("\"", " ") + "*"};
        Cursor c2 = _database.rawQuery(sql, selectionArgs);
        if (c2 != null)
        {
            if (c2.getCount() > 0)
            {
                if (c2.moveToNext())
                {
                    searchResult = new HashMap<>();
                    searchResult.put("ralvavan.Bookmark_Preview_SearchResult", c2.getString(0));
                    searchResult.put("ralvavan.Bookmark_Page_SearchResult", c2.getString(1));
                    searchResult.put("ralvavan.Bookmark_Pdf_Path_SearchResult", c2.getString(2));
                }
            }
            c2.close();
        }

        return searchResult;
    }

    /**
     * Builds a SearchResult from one row of the issue query: RootPath "3/P/0/1" gives article 3,
     * layout P, spread 0 and page 1, and a non-numeric segment makes parseInt throw. Returns null
     * when an equal result is already in searchResultsFound.
     */
    private SearchResult processIssueCursor(Cursor c, String searchedText, List<SearchResult> searchResultsFound, AVEDocument aveDocument)
    {
        SearchResult res = new SearchResult();

        String rootPath = c.getString(0);
        String[] splitRootPath = rootPath.split("/");

        res.setSearchedText(searchedText);
        res.setArticleIndex(Integer.parseInt(splitRootPath[0]));
        res.setLayout(splitRootPath[1]);
        res.setSpreadIndex(Integer.parseInt(splitRootPath[2]));
        res.setPageIndex(Integer.parseInt(splitRootPath[3]));
        res.setPdfPageIndex(c.getInt(1));
        res.setPdfPath(c.getString(2));
        // Stored preview paths are relative, so the document path is put in front.
        res.setPreviewPath(aveDocument.getDocumentPath() + File.separator + c.getString(3));
        res.setSnippet(c.getString(5));
        res.setPageName(c.getString(4));
        res.setDocId(c.getString(6));

        // Check if we already have this result.
        if (searchResultsFound != null && searchResultsFound.contains(res))
            return null;

        return res;
    }

    public synchronized boolean databaseIsOpen()
    {
        return _database != null && _database.isOpen();
    }

    /**
     * @param issueId
     *          id of the issue
     */
    public Cursor issueCursor(String issueId)
    {
        return _database.rawQuery("SELECT rowid, IssueId, IndexComplete FROM Indexed WHERE IssueId=?", new String[] { issueId });
    }

    /**
     * Inserts the issue as not yet complete and returns the new rowid, or -1 when the insert
     * fails.
     */
    public synchronized long initIndexedIssue(String issueId)
    {
        ContentValues newValues = new ContentValues();
        newValues.put("IndexComplete", 0);
        newValues.put("IssueId", issueId);
        return _database.insert("Indexed", null, newValues);
    }

    /**
     * Exact-match delete; returns true if at least one row was removed.
     */
    public synchronized boolean deleteIndexedIssue(String issueId)
    {
        return _database.delete("Indexed", "IssueId = ?", new String[]{issueId}) > 0;
    }

    /**
     * Substring delete: "123" removes every Indexed row whose IssueId contains 123, such as
     * abc_123 and 1234.
     */
    public synchronized boolean deleteIndexedIssueById(String issueId)
    {
        return _database.delete("Indexed", "IssueId LIKE ?", new String[]{"%" + issueId + "%"}) > 0;
    }

    /**
     * copyIndexIssue sets 0 while it adds an issue and 1 when it is done; returns true when a row
     * changed.
     */
    public synchronized boolean updateIndexedIssueIsComplete(String issueId, int indexComplete)
    {
        ContentValues newValues = new ContentValues();
        newValues.put("IndexComplete", indexComplete);
        return _database.update("Indexed", newValues, "IssueId=?", new String[]{issueId}) > 0;
    }

    /**
     * Only the Indexed table is updated; returns true when a row changed.
     */
    public synchronized boolean updateIndexedIssueName(String oldIssueName, String newIssueName)
    {
        ContentValues newValues = new ContentValues();
        newValues.put("IssueId", newIssueName);
        return _database.update("Indexed", newValues, "IssueId=?", new String[]{oldIssueName}) > 0;
    }

    /**
     * Returns every Page.Path stored for the issue, or an empty list.
     */
    public List<String> getIndexedPath(String issueId)
    {
        List<String> allIndexedPath = new ArrayList<>();
        String sql = "SELECT Page.Path FROM Page WHERE Page.IssueId=?";
        String[] parameters = new String[]{issueId};

        Cursor c = _database.rawQuery(sql, parameters);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                while (c.getCount() > 0 && c.moveToNext())
                {
                    allIndexedPath.add(c.getString(0));
                }
            }
            c.close();
        }

        return allIndexedPath;
    }

    /**
     * Completes a prefix from __terms. fts4aux gives one row per term and column, so GROUP BY
     * keeps each term once. Returns null, not an empty list, when nothing matches or _database was
     * never set. The characters % and _ in text act as LIKE wildcards.
     */
    @Nullable
    public List<String> queryIndexedWordsStartingWith(@NonNull String text)
    {
        List<String> result = null;

        if (_database != null)
        {
            Cursor cursor = _database.rawQuery("SELECT term FROM __terms WHERE term LIKE ? GROUP BY term;", new String[]{text + "%"});

            if (cursor != null)
            {
                if (cursor.getCount() == 0)
                {
                    cursor.close();
                }
                else
                {
                    result = new ArrayList<>();

                    while (cursor.moveToNext())
                    {
                        result.add(cursor.getString(0));
                    }
                    cursor.close();
                }
            }
        }

        return result;
    }
}
