/*
 * Drives the elements-b sample in a Robolectric reader. It opens the story article, notes where
 * the story-end element sits, drags upward on the scroll element, and checks that the end moved up
 * by more than 0.4 of the scroll's height while the reader stays on the same article. It then
 * finds the scroll's menu child and taps it, expecting a shown dialog. Clicking the first view of
 * the dialog's first button group must bring the reader to the draw article.
 */
package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEScroll;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scroll page: a page twice the screen's height moved up by a finger; the blot of its menu opens
 * the menu, whose home button goes to the summary article.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void theFingerScrollsThePageAndTheMenuGoesHome() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.STORY);
        LEScroll scroll = sample.element("story-scroll");
        // Polls until the end element exists and has a nonzero width, so its starting y is read
        // after it is laid out.
        sample.waitFor(() -> sample.element("story-end") != null && sample.element("story-end").getWidth() > 0);
        LayoutElement<?> end = sample.element("story-end");
        float endY = ElementsPages.at(end, 0, 0)[1];

        // Drags from 80% to 30% of the scroll's height, an upward finger move of half its height.
        sample.drag(ElementsPages.at(scroll, 0.5f, 0.8f), ElementsPages.at(scroll, 0.5f, 0.3f));
        // Positive when the end moved up. For example, y 1500 before and 900 after gives 600,
        // which passes on a 1000-high scroll since 600 > 400.
        float moved = endY - ElementsPages.at(end, 0, 0)[1];
        assertTrue("scrolled by " + moved, moved > 0.4f * scroll.getHeight());
        assertEquals(Articles.STORY, sample.reader().getReaderView().getCurrentArticleIndex());

        LEMenu menu = null;
        // Keeps the last child that is an LEMenu; if no child is one, menu stays null.
        for (int i = 0; i < scroll.getChildCount(); i++) {
            if (scroll.getChildAt(i) instanceof LEMenu) {
                menu = (LEMenu) scroll.getChildAt(i);
            }
        }
        sample.tap(ElementsPages.at(menu, 0.5f, 0.5f));
        // Reads the most recently shown dialog, so it must follow the tap.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != null && popup.isShowing());
        // The buttons: home (the summary), then the collection.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
        sample.waitFor(() -> sample.reader().getReaderView().getCurrentArticleIndex() == Articles.DRAW);
        sample.close();
    }
}
