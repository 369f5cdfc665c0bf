/*
 * Exercises the search index against real SQLite databases in a temporary folder. The first test
 * opens a ZaveIndex for a magazine under kiosk/12_345, writes one page's text into the kiosk
 * folder's shared CentralizedIndexDB, and marks the issue indexed. It then checks the kiosk search
 * by prefix and the issue's own search, with its parsed page location and highlighted snippet, and
 * that deleting the issue removes its rows. The second test writes one page into a ZaveIndexDB for
 * the folder and checks exists, the indexed flag and prefix search.
 */
package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The search index's own SQL (sql/CentralizedIndexDB.sql, documentDB.sql) on real databases.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchIndexSqlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the row count and closes the cursor, so every counted query releases its cursor; it
     * cannot be read afterwards.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void centralizedPageTextIsFoundInTheKioskAndInItsIssue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Issues lie side by side in the kiosk folder, which holds their shared index.
        File issueFolder = folder.newFolder("kiosk", "12_345");
        AVEDocument document = new AVEDocument(issueFolder.getPath());
        document.setDocumentType(Constants.AVEDocumentType.AVEDocumentTypeMag);
        ZaveIndex index = new ZaveIndex(context, document);
        index.open();
        // A freshly opened index reports not indexed until setIndexIssueCompleted is called.
        assertFalse(index.isAlreadyIndexed());

        // Takes the kiosk folder, the parent of the issue folder, as the location of the shared
        // index.
        CentralizedIndexDB central = CentralizedIndexDB.getInstance(context, issueFolder.getParent());
        // The issue search below reads the location 0/H/1/0 back as article 0, layout H and spread
        // 1. The 2 comes back as the pdf page index, 2-3 as the page name and previews/p1.jpg as
        // the preview.
        central.centralizeIssuePageAndText("345", "0/H/1/0", "issue.pdf", 2, "previews/p1.jpg", "2-3", "0/H/1/0",
                "Rivers flood the valley in spring");
        index.setIndexIssueCompleted();
        assertTrue(index.isAlreadyIndexed());

        // valle is a prefix of valley and still finds the issue; column 0 holds the issue id 345.
        Cursor kiosk = central.getKioskSearchResults("valle");
        assertTrue(kiosk.moveToFirst());
        assertEquals("345", kiosk.getString(0));
        assertEquals(1, count(kiosk));
        assertEquals(0, count(central.getKioskSearchResults("desert")));

        // The issue's own search, as opposed to the kiosk-wide one, returns parsed SearchResult
        // objects.
        List<SearchResult> found = index.search("valley", null);
        assertEquals(1, found.size());
        SearchResult result = found.get(0);
        assertEquals(0, result.getArticleIndex());
        assertEquals("H", result.getLayout());
        assertEquals(1, result.getSpreadIndex());
        assertEquals(2, result.getPdfPageIndex());
        assertEquals("2-3", result.getPageName());
        // The preview path is stored relative and comes back joined to the issue folder with the
        // platform separator.
        assertEquals(issueFolder.getPath() + File.separator + "previews/p1.jpg", result.getPreviewPath());
        // The matched word is returned wrapped in bold and font markup.
        assertTrue(result.getSnippet(), result.getSnippet().contains(">valley</font></b>"));

        // An issue taken out of the index takes its pages and texts with it.
        assertTrue(central.deleteIndexedIssueById("345"));
        // Counting also closes this cursor; no row for valley remains after the delete.
        assertEquals(0, count(central.getKioskSearchResults("valley")));
        assertTrue(central.getIndexedPath("345").isEmpty());
        // Once for open(), once for the search, which opens the database again.
        index.close();
        index.close();
    }

    @Test
    public void documentIndexFindsItsPagesByPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        AVEDocument document = new AVEDocument(folder.getRoot().getPath());
        ZaveIndexDB index = new ZaveIndexDB(context, document);
        index.open();
        assertFalse(index.isIndexed());
        // exists below is asked with the first four of these arguments. Changing only the fourth,
        // from 0 to 1, finds nothing.
        index.createPage(1, "V", 3, 0, "issue.pdf", "previews/p7.jpg", "7", 6, "Harbour lights at dusk");
        index.setIsIndexed(true);

        assertTrue(index.isIndexed());
        assertTrue(index.exists(1, "V", 3, 0));
        assertFalse(index.exists(1, "V", 3, 1));
        // harb is a prefix of Harbour, so the page text is found.
        List<SearchResult> found = index.search(context, document, "harb");
        assertEquals(1, found.size());
        // The result reports the third argument, 3, as the spread index and the eighth, 6, as the
        // pdf page index.
        assertEquals(3, found.get(0).getSpreadIndex());
        assertEquals(6, found.get(0).getPdfPageIndex());
        // The relative preview path comes back prefixed with the document folder and a slash.
        assertEquals(folder.getRoot().getPath() + "/previews/p7.jpg", found.get(0).getPreviewPath());
        assertTrue(index.search(context, document, "night").isEmpty());
        index.close();
    }
}
