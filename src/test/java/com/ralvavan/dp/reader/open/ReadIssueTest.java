package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded sample issue opened and read: its first page with its elements, paging, the jump
 * to an article, zoom, the overlay of a page still downloading, its close, and its opening again at
 * the page left.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadIssueTest extends OpenedIssueTest {

    @Test
    public void opensAtTheCoverWithItsImageTextAndLink() throws Exception {
        assertEquals(2, _reader.getNumberOfArticles());
        assertEquals(2, _reader.getArticle(1).getLayouts().get(0).getPages().size());
        assertEquals(0, readerView().getCurrentArticleIndex());
        List<String> ids = new ArrayList<>();
        for (LayoutElement<?> element : readerView().getCurrentLayoutContainer().getLayoutElements()) {
            ids.add(element.getLayoutElementDescription().getID());
        }
        assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList("image-1", "text-1", "link-1")));
    }

    @Test
    public void pagesForwardAndBack() throws Exception {
        // The menu's page items page within the current article (a Mag's goToNextPage): the
        // cover is its article's only page, so the pages are turned in the second article.
        tap(element("link-1"));
        waitForPage("page-2");
        _reader.onMenuAction(null, MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE, null);
        waitForPage("page-3");
        _reader.onMenuAction(null, MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE, null);
        waitForPage("page-2");
    }

    @Test
    public void linkOnTheCoverJumpsToTheSecondArticle() throws Exception {
        tap(element("link-1"));
        waitFor(() -> readerView().getCurrentArticleIndex() == 1);
        assertEquals("page-2", readerView().getCurrentPage().getId());
    }

    @Test
    public void doubleTapZoomsThePageInAndBack() throws Exception {
        final LayoutContainer page = readerView().getCurrentLayoutContainer();
        // The middle of the screen: the cover between its image and its text. Each double tap is
        // made on a still page, as a user's: the reader ignores one made while the page moves.
        waitFor(() -> still(page));
        touch(readerView(), 2);
        waitFor(() -> page.getScale() > 1 && still(page));
        touch(readerView(), 2);
        waitFor(() -> Math.abs(page.getScale() - 1) < 0.01);
    }

    private static boolean still(LayoutContainer page) {
        return !page.getAnimationsManager().isRunning() && !page.getNavigationManager().isRunning();
    }

    @Test
    public void closeItemTakesTheReaderBackToTheKiosk() throws Exception {
        // The menu bar's close item is the toolbar's navigation button.
        find(_reader.getGlasspane().getToolbarController().getToolbar(), ImageButton.class).performClick();
        assertTrue(_reader.isFinishing());
    }

    @Test
    public void reopensAtThePageLeftAfterAnotherIssueWasRead() throws Exception {
        // The elements sample, read to its fourth page, left; this issue read and left in between.
        leave();
        read("showcase-a");
        // Its fourth page, the fourth article's, as the table of contents goes to it.
        readerView().goToPageInArticle(3, 0);
        waitForPage("page-popup");
        leave();
        read("harbor-001");
        leave();
        read("showcase-a");
        assertEquals("page-popup", readerView().getCurrentPage().getId());
        assertTrue(new File(_reader.getAveDocument().getDocumentPath(), ".readerpersistence").exists());
    }

    @Test
    public void pageOverlayDestroyedAfterItsPageDownloadedNoLongerFollowsThePage() throws Exception {
        // A page whose part is still downloading: its overlay dims it until the part is there.
        Page page = new Page();
        page.setResourceName("part-2");
        DefaultLayoutPagerPageOverlay overlay = new DefaultLayoutPagerPageOverlay(_reader, page);
        View progression = overlay.getChildAt(0);
        page.getStatus().setResourcesAvailable(true);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) progression.getBackground()).getColor());
        overlay.destroy();
        // The page's status changes later; the destroyed overlay no longer follows it.
        page.getStatus().setResourcesAvailable(false);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) progression.getBackground()).getColor());
    }

    /** The close item, until the reader is gone. */
    private void leave() {
        find(_reader.getGlasspane().getToolbarController().getToolbar(), ImageButton.class).performClick();
        waitFor(_reader::isDestroyed);
    }
}
