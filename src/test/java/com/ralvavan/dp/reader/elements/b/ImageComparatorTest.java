package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The image comparator page: the split between the before and after images starts half way, goes
 * where the reader taps and follows a finger sliding across.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageComparatorTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void theSplitFollowsTheFinger() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.COMPARE);
        LEImageComparator comparator = sample.element("compare-slider");
        // Children: the after image under the before image, clipped at the split.
        ImageView before = (ImageView) comparator.getChildAt(1);
        // Taps are sent only once the before image has its drawable and the comparator has a
        // width.
        sample.waitFor(() -> before.getDrawable() != null && comparator.getWidth() > 0);
        // Drawable levels run from 0 to 10000, so the half-way start is 5000.
        assertEquals(5000, before.getDrawable().getLevel());

        sample.tap(ElementsPages.at(comparator, 0.25f, 0.5f));
        // A tap at a quarter of the width moves the split there: 0.25 × 10000 = 2500, within 200.
        assertEquals(2500, before.getDrawable().getLevel(), 200);

        sample.drag(ElementsPages.at(comparator, 0.3f, 0.4f), ElementsPages.at(comparator, 0.8f, 0.4f));
        // After a drag the split sits where the finger ends (0.8 → 8000), not where it started or
        // by how far it moved.
        assertEquals(8000, before.getDrawable().getLevel(), 200);
        // The after image, of the same shape, is split at the same place.
        ImageView after = (ImageView) comparator.getChildAt(0);
        assertEquals(before.getDrawable().getLevel(), after.getDrawable().getLevel());
        sample.close();
    }
}
