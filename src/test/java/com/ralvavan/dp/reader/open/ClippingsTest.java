package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * A clip of a page of the opened issue: cut with the clipping tool from the menu bar, saved, found
 * in the clippings list, and the issue opened from it at the clipped page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingsTest extends OpenedIssueTest {

    /** The screen of the clippings list, which reads the issues from the kiosk's issue manager. */
    public static class ClippingsScreen extends FragmentActivity implements ClippingFragment.IClippingListener {
        static IssueController issues;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClippingFragment(), ClippingFragment.CLIPPING_FRAGMENT_TAG).commitNow();
        }

        @Override
        public IssueController getIssueController() {
            return issues;
        }
    }

    @Test
    public void clipIsListedAndOpensTheIssueAtItsPage() throws Exception {
        readerView().goToPageInArticle(1, 1);
        waitForPage("page-3");
        menu(MenuBarItemDescription.TYPE_SCREENSHOT);
        Intent started = shadowOf(_reader).getNextStartedActivity();
        assertEquals(KioskClippingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<KioskClippingActivity> tool = Robolectric.buildActivity(KioskClippingActivity.class, started).setup();
        final KioskClippingActivity clipping = tool.get();
        button(find(clipping.getWindow().getDecorView(), ClippingMenuBarLayout.class), ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE.name()).performClick();
        waitFor(clipping::isFinishing);
        tool.pause().stop().destroy();
        // Read on to the cover, where the reader would open next time.
        readerView().goToPageInArticle(0, 0);
        waitForPage("page-1");
        _controller.pause().stop().destroy();

        // The kiosk reads the issue as the application does, with the reader's extras.
        _manager.initialize(_context, new IssueManagerImpl.OnReaderCalledListener() {
            @Override
            public void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String zaveId, String zavePath, Map<String, Object> extras) {
                KioskUtils.startReader(activity, issue, sourceId, zaveId, zavePath, extras);
            }
        }, null);
        ClippingsScreen.issues = _manager;
        ActivityController<ClippingsScreen> screen = Robolectric.buildActivity(ClippingsScreen.class).setup();
        final GridView clips = find(screen.get().getWindow().getDecorView(), GridView.class);
        waitFor(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == 1 && clips.getChildCount() == 1);
        clips.performItemClick(clips.getChildAt(0), 0, clips.getAdapter().getItemId(0));

        Intent detail = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        ActivityController<ClipDetailActivity> clip = Robolectric.buildActivity(ClipDetailActivity.class, detail).setup();
        button(find(clip.get().getWindow().getDecorView(), ClippingMenuBarLayout.class), ClipDetailActivity.EXTRA_RESULT_GOTOREADER).performClick();
        assertEquals(ClipDetailActivity.RESULTCODE_GOTOREADER, shadowOf(clip.get()).getResultCode());
        shadowOf(screen.get()).receiveResult(detail, ClipDetailActivity.RESULTCODE_GOTOREADER, shadowOf(clip.get()).getResultIntent());
        clip.pause().stop().destroy();

        final Intent[] reader = new Intent[1];
        waitFor(() -> (reader[0] = shadowOf(screen.get()).getNextStartedActivity()) != null
                && reader[0].getComponent().getClassName().equals(ReaderPrivateActivity.class.getName()));
        PagePositionLocation location = (PagePositionLocation) reader[0].getSerializableExtra("readerLocation");
        assertEquals(1, location.getNumSection());
        assertEquals(1, location.getNumSpread());
        _controller = Robolectric.buildActivity(ReaderPrivateActivity.class, reader[0]).setup();
        _reader = _controller.get();
        waitFor(() -> readerView() != null);
        waitForPage("page-3");
        screen.pause().stop().destroy();
        ClippingsScreen.issues = null;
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
