package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFile;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A clip of a page of the issue read in the app: cut with the clipping tool from the menu bar,
 * saved, found in the clippings list of the main screen's drawer after a restart of the app, and
 * the issue opened from it at the clipped page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingsTest extends OpenedIssueTest {

    @Test
    public void clipIsListedAndOpensTheIssueAtItsPage() throws Exception {
        cutClipOfPage3();
        // Read on to the cover, where the reader would open next time, and close it.
        readerView().goToPageInArticle(0, 0);
        waitForPage("page-1");
        _reader.finish();
        // The app's process ends and starts again, with a new issue manager.
        _main = _app.restart(NextGenKioskMainActivity.class);
        assertNotSame(_manager, ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager());

        GridView clips = showClippings();
        clips.performItemClick(clips.getChildAt(0), 0, clips.getAdapter().getItemId(0));

        ClipDetailActivity clip = _app.follow(ClipDetailActivity.class);
        button(find(clip.getWindow().getDecorView(), ClippingMenuBarLayout.class), ClipDetailActivity.EXTRA_RESULT_GOTOREADER).performClick();
        // The system hands the detail's result back to the main screen.
        shadowOf(_main).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        _reader = _app.follow(ReaderPrivateActivity.class);
        waitFor(() -> readerView() != null);
        waitForPage("page-3");
    }

    @Test
    public void clipRenamedInClippingsOpenedAgainTakesTheName() throws Exception {
        cutClipOfPage3();
        _reader.finish();
        // The clippings list opened and left for the store, twice, then opened again.
        for (int i = 0; i < 2; i++) {
            showClippings();
            drawerItem("Store");
            waitFor(() -> !(_main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ClippingFragment));
        }
        EditText name = rename(showClippings(), "Harbor");
        assertEquals("Harbor", name.getText().toString());
    }

    @Test
    public void clipRenamedInClippingsAfterReadingIsRenamed() throws Exception {
        cutClipOfPage3();
        _reader.finish();
        waitFor(_reader::isDestroyed);
        GridView clips = showClippings();
        rename(clips, "Harbor");
        assertEquals("Harbor", ((ClippingFile) clips.getAdapter().getItem(0)).getFileName());
    }

    /** The user taps the name of the list's clip, types another and presses Done. */
    private EditText rename(GridView clips, String newName) {
        EditText name = find(clips.getChildAt(0), EditText.class);
        name.performClick();
        name.setText(newName);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return name;
    }

    /** Cuts a clip of the issue's third page with the clipping tool of the menu bar and saves it. */
    private void cutClipOfPage3() throws Exception {
        readerView().goToPageInArticle(1, 1);
        waitForPage("page-3");
        menu(MenuBarItemDescription.TYPE_SCREENSHOT);
        KioskClippingActivity clipping = _app.follow(KioskClippingActivity.class);
        button(find(clipping.getWindow().getDecorView(), ClippingMenuBarLayout.class), ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE.name()).performClick();
        waitFor(clipping::isFinishing);
    }

    /** Picks the main screen's drawer entry of this title. */
    private void drawerItem(String title) {
        ListView drawer = _main.findViewById(R.id.left_drawer);
        int position = Arrays.asList(_main.getResources().getStringArray(R.array.afsmt_drawer_title_array)).indexOf(title);
        drawer.performItemClick(null, position, position);
    }

    /** Opens the clippings list from the main screen's drawer, up to its one clip shown. */
    private GridView showClippings() {
        drawerItem("Clippings");
        waitFor(() -> _main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ClippingFragment);
        GridView clips = find(_main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), GridView.class);
        waitFor(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == 1 && clips.getChildCount() == 1);
        return clips;
    }

    /** The button of a clipping menu bar under its key. */
    private static View button(ClippingMenuBarLayout bar, String key) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (key.equals(bar.getChildAt(i).getTag(ClippingMenuBarLayout.SHAREVIEW_TAG_KEY))) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("No button " + key);
    }
}
