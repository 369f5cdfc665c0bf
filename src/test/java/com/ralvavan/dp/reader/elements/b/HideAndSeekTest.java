package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hide and seek page: the things are sought in turn (title and count shown above the scene); a
 * tap on a thing not yet sought does nothing, the sought one moves on to the next, and the last one
 * runs the game's finished actions.
 */
@RunWith(RobolectricTestRunner.class)
public class HideAndSeekTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void findingTheThingsInTurnFinishesTheGame() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.SEEK);
        LayoutElement<?> title = sample.element("seek-title");
        LayoutElement<?> count = sample.element("seek-count");
        LayoutElement<?> bravo = sample.element("seek-bravo");
        // Taps are only sent once the first title, the "0 / 1" count and a laid-out dog are all
        // there; a tap on an element with no width yet would land on nothing.
        sample.waitFor(() -> shown(title).contains("Cat") && shown(count).contains("0 / 1")
                && sample.element("seek-dog") != null && sample.element("seek-dog").getWidth() > 0);

        // The dog is not sought yet.
        sample.tap(ElementsPages.at(sample.element("seek-dog"), 0.5f, 0.5f));
        // No wait here: the tap on the dog changes nothing, so the title must still read "Cat"
        // straight away.
        assertTrue(shown(title).contains("Cat"));

        sample.tap(ElementsPages.at(sample.element("seek-cat"), 0.5f, 0.5f));
        sample.waitFor(() -> shown(title).contains("Dog"));
        // The bravo stays hidden while a thing is still to be sought.
        assertEquals(View.INVISIBLE, bravo.getVisibility());

        sample.tap(ElementsPages.at(sample.element("seek-dog"), 0.5f, 0.5f));
        sample.waitFor(() -> bravo.getVisibility() == View.VISIBLE);
        sample.close();
    }

    /** The text a label element last showed. */
    static String shown(LayoutElement<?> label) {
        // The label's text is the data of the last loadDataWithBaseURL on a WebView child; the
        // first child that has loaded any wins, and a label with none gives "".
        for (int i = 0; i < label.getChildCount(); i++) {
            View child = label.getChildAt(i);
            if (child instanceof WebView && shadowOf((WebView) child).getLastLoadDataWithBaseURL() != null) {
                return shadowOf((WebView) child).getLastLoadDataWithBaseURL().data;
            }
        }
        return "";
    }
}
