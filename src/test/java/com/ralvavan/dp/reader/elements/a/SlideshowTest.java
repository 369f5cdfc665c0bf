package com.ralvavan.dp.reader.elements.a;


import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The slideshow page: an image collection with a timed swipe slideshow moves on by itself, image after
 * image, and starts over after the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void slideshowShowsImagesInTurnAndLoops() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        // showArticle is enough, because the slideshow moves on by itself and no touch waits for
        // the page turn.
        reader.showArticle(0);
        final LEImagesCollection slides = reader.laidOut("slides");

        // Waiting for 1, then 2, then 0 proves the order and the return to the first image. The
        // index and the pager's page must agree.
        reader.waitFor(() -> slides.getContentIndex() == 1 && slides.getPager().getCurrentPage() == 1);
        reader.waitFor(() -> slides.getContentIndex() == 2 && slides.getPager().getCurrentPage() == 2);
        reader.waitFor(() -> slides.getContentIndex() == 0 && slides.getPager().getCurrentPage() == 0);
        reader.close();
    }
}
