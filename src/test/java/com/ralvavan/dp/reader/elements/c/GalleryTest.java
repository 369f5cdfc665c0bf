package com.ralvavan.dp.reader.elements.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of the elements sample (gallery.xml) opened from the reader's menu, its images
 * sorted by the first sort, then by the one the reader picks.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void releaseGallery() {
        GalleryControler.release();
    }

    @Test
    public void galleryFromMenuSortsItsImages() throws Exception {
        ElementsSample sample = new ElementsSample();
        ActivityController<ReaderPrivateActivity> reader = sample.open(ElementsSample.copy(_folder.getRoot(), null), null);

        // The gallery button of the menu bar.
        reader.get().onMenuAction(null, MenuBarItemDescription.TYPE_GALLERY, null);
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup();
        sample.idle(200);
        View content = gallery.get().getWindow().getDecorView();
        GalleryAbsSpinner strip = find(content, GalleryAbsSpinner.class).get(0);
        // First sort, by author: Adam Cole's lantern, then Zoe Marin's harbor.
        assertEquals("lantern", ((LEImageDescription) strip.getAdapter().getItem(0)).getID());

        Spinner sorts = find(content, Spinner.class).get(0);
        assertEquals("By title", sorts.getAdapter().getItem(1));
        sorts.setSelection(1);
        sample.idle(300);
        assertEquals("harbor", ((LEImageDescription) strip.getAdapter().getItem(0)).getID());
        assertEquals("lantern", ((LEImageDescription) strip.getAdapter().getItem(1)).getID());

        gallery.pause().stop().destroy();
        reader.pause().stop().destroy();
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
