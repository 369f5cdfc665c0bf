package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spot the differences page: two pictures one above the other, each difference tappable on
 * either; the count of differences left goes down once a difference (not once a side), and the last
 * one runs the game's finished actions.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotDifferencesTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void findingEveryDifferenceFinishesTheGame() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.SPOT);
        LayoutElement<?> count = sample.element("spot-count");
        LayoutElement<?> bravo = sample.element("spot-bravo");
        // Taps wait for the count to show 2 and for the lower picture's sun to be laid out.
        sample.waitFor(() -> left(count) == 2
                && sample.element("spot-sun-CLONE") != null && sample.element("spot-sun-CLONE").getWidth() > 0);
        // The copy of each difference sits on the lower picture; the pictures move together.
        assertTrue(ElementsPages.at(sample.element("spot-hat-CLONE"), 0, 0)[1] > ElementsPages.at(sample.element("spot-hat"), 0, 1)[1]);
        // Each sub-layout's current container is bound to the other's, both ways, so the two
        // pictures move together.
        LESubLayout upper = sample.element("spot-game-LAYOUT1");
        LESubLayout lower = sample.element("spot-game-LAYOUT2");
        assertSame(lower.getCurrentLayoutContainer(), upper.getCurrentLayoutContainer()._boundContainer);
        assertSame(upper.getCurrentLayoutContainer(), lower.getCurrentLayoutContainer()._boundContainer);

        sample.tap(ElementsPages.at(sample.element("spot-hat"), 0.5f, 0.5f));
        sample.waitFor(() -> left(count) == 1);
        // The same difference on the other picture counts no more.
        sample.tap(ElementsPages.at(sample.element("spot-hat-CLONE"), 0.5f, 0.5f));
        // Nothing should change here, so a fixed idle gives a late change the chance to show
        // before the count is checked.
        sample.idle(200);
        assertEquals(1, left(count));
        assertEquals(View.INVISIBLE, bravo.getVisibility());

        sample.tap(ElementsPages.at(sample.element("spot-sun-CLONE"), 0.5f, 0.5f));
        sample.waitFor(() -> bravo.getVisibility() == View.VISIBLE);
        assertEquals(0, left(count));
        sample.close();
    }

    /** The count of differences left the label shows. */
    private static int left(LayoutElement<?> label) {
        String shown = HideAndSeekTest.shown(label);
        int end = shown.indexOf("</body>");
        // The number is the text between the last '>' before "</body>" and "</body>", trimmed:
        // "<body> 2 </body>" gives 2. Without "</body>" the result is -1; text that is not a
        // number throws.
        return end < 0 ? -1 : Integer.parseInt(shown.substring(shown.lastIndexOf('>', end) + 1, end).trim());
    }
}
