/*
 * Opens the album article of elements-b and waits for its first page element to be shown. It
 * swipes right to left across the sub-layout, from 90% to 10% of its width. It then checks three
 * things: the sub-layout's content index becomes 1, the second page's left edge lines up with the
 * sub-layout's within 2 pixels, and the reader's current article is unchanged.
 */
package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sub-layout page: a swipe across the sub-layout turns its own pages, the reader staying on its
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubLayoutTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void aSwipeTurnsTheSubLayoutsPages() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.ALBUM);
        LESubLayout album = sample.element("album-pages");
        sample.waitFor(() -> sample.element("album-one") != null && sample.element("album-one").isShown());
        assertEquals(0, album.getContentIndex());

        sample.drag(ElementsPages.at(album, 0.9f, 0.5f), ElementsPages.at(album, 0.1f, 0.5f));
        sample.waitFor(() -> album.getContentIndex() == 1 && sample.element("album-two") != null);
        // Lets the page turn settle before the positions are compared.
        sample.idle(1000);
        assertEquals(ElementsPages.at(album, 0, 0)[0], ElementsPages.at(sample.element("album-two"), 0, 0)[0], 2);
        assertEquals(Articles.ALBUM, sample.reader().getReaderView().getCurrentArticleIndex());
        sample.close();
    }
}
