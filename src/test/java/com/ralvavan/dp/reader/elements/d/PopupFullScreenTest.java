/*
 * Opens article 3 of the elements-a sample in two tests. One taps the info button and waits for
 * the latest popup window to be a showing LEPopupContainer. It checks that the popup's layout
 * element has the ID info and waits until that element's view tree shows a bitmap. The other
 * double taps the poster and checks the started intent: its target is the full screen image
 * activity and its path is images/red.png under the sample folder. It then builds that activity
 * and waits for its pan-zoom view to show a bitmap. showsPicture searches a view tree depth first.
 */
package com.ralvavan.dp.reader.elements.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.utils.widgets.PanZoomImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The popup and full screen page of the elements sample (stubs/server-data/packages/elements-a): a tap on
 * the info button opens its popup with the picture it holds; a double tap on the poster shows the
 * poster's image in the full screen activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupFullScreenTest {

    private static final int POPUP_PAGE = 3;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void buttonOpensItsPopup() throws Exception {
        final ElementsPages pages = new ElementsPages(_folder.getRoot(), "elements-a", null);
        pages.goToArticle(POPUP_PAGE);

        pages.tap(pages.laidOut("info-button"));
        // popup() is read again on each poll because the popup appears only once the tap is
        // handled; instanceof is also false while it is still null.
        pages.waitFor(() -> popup() instanceof LEPopupContainer && popup().isShowing());
        final LEPopupContainer popup = (LEPopupContainer) popup();
        assertEquals("info", popup.getLayoutElement().getLayoutElementDescription().getID());
        // Polled rather than asserted once, since the check passes only after a bitmap is set on
        // an image view in the popup.
        pages.waitFor(() -> showsPicture(popup.getLayoutElement()));
        popup.dismiss();
        pages.close();
    }

    @Test
    public void posterGoesFullScreen() throws Exception {
        final ElementsPages pages = new ElementsPages(_folder.getRoot(), "elements-a", null);
        pages.goToArticle(POPUP_PAGE);
        LEImage poster = pages.laidOut("poster");
        pages.doubleTap(poster);
        Intent fullScreen = shadowOf(pages.reader()).getNextStartedActivity();
        assertEquals(LEImageFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(new File(pages.folder, "images/red.png").getAbsolutePath(), fullScreen.getStringExtra(LEImageFullScreenActivity.IMAGE_PATH));

        // Builds the activity from the very intent the reader started, so it receives the same
        // image path extra.
        ActivityController<LEImageFullScreenActivity> shown = Robolectric.buildActivity(LEImageFullScreenActivity.class, fullScreen).setup();
        final PanZoomImageView image = ElementsPages.find(shown.get().getWindow().getDecorView(), PanZoomImageView.class);
        pages.waitFor(() -> showsPicture(image));
        shown.pause().stop().destroy();
        pages.close();
    }

    /** Whether an image view in the view's tree shows a picture. */
    private static boolean showsPicture(View view) {
        // An image view counts only when its drawable is a BitmapDrawable holding a bitmap; any
        // other drawable, or none, gives false.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null;
        }
        // A group is searched child by child, depth first, stopping at the first match. An empty
        // group, or a view that is neither kind, gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsPicture(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PopupWindow popup() {
        // Robolectric returns the last popup window shown in the application, or null when none
        // has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
