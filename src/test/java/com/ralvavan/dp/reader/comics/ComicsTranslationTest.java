package com.ralvavan.dp.reader.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.translation.AnnotationPin;
import com.ralvavan.dp.reader.layoutelements.translation.LEImageComics;
import com.ralvavan.dp.reader.layoutelements.translation.render.HtmlTranslationRenderImpl;
import com.ralvavan.dp.reader.layoutelements.translation.render.JsTranslationRenderInterface;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.fanga.ComicsSettings;
import com.ralvavan.framework.utils.view.fresco.CacheBitmapDraweeView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.reflect.FieldUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The comics issue (lantern-001, package stubs/server-data/packages/comics) opened in the reader in
 * French, as an app opens a comic in another language: the reader's comics settings name the
 * package's locales, paneling and translation. The translated page is drawn by the translation render
 * page (translationrender/index.html) in the renderer's WebView; Robolectric runs no JavaScript, so
 * the test answers for the page through its "Android" interface, as the page does. Opened in its own
 * language, the page image is read from the package instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicsTranslationTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void aComicsPageOpensWithItsTranslationBubbles() throws Exception {
        File issue = new File(_folder.getRoot(), "issue");
        FileUtils.copyDirectory(new File("stubs/server-data/packages/comics"), issue);
        ComicsSettings french = new ComicsSettings(new File(issue, "locales.json").getPath(), new File(issue, "paneling.json").getPath(),
                new File(issue, "translation.json").getPath(), "fr", Collections.<String, String>emptyMap());
        Map<String, Object> extras = new HashMap<>();
        extras.put("ExtraComicsSettings", french);
        // What KioskUtils.startReader gives for the issue: the rendered pages are cached under its id.
        IssueData issueData = new IssueData();
        issueData.setIssueId("lantern-001");
        issueData.setIssueName("Lantern Tales #1");
        extras.put("ExtraIssueData", issueData);

        ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class,
                ReaderStart.intent(issue, "lantern-001", extras)).setup();
        final ReaderActivity reader = controller.get();

        // The renderer's WebView loads the render page, which the app ships.
        waitFor(() -> HtmlTranslationRenderImpl.isInstanced() && webView() != null
                && "file:///android_asset/translationrender/index.html".equals(shadowOf(webView()).getLastLoadedUrl()));
        try (InputStream html = RuntimeEnvironment.getApplication().getAssets().open("translationrender/index.html")) {
            assertTrue(IOUtils.toString(html, "UTF-8").contains("displaySpread: function (index, width, height, pages)"));
        }
        final ShadowWebView page = shadowOf(webView());
        JsTranslationRenderInterface android = (JsTranslationRenderInterface) page.getJavascriptInterface("Android");

        // Loaded, the page is given the package's paneling and French translation.
        android.handleNotification("[\"onload\"]");
        waitFor(() -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().startsWith("AF.init("));
        String init = page.getLastEvaluatedJavascript().replace("\\/", "/");
        assertTrue(init, init.contains(new File(issue, "paneling.json").getPath()) && init.contains(new File(issue, "translation.json").getPath()));
        // The reader shows the comic only once the render is ready.
        idle(300);
        assertNull(reader.getReaderView());

        android.handleNotification("[\"ready\"]");
        // The comics page element has its spread laid out by the render page, at twice the spread's
        // size, from its page image.
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null
                && page.getLastEvaluatedJavascript().startsWith("AF.displaySpread("));
        LayoutContainer container = reader.getReaderView().getCurrentLayoutContainer();
        assertEquals("AF.displaySpread(0,1200,1600,['" + new File(issue, "pages/page1.png").getPath() + "'])",
                page.getLastEvaluatedJavascript().replace("\\/", "/"));

        // The page's bubbles carry the French texts (its note pin's shows in the annotation bar).
        assertEquals("<i>Ding</i> : la cloche du port.",
                container.getPageModel().getReadingMotions().get(0).getAllAnnotationTranslations().get("n1").getTranslation());

        controller.pause().stop().destroy();
    }

    @Test
    public void aDoubleTapOnAPanelStartsTheGuidedReading() throws Exception {
        ActivityController<ReaderPrivateActivity> controller = open("translation.json", "fr");
        final ReaderActivity reader = controller.get();
        waitFor(() -> HtmlTranslationRenderImpl.isInstanced() && webView() != null);
        JsTranslationRenderInterface android = (JsTranslationRenderInterface) shadowOf(webView()).getJavascriptInterface("Android");
        android.handleNotification("[\"onload\"]");
        android.handleNotification("[\"ready\"]");
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null);
        idle(500);

        // A double tap on the page's first panel (its upper half) reads the comic panel by panel.
        LayoutContainer container = reader.getReaderView().getCurrentLayoutContainer();
        int[] at = new int[2];
        container.getLocationInWindow(at);
        float x = at[0] + container.getWidth() / 2f;
        float y = at[1] + container.getHeight() * 0.3f;
        long time = SystemClock.uptimeMillis();
        for (long down = time; down <= time + 100; down += 100) {
            reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        waitFor(() -> reader.getGuidedNavigationManager().isRunning());
        assertEquals("sky", reader.getGuidedNavigationManager().getNavigator().getCurrentRZ().getSceneID());
        assertTrue(reader.getGuidedNavigationManager().isNavigationBarVisibility());

        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageImageShownAgainKeepsOnePinPerNote() throws Exception {
        // The comic in its own language: its page image is read from the package, no render page.
        ActivityController<ReaderPrivateActivity> controller = open(null, "en");
        final ReaderActivity reader = controller.get();
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null
                && !reader.getReaderView().getCurrentLayoutContainer().getLayoutElements().isEmpty());
        final LEImageComics comics = (LEImageComics) reader.getReaderView().getCurrentLayoutContainer().getLayoutElements().get(0);
        // The page's one note (n1) has its pin once the image is shown.
        waitFor(() -> pins(comics) == 1);

        // The image loaded a second time, as after a pause, keeps the one pin.
        Bitmap image = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        image.setPixel(1, 1, Color.RED);
        ElementsPages.find(comics, CacheBitmapDraweeView.class).displayBitmap(image);
        idle(300);
        assertEquals(1, pins(comics));

        controller.pause().stop().destroy();
    }

    @Test
    public void aPageImageMissingFromThePackageStillShowsItsPage() throws Exception {
        ActivityController<ReaderPrivateActivity> controller = open(null, "en");
        final ReaderActivity reader = controller.get();
        assertTrue(new File(_folder.getRoot(), "issue/pages/page1.png").delete());
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null
                && !reader.getReaderView().getCurrentLayoutContainer().getLayoutElements().isEmpty());
        idle(300);
        assertEquals(View.VISIBLE, reader.getReaderView().getCurrentLayoutContainer().getLayoutElements().get(0).getVisibility());

        controller.pause().stop().destroy();
    }

    /** The comics issue opened in the reader in the language given, with its translation file or none. */
    private ActivityController<ReaderPrivateActivity> open(String translation, String language) throws Exception {
        File issue = new File(_folder.getRoot(), "issue");
        FileUtils.copyDirectory(new File("stubs/server-data/packages/comics"), issue);
        Map<String, Object> extras = new HashMap<>();
        extras.put("ExtraComicsSettings", new ComicsSettings(new File(issue, "locales.json").getPath(), new File(issue, "paneling.json").getPath(),
                translation == null ? null : new File(issue, translation).getPath(), language, Collections.<String, String>emptyMap()));
        IssueData issueData = new IssueData();
        issueData.setIssueId("lantern-001");
        extras.put("ExtraIssueData", issueData);
        return Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(issue, "lantern-001", extras)).setup();
    }

    private static int pins(ViewGroup element) {
        int pins = 0;
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getChildAt(i) instanceof AnnotationPin) {
                pins++;
            }
        }
        return pins;
    }

    /** The renderer lives as long as the application: the next test's application makes its own. */
    @After
    public void forgetTheRenderer() throws Exception {
        FieldUtils.writeStaticField(HtmlTranslationRenderImpl.class, "_htmlTranslationRender", null, true);
    }

    private static WebView webView() throws Exception {
        return (WebView) FieldUtils.readField(HtmlTranslationRenderImpl.getInstance(), "_webView", true);
    }

    private void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
