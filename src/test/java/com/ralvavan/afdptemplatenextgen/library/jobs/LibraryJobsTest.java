/*
 * Covers the library and the store search, each reached from the main screen. getIssues sets up
 * the content by redeeming a voucher and getting a free issue through LibraryUser, and openLibrary
 * follows back to the main screen and opens the library fragment from the drawer. The find and
 * shows helpers check screens by substring over the texts AppUnderTest collects from a view tree,
 * and find walks that tree depth-first. Each test gets its own AppUnderTest, while one server,
 * started and stopped once, serves the whole class.
 */
package com.ralvavan.afdptemplatenextgen.library.jobs;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvavan.afdptemplatemodule.search.ModuleSearchableActivity;
import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.storekit.view.cellview.IssueCellView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The library and the store search, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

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

    @Test
    public void libraryListsTheTitlesOfTheIssuesGot() {
        _app.launch(NextGenKioskMainActivity.class);
        getIssues();
        View library = openLibrary();
        // Both titles must appear: getIssues brings one through the voucher and one through the
        // free issue.
        _app.waitFor(() -> shows(library, "Mountain Trails") && shows(library, "The Harbor Weekly"));
    }

    @Test
    public void aTitleOfTheLibraryListsItsIssues() {
        titleListsOnlyItsIssues(false);
    }

    @Test
    public void offlineATitleOfTheLibraryListsOnlyItsIssues() {
        titleListsOnlyItsIssues(true);
    }

    /** Opens Mountain Trails of the library, with the device's network gone when offline, and sees its issue alone. */
    private void titleListsOnlyItsIssues(boolean offline) {
        _app.launch(NextGenKioskMainActivity.class);
        getIssues();
        View library = openLibrary();
        _app.waitFor(() -> find(library, "Mountain Trails") != null);
        if (offline) {
            // The network goes away only after the library has loaded and before the tap, so the
            // issues screen has to be built without it.
            shadowOf((ConnectivityManager) library.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        find(library, "Mountain Trails").performClick();
        NextGenIssuesLibraryActivity issues = _app.follow(NextGenIssuesLibraryActivity.class);
        _app.waitFor(() -> shows(issues.getWindow().getDecorView(), "Mountain Trails #1"));
        // This check is what makes the list "only its issues": an issue of the other title must
        // not show.
        assertFalse(shows(issues.getWindow().getDecorView(), "The Harbor Weekly #1"));
    }

    @Test
    public void theIssueReadShowsInTheLibrarysLastRead() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        getIssues().read(main, "harbor-001");
        View library = openLibrary();
        // The last-read row is recognised by the text resource for something read just now.
        String now = main.getString(R.string.library_last_read_now);
        _app.waitFor(() -> AppUnderTest.texts(library).contains(now));
    }

    /** An issue opened again from the library's last read reaches the app's analytics as read. */
    @Test
    public void anIssueReadFromTheLastReadIsSentToAnalytics() {
        List<String> sent = new ArrayList<>();
        // The app's own controllers can't start here (no Play services): one that notes what it gets.
        NextGenApplication.getInstance().getKioskControllerFactory().getAnalyticsController().addAnalyticsController((AnalyticsDispatcherInterface.AnalyticsControllerInterface<?>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AnalyticsDispatcherInterface.AnalyticsControllerInterface.class}, (proxy, method, args) -> {
                    // Only the method name is matched, so any sendEvent overload on the interface
                    // is recorded.
                    if (method.getName().equals("sendEvent")) {
                        sent.add(((DefaultAnalyticsEvent) args[0]).getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
                    }
                    return null;
                }));
        getIssues().read(_app.launch(NextGenKioskMainActivity.class), "harbor-001");
        View library = openLibrary();
        _app.waitFor(() -> ElementsPages.find(library, LastReadItemView.class) != null);
        ElementsPages.find(library, LastReadItemView.class).performClick();
        // "/Read" is the action the analytics event carries when an issue is opened for reading.
        _app.waitFor(() -> sent.contains("/Read"));
    }

    /** Redeems a voucher and gets a free issue. */
    private LibraryUser getIssues() {
        LibraryUser user = new LibraryUser(_app);
        // The voucher code and the issue id are the ones the tests' server answers to; the tests
        // of this class look for their titles.
        user.redeem("TRAILS-FREE");
        user.getFree("harbor-001");
        return user;
    }

    /** Opens the library from the main screen's drawer. */
    private View openLibrary() {
        NextGenKioskMainActivity main = _app.follow(NextGenKioskMainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 1 is fixed here as the Library entry, unlike pick in StartJobsTest, which looks
        // the position up by title.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        _app.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LibraryFragment);
        // The library is checked through the fragment's own view, not the whole window.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The library's title row showing the text. */
    private static LibraryTitleItemView find(View view, String text) {
        // Matching goes through shows, so a row whose text only contains the query also counts;
        // for example, "Mountain Trails" matches a row reading "Mountain Trails (1)".
        if (view instanceof LibraryTitleItemView && shows(view, text)) {
            return (LibraryTitleItemView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and depth-first; the first matching row wins, and
            // null comes back when no row in the tree matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LibraryTitleItemView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchFindsTheIssueOfAWord() {
        ModuleSearchableActivity results = search("lighthouse");
        _app.waitFor(() -> shows(results.getWindow().getDecorView(), "The Harbor Weekly #1"));
    }

    @Test
    public void aSearchResultTappedOpensItsDetail() {
        View results = search("storm").getWindow().getDecorView();
        _app.waitFor(() -> shows(results, "The Harbor Weekly #2"));
        // Tapping the first IssueCellView on the results screen is enough, because waitFor above
        // made sure "The Harbor Weekly #2" is among them.
        ElementsPages.find(results, IssueCellView.class).performClick();
        View detail = _app.follow(NextGenDetailActivity.class).getWindow().getDecorView();
        _app.waitFor(() -> shows(detail, "The Harbor Weekly #2"));
    }

    @Test
    public void searchWithoutMatchSaysSo() {
        ModuleSearchableActivity results = search("zeppelin");
        // The empty state is recognised by the app's empty-content string resource, not by a
        // literal.
        String none = results.getString(R.string.afsmt_empty_content);
        _app.waitFor(() -> AppUnderTest.texts(results.getWindow().getDecorView()).contains(none));
    }

    /** Types the query in the main screen's search field and follows the app to its results. */
    private ModuleSearchableActivity search(String query) {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        // The search field is the action view of options menu item 1 on the main screen.
        SearchView field = (SearchView) shadowOf(main).getOptionsMenu().findItem(1).getActionView();
        // Passing true submits the query, which starts the results activity that follow then
        // takes.
        field.setQuery(query, true);
        return _app.follow(ModuleSearchableActivity.class);
    }

    /**
     * Matches by substring over every collected text, so "The Harbor Weekly #1" would also be
     * found in "The Harbor Weekly #10".
     */
    private static boolean shows(View view, String text) {
        for (String shown : AppUnderTest.texts(view)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
