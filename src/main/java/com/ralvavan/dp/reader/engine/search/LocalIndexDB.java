/*
 * Searches one document's own full-text index, opened from the path its AVEDocument reports, and
 * turns matches into SearchResults with page captions. openDatabase must be called before search
 * or term lookup, since _database is only set there, and each call must be balanced by
 * closeDatabase. search records the term in ZaveIndex, queries Page joined to PageContent, and
 * hands the cursor to processCursor, which closes it.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class LocalIndexDB
{
    private SQLiteDatabase _database;
    /**
     * Counts nested opens; unlike in CentralizedIndexDB, these methods are not synchronized.
     */
    private AtomicInteger _openCounter = new AtomicInteger();
    private Context _context;
    private AVEDocument _aveDocument;

    public LocalIndexDB(Context context, AVEDocument aveDocument)
    {
        _context = context;
        _aveDocument = aveDocument;
    }

    public void openDatabase()
    {
        if (_openCounter.incrementAndGet() == 1)
        {
            // open the database
            _database = SQLiteDatabase.openDatabase(_aveDocument.getSearchDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (_database != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // Term list for prefix completion over PageContent, created only on API 16 and
                    // later.
                    _database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(PageContent);");
                }
            }
        }
    }

    public void closeDatabase()
    {
        // Closes only when the count returns to zero, so opens and closes must pair up.
        if (_openCounter.decrementAndGet() == 0)
        {
            _database.close();
        }
    }

    /**
     * Column order follows the search query: 0 ID, 1 ArticleId, 2 LayoutCode, 3 SpreadId, 4
     * PageId, 5 IndexInPdf, 6 PdfPath, 7 PreviewPath, 8 IssueId, 9 snippet.
     */
    protected List<SearchResult> processCursor(String text, Cursor cursor)
    {
        List<SearchResult> results = new ArrayList<SearchResult>();
        while (cursor.moveToNext())
        {
            // initialize variables
            String ID = cursor.getString(0);
            SearchResult res = new SearchResult();

            // store informations about this search result
            res.searchedText = text;
            res.articleIndex = cursor.getInt(1);
            res.layout = cursor.getString(2);
            res.spreadIndex = cursor.getInt(3);
            res.pageIndex = cursor.getInt(4);
            res.pdfPageIndex = cursor.getInt(5);
            // Stored paths are relative to the document folder.
            res.pdfPath = _aveDocument.getDocumentPath() + "/" + cursor.getString(6);
            res.previewPath = _aveDocument.getDocumentPath() + "/" + cursor.getString(7);
            res.snippet = cursor.getString(9);

            // Results whose page cannot be found are skipped and logged
            Page p = _aveDocument.getPage(_context, res.articleIndex, res.spreadIndex);
            if (p != null)
            {
                res.pageName = SpreadHelper.getPageCaptionForDisplay(_aveDocument.getPage(_context, res.articleIndex, res.spreadIndex), res.pageIndex);
                // Without a caption, the page number is ID plus one, so ID "4" shows as 5; ID must
                // be numeric here.
                if (TextUtils.isEmpty(res.pageName))
                {
                    int pageNumber = Integer.parseInt(ID) + 1;
                    res.pageName = Integer.toString(pageNumber);
                }

                results.add(res);
            }
            else
            {
                Log.d("Debug", "processCursor - aricle: " + res.articleIndex + " spread: " + res.spreadIndex);
            }
        }

        cursor.close();

        return results;
    }

    public List<SearchResult> search(String text)
    {
        ZaveIndex.setSearchedText(text);
        List<SearchResult> res = null;

        // Returns null rather than an empty list when the database is closed.
        if (_database.isOpen())
        {
            String sql = "SELECT ID, ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') FROM Page"
                    + " JOIN PageContent ON Page.ID = PageContent.PageId AND PageContent MATCH ?";

            // Double quotes become spaces, and the trailing * makes a prefix match, so "sea" finds
            // both sea and search.
            String[] params = new String[]{text.replace("\"", " ") + "*"};

            Cursor cursor = _database.rawQuery(sql, params);
            res = processCursor(text, cursor);
        }

        return res;
    }

    public List<String> queryIndexedWordsStartingWith(String text)
    {
        List<String> result = null;

        if (_database != null)
        {
            // Returns null when no term starts with text; GROUP BY keeps each term once across the
            // per-column fts4aux rows.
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
