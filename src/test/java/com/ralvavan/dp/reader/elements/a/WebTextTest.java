/*
 * Opens the elements-a sample in an ElementsPages reader at article index 2 and checks the
 * WebViews inside its "browser" and "note" elements through Robolectric shadows. Each test builds
 * its own reader under the temporary folder. It uses waitFor to let views and loads appear
 * asynchronously, and closes the reader at the end. One test calls the page's JavaScript interface
 * by reflection and watches the note's visibility; the others check the browser's file-access
 * settings and the CSS in the note's generated HTML.
 */
package com.ralvavan.dp.reader.elements.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The web view and rich text page: the web view shows the package's local page, the rich text its
 * text; the page's button, through the reader's Java interface, hides the rich text.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTextTest {

    /**
     * A fresh folder for each test, removed afterwards, so readers built on its root never share
     * files.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void webViewShowsLocalPageWhoseButtonHidesRichText() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        reader.showArticle(2);

        final LEWebView browser = reader.laidOut("browser");
        final LEText note = reader.laidOut("note");
        final String page = "file://" + new File(reader.folder, "web/page.html").getAbsolutePath();
        // The WebView appears asynchronously, so find is null-checked before its shadow's last
        // loaded URL is compared.
        reader.waitFor(() -> ElementsPages.find(browser, WebView.class) != null
                && page.equals(shadowOf(ElementsPages.find(browser, WebView.class)).getLastLoadedUrl()));
        // Rich text arrives through loadDataWithBaseURL, which the shadow records, so its data can
        // be searched for the note's text.
        reader.waitFor(() -> ElementsPages.find(note, WebView.class) != null
                && shadowOf(ElementsPages.find(note, WebView.class)).getLastLoadDataWithBaseURL() != null
                && shadowOf(ElementsPages.find(note, WebView.class)).getLastLoadDataWithBaseURL().data.contains("A note in rich text."));
        // Checked before the action, so the later wait shows that the action changed it.
        assertEquals(View.VISIBLE, note.getVisibility());

        // The button's script: WebViewJsInterface.JsActionToAndroid with the page's action.
        Object js = shadowOf(ElementsPages.find(browser, WebView.class)).getJavascriptInterface("WebViewJsInterface");
        // setAccessible lets invoke succeed even when the interface's class itself is not public.
        Method call = js.getClass().getMethod("JsActionToAndroid", String.class);
        call.setAccessible(true);
        call.invoke(js, "<actions><action name=\"hideElement\" contentId=\"note\" hidden=\"1\"/></actions>");
        // Any state other than VISIBLE passes, whether INVISIBLE or GONE.
        reader.waitFor(() -> note.getVisibility() != View.VISIBLE);
        reader.close();
    }

    @Test
    public void localPageReadsNoOtherFileNorOtherOrigin() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        reader.showArticle(2);
        final LEWebView browser = reader.laidOut("browser");
        reader.waitFor(() -> ElementsPages.find(browser, WebView.class) != null);
        // Both flags false mean script in a file page can reach neither other file URLs nor any
        // other origin.
        WebSettings settings = ElementsPages.find(browser, WebView.class).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        reader.close();
    }

    @Test
    public void richTextOfAJustifiedStyleIsJustified() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        reader.showArticle(2);
        final LEText note = reader.laidOut("note");
        // Only the presence of data is awaited here; its content is checked below.
        reader.waitFor(() -> ElementsPages.find(note, WebView.class) != null
                && shadowOf(ElementsPages.find(note, WebView.class)).getLastLoadDataWithBaseURL() != null);
        // The note's style is justified: its page gets the CSS keyword.
        String html = shadowOf(ElementsPages.find(note, WebView.class)).getLastLoadDataWithBaseURL().data;
        // The HTML is the failure message, so a failing run prints the page.
        assertTrue(html, html.contains("text-align:justify;"));
        reader.close();
    }
}
