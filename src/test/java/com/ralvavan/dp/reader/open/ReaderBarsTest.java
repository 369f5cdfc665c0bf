package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bars of the opened issue: its table of contents and its page thumbnails, each from its menu
 * bar item, each taking the reader to the page picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest extends OpenedIssueTest {

    @Test
    public void tableOfContentsListsTheArticlesAndOpensOne() throws Exception {
        menu(MenuBarItemDescription.TYPE_TOC);
        final ListView list = find(find(TocView.class), ListView.class);
        waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Inside", ((TocContent) list.getAdapter().getItem(1)).getTitle());
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        waitForPage("page-2");
    }

    @Test
    public void thumbnailsBarShowsEveryPageAndOpensOne() throws Exception {
        menu(MenuBarItemDescription.TYPE_BROWSER);
        final RecyclerView thumbnails = find(find(DocumentThumbnailsBrowserView.class), RecyclerView.class);
        waitFor(() -> thumbnails.isShown() && thumbnails.getChildCount() == 3);
        thumbnails.getChildAt(2).performClick();
        waitForPage("page-3");
    }
}
