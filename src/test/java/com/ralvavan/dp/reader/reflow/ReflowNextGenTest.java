package com.ralvavan.dp.reader.reflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenLayout;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The reflow sample (showcase-r, package stubs/server-data/packages/reflow) opened in the reader: the
 * menu bar's reflow item shows the document's web reflow over the pages, its page served by the
 * reflow's local server, and the page's request for an article's pages brings the reader there.
 * Robolectric's WebView loads nothing, so the test asks the server what the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflowNextGenTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void theReflowItemShowsTheArticlesTextAndGoesBackToItsPage() throws Exception {
        ElementsPages pages = new ElementsPages(_folder.getRoot(), "reflow", null);
        final ReaderActivity reader = pages.reader();
        pages.waitFor(() -> reader.getGlasspane() != null);

        // The reflow item (the menu bar has it for the document's webReflow reader) opens the reflow
        // over the pages at the article read, the first.
        List<MenuBarItemDescription> items = reader.getAveDocument().getMenuBar().getItems();
        int reflowItem = -1;
        for (int i = 0; i < items.size(); i++) {
            reflowItem = items.get(i).getType() == MenuBarItemDescription.TYPE_REFLOW_NEXTGEN ? i : reflowItem;
        }
        Menu menu = reader.getGlasspane().getToolbarController().getToolbar().getMenu();
        assertNotNull(menu.findItem(reflowItem));
        menu.performIdentifierAction(reflowItem, 0);
        pages.waitFor(() -> ReflowNextGenServiceImpl.getInstance() != null && shown(ReflowNextGenServiceImpl.getInstance().getWebView()));
        WebView reflow = ReflowNextGenServiceImpl.getInstance().getWebView();
        pages.waitFor(() -> shadowOf(reflow).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8888/index.html#/en/lighthouse", shadowOf(reflow).getLastLoadedUrl());

        // The reflow's page and the articles' text, from the document's webReflow folder.
        assertTrue(get("/index.html").contains("aqfAppBridge"));
        assertTrue(get("/en/articles.json").contains("The new lantern was lit on Friday night"));

        // The page asks for the second article's pages: the reflow closes on them.
        post("/api/goToPdf", "{\"articleId\": \"harbour\"}");
        pages.waitFor(() -> !shown(reflow) && reader.getReaderView().getCurrentLayoutContainer() != null
                && "page-2".equals(reader.getReaderView().getCurrentLayoutContainer().getPageModel().getId()));

        pages.close();
    }

    /** The reflow's web view is over the pages, in its layout. */
    private static boolean shown(WebView reflow) {
        return reflow.getParent() instanceof ReflowNextGenLayout && reflow.isAttachedToWindow() && reflow.getVisibility() == View.VISIBLE;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8888" + path).openConnection(Proxy.NO_PROXY);
        try {
            assertEquals(200, connection.getResponseCode());
            return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8888" + path).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
