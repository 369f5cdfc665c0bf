/*
 * Runs the drop article of the elements-b package through ElementsPages: once the orange and
 * basket are laid out, one drag ends at a point 0.6 of the basket's height above its top, and a
 * second drag ends on the basket's centre, with the bravo's visibility checked after each and the
 * orange's final position checked after the second.
 */
package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drag and drop page: the orange dragged by a finger; dropped beside the basket it does nothing,
 * dropped in it the couple's action shows the "bravo".
 */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void droppingTheItemInItsZoneRunsTheZoneActions() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.DROP);
        LayoutElement<?> orange = sample.element("drop-orange");
        LayoutElement<?> basket = sample.element("drop-basket");
        LayoutElement<?> bravo = sample.element("drop-bravo");
        // Fetched before layout, the elements may still have zero width, and at() would then give
        // points from a zero size.
        sample.waitFor(() -> orange.getWidth() > 0 && basket.getWidth() > 0);
        assertEquals(View.INVISIBLE, bravo.getVisibility());

        // Beside the basket: no zone.
        sample.drag(ElementsPages.at(orange, 0.5f, 0.5f), ElementsPages.at(basket, 0.5f, -0.6f));
        // drag() ends with a 400 ms idle, so any action from the first drop has had time to run.
        assertEquals(View.INVISIBLE, bravo.getVisibility());

        sample.drag(ElementsPages.at(orange, 0.5f, 0.5f), ElementsPages.at(basket, 0.5f, 0.5f));
        // Read again after the drop, because the orange has moved; its centre must lie within 3
        // pixels of the basket's.
        float[] itemCenter = ElementsPages.at(orange, 0.5f, 0.5f);
        float[] zoneCenter = ElementsPages.at(basket, 0.5f, 0.5f);
        assertEquals(zoneCenter[0], itemCenter[0], 3);
        assertEquals(zoneCenter[1], itemCenter[1], 3);
        assertEquals(View.VISIBLE, bravo.getVisibility());
        sample.close();
    }
}
