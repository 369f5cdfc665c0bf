/*
 * Covers three ways into the gallery of the elements-c sample. Two tests call the reader's menu
 * action for the gallery type and read the intent Robolectric records as the next started
 * activity. One of them builds that activity, finds its image strip and sort spinner, and checks
 * the strip's order before and after the second sort is picked. The other backs out of the gallery
 * and expects the same menu action to start it again. The third taps the page's gallery button.
 * GalleryControler.release runs after every test.
 */
package com.ralvavan.dp.reader.elements.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gallery of the elements sample (gallery.xml) opened from the reader's menu, its images
 * sorted by the first sort, then by the one the reader picks, and again after its Back; and opened by
 * the page's gallery button.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void releaseGallery() {
        // As an @After method this runs after each test, including a failed one, so no test starts
        // with what an earlier one left in GalleryControler.
        GalleryControler.release();
    }

    @Test
    public void galleryFromMenuSortsItsImages() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-c", null);

        // The gallery button of the menu bar.
        sample.reader().onMenuAction(null, MenuBarItemDescription.TYPE_GALLERY, null);
        // Robolectric removes the intent it returns from its record of started activities and
        // returns null when nothing was started, which the assertNotNull catches.
        Intent started = shadowOf(sample.reader()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());

        // setup takes the activity through create, start, resume and making it visible, so its
        // views can be searched.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup();
        // Gives the gallery's posted work time to run before the strip is read.
        sample.idle(200);
        View content = gallery.get().getWindow().getDecorView();
        GalleryAbsSpinner strip = ElementsPages.find(content, GalleryAbsSpinner.class);
        // First sort, by author: Adam Cole's lantern, then Zoe Marin's harbor.
        assertEquals("lantern", ((LEImageDescription) strip.getAdapter().getItem(0)).getID());

        Spinner sorts = ElementsPages.find(content, Spinner.class);
        assertEquals("By title", sorts.getAdapter().getItem(1));
        // Picks the second entry, checked above to read By title. Harbor then comes before
        // lantern, the reverse of the author order.
        sorts.setSelection(1);
        sample.idle(300);
        assertEquals("harbor", ((LEImageDescription) strip.getAdapter().getItem(0)).getID());
        assertEquals("lantern", ((LEImageDescription) strip.getAdapter().getItem(1)).getID());

        // Ends the gallery activity's life cycle before the reader sample is closed.
        gallery.pause().stop().destroy();
        sample.close();
    }

    @Test
    public void galleryFromMenuOpensAgainAfterItsBack() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-c", null);

        sample.reader().onMenuAction(null, MenuBarItemDescription.TYPE_GALLERY, null);
        // Backs out of the gallery opened over the reader, so the second menu action below must
        // start the activity again.
        sample.back(sample.over(GalleryActivity.class));
        sample.reader().onMenuAction(null, MenuBarItemDescription.TYPE_GALLERY, null);
        Intent again = shadowOf(sample.reader()).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(GalleryActivity.class.getName(), again.getComponent().getClassName());
        sample.close();
    }

    @Test
    public void galleryButtonOfThePageOpensTheGallery() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-c", null);

        // Reaches the gallery by tapping the page element instead of calling the menu action.
        sample.tap(sample.laidOut("gallery-button"));
        Intent started = shadowOf(sample.reader()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        sample.close();
    }
}
