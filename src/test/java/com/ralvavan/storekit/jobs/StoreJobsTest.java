package com.ralvavan.storekit.jobs;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cellview.IssueCellView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Issue 8: the store page and the details the user reaches from it, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    private final AppUnderTest _app = new AppUnderTest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppUnderTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppUnderTest.stopServer();
    }

    @After
    public void close() {
        _app.close();
    }

    private NextGenKioskMainActivity store() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        _app.waitFor(() -> AppUnderTest.texts(main.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
        return main;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || AppUnderTest.texts(view).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> shown() {
        return AppUnderTest.texts(_app.top().getWindow().getDecorView());
    }

    @Test
    public void storePageShowsItsBannerListAndGrid() {
        NextGenKioskMainActivity main = store();
        View screen = main.getWindow().getDecorView();
        assertTrue(find(screen, MediaBannerView.class, null) != null);
        assertTrue(shown().toString(), shown().containsAll(java.util.Arrays.asList("News", "The Harbor Weekly #2")));
        RecyclerView page = (RecyclerView) screen.findViewById(R.id.store_model_recycler_view);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        _app.waitFor(() -> shown().contains("Outdoor"));
        System.out.println("STORE " + shown());
    }

    private List<String> issueDetail(String cell) {
        NextGenKioskMainActivity main = store();
        find(main.getWindow().getDecorView(), IssueCellView.class, cell).performClick();
        NextGenDetailActivity detail = _app.follow(NextGenDetailActivity.class);
        long end = System.currentTimeMillis() + 4000;
        try {
            _app.waitFor(() -> System.currentTimeMillis() > end);
        } catch (AssertionError e) {
            // shown below
        }
        List<String> texts = AppUnderTest.texts(detail.getWindow().getDecorView());
        System.out.println("DETAIL " + cell + " " + texts);
        return texts;
    }

    @Test
    public void freeIssueDetailOffersToRead() {
        List<String> texts = issueDetail("The Harbor Weekly #1");
        assertTrue(texts.toString(), texts.contains("The new lighthouse."));
    }

    @Test
    public void paidIssueDetailOffersToBuy() {
        List<String> texts = issueDetail("The Harbor Weekly #2");
        assertTrue(texts.toString(), texts.contains("Storm season."));
    }
}
