/*
 * Robolectric tests of the animated comic player MainPlayerGL and the parts it uses, reading comic
 * XML written to a temporary folder. The main test opens a three-scene comic and drives the
 * renderer by hand with a proxy GL11 that counts draws. It taps through the scenes until the text
 * scene opens the article viewer. The smaller tests build XML with open(), page() and scene() and
 * check the parsed cinematic: a transition, the choice of device orientation, scene indexing
 * across pages, and the picture loader thread ending on destroy. The rest check the XML reader's
 * shot alignment, comic folder validity and the popup's text.
 */
package com.ralvavan.playeranime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.playeranime.imageviewer.AFAvePopupDialog;
import com.ralvavan.utils.zave.ZaveMemoryService;
import com.ralvavan.xml.screen.AveGlobalConstants;
import com.ralvavan.xml.screen.AveXMLReader;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAveSceneTransition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL11;

/**
 * The animated comic player on a comic of two screens and an article, its GL drawing done on a
 * fake GL that hands out texture names and counts what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicsPlayerTest {

    /**
     * One 320x480 page with three scenes for the iPhone-V device: s1 is the top half and s2 the
     * bottom half, while s3 covers the whole page and holds a zoneText. Scene rectangles are
     * fractions of the page.
     */
    private static final String COMIC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<aveComicsXML version=\"1.0\">\n"
            + " <comic id=\"sample\" title=\"Sample comic\"/>\n"
            + " <pages><page pageId=\"0\" name=\"Page 1\" fileName=\"page0.png\" width=\"320\" height=\"480\"/></pages>\n"
            + " <cinematics><devices><device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes>\n"
            + "  <scene id=\"s1\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\" fileName=\"s1.png\">"
            + "<shot x=\"0\" y=\"0\" width=\"1\" height=\"1\"><wait time=\"10\"/></shot></scene>\n"
            + "  <scene id=\"s2\" x=\"0\" y=\"0.5\" width=\"1\" height=\"0.5\" fileName=\"s2.png\">"
            + "<shot x=\"0\" y=\"0\" width=\"1\" height=\"1\"><wait time=\"10\"/></shot></scene>\n"
            + "  <scene id=\"s3\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileName=\"page0.png\">"
            + "<shot x=\"0\" y=\"0\" width=\"1\" height=\"1\"><zoneText backgroundColor=\"FFFFFF\">"
            + "<text>The article</text></zoneText><wait time=\"10\"/></shot></scene>\n"
            + " </scenes></page></pages><types_reader/></device></devices></cinematics>\n"
            + "</aveComicsXML>\n";

    /**
     * SCREEN and ARTICLE each end a scene opened by scene(), with one full-size shot; ARTICLE's
     * zoneText makes that scene an article.
     */
    private static final String SCREEN = "<shot x=\"0\" y=\"0\" width=\"1\" height=\"1\"><wait time=\"10\"/></shot></scene>\n";

    private static final String ARTICLE = "<shot x=\"0\" y=\"0\" width=\"1\" height=\"1\"><zoneText backgroundColor=\"FFFFFF\">"
            + "<text>The article</text></zoneText><wait time=\"10\"/></shot></scene>\n";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Atomic because draws are counted from whichever thread calls the renderer.
     */
    private final AtomicInteger _draws = new AtomicInteger();
    private final GL11 _gl = fakeGl();
    /**
     * _player is set by each test, and _controller only by open(), for tests that drive the
     * lifecycle.
     */
    private MainPlayerGL _player;
    private ActivityController<MainPlayerGL> _controller;

    /** A GL that names textures in turn, counts the elements drawn and answers zero to the rest. */
    private GL11 fakeGl() {
        // Names start at 1 because GL reserves texture name 0 for no texture.
        final AtomicInteger names = new AtomicInteger(1);
        return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // glGenTextures(n, names, offset) fills n consecutive slots starting at the
                // offset.
                if (method.getName().equals("glGenTextures")) {
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        ((int[]) args[1])[(Integer) args[2] + i] = names.getAndIncrement();
                    }
                } else if (method.getName().equals("glDrawElements")) {
                    _draws.incrementAndGet();
                }
                Class<?> type = method.getReturnType();
                // Each boolean, int or float return gets its zero value; every other return type
                // gets null.
                return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
            }
        });
    }

    private static void picture(File file, int rgb) throws Exception {
        // A 32x24 picture filled with one colour, so each scene's picture is distinct.
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }

    /** Draws frames as the GL thread would, the main looper running between them. */
    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // The renderer is called on the test thread, then 20 ms of main-looper time runs
            // posted work, and the real sleep gives the loader thread time to work.
            _player._myRenderer.onDrawFrame(_gl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(15);
        }
    }

    private static boolean spinning() {
        // The spinner is a static field that stays null until one is created.
        return MainPlayerGL._mySpinner != null && MainPlayerGL._mySpinner.isShowing();
    }

    /** Taps at x and draws until the player shows the scene expected, or for two seconds at most. */
    private void tap(float x, int scene) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Down and up 10 ms apart at the same point form a single tap at height 200.
        _player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        _player.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 200, 0));
        // The tap is confirmed once no second one follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Frames are drawn until the scene matches or 2 s of wall time pass; the assertion below
        // reports a timeout.
        for (long end = System.currentTimeMillis() + 2000; _player.playerController.currentSceneNumber != scene && System.currentTimeMillis() < end; ) {
            frames(1);
        }
        assertEquals(scene, _player.playerController.currentSceneNumber);
        // The scene number changes as the transition to the scene begins; a tap during it would
        // only end it.
        frames(10);
    }

    @Test
    public void playsScreensOnAndBackAndOpensTheArticle() throws Exception {
        File comic = new File(_folder.getRoot(), "comicInfo.xml");
        // Written as UTF-8 to match the XML declaration.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(comic), StandardCharsets.UTF_8)) {
            writer.write(COMIC);
        }
        picture(new File(_folder.getRoot(), "s1.png"), 0xcc3333);
        picture(new File(_folder.getRoot(), "s2.png"), 0x33cc33);
        picture(new File(_folder.getRoot(), "page0.png"), 0x3333cc);

        // The player reads the comic from the file URI in the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPlayerGL.class).setData(Uri.fromFile(comic));
        _player = Robolectric.buildActivity(MainPlayerGL.class, intent).setup().get();
        assertFalse(_player.isFinishing());
        // Three scenes, s1, s2 and s3, from COMIC.
        assertEquals(3, _player._cinematic.getSceneCount());

        // The surface callbacks are called directly with the proxy GL, in the order a GL surface
        // gives them.
        _player._myRenderer.onSurfaceCreated(_gl, null);
        _player._myRenderer.onSurfaceChanged(_gl, 320, 470);
        _player.playerController.pausePlayer();
        // The pictures load on the work queue's thread, a spinner up while they are missing.
        for (int i = 0; i < 100 && (_draws.get() == 0 || spinning()); i++) {
            frames(1);
        }
        assertTrue("nothing drawn", _draws.get() > 0);
        assertFalse(spinning());
        frames(10);
        // No tap has happened yet, so the first scene is still current.
        assertEquals(0, _player.playerController.currentSceneNumber);

        // A tap on the right quarter shows the next screen, on the left the previous one.
        tap(310, 1);
        tap(10, 0);

        // Past the second screen comes the text scene, which opens its article over the player.
        tap(310, 1);
        // Scene 2 is s3, the text scene.
        tap(310, 2);
        assertNotNull(_player._articleViewer);
        assertTrue(_player._articleViewer.isShown());

        _player.hideArticle();
        // A second of looper time passes before the viewer is expected to be GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, _player._articleViewer.getVisibility());
    }

    /** Opens the player on the comic xml given, its pictures left out: the player reads the comic as it starts. */
    private MainPlayerGL open(String pages, String devices) throws Exception {
        // TemporaryFolder gives each test a new root, so the fixed file name never clashes.
        File comic = new File(_folder.getRoot(), "comicInfo.xml");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(comic), StandardCharsets.UTF_8)) {
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<aveComicsXML version=\"1.0\">\n <comic id=\"sample\" title=\"Sample comic\"/>\n"
                    + " <pages>" + pages + "</pages>\n <cinematics><devices>" + devices + "</devices></cinematics>\n</aveComicsXML>\n");
        }
        // The controller is kept so that a test can later pause, stop and destroy the activity.
        _controller = Robolectric.buildActivity(MainPlayerGL.class,
                new Intent(RuntimeEnvironment.getApplication(), MainPlayerGL.class).setData(Uri.fromFile(comic))).setup();
        return _controller.get();
    }

    private static String page(int id) {
        // The page names page<id>.png as its picture, a file these tests never write.
        return "<page pageId=\"" + id + "\" name=\"Page " + id + "\" fileName=\"page" + id + ".png\" width=\"320\" height=\"480\"/>";
    }

    private static String scene(String id, String y) {
        // Opens a half-height scene at vertical fraction y; SCREEN or ARTICLE must follow to close
        // it.
        return "<scene id=\"" + id + "\" x=\"0\" y=\"" + y + "\" width=\"1\" height=\"0.5\" fileName=\"" + id + ".png\">";
    }

    @Test
    public void aScreenFadesOutAsItsTransitionSays() throws Exception {
        _player = open(page(0), "<device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes>"
                + scene("s1", "0") + SCREEN + scene("s2", "0.5") + SCREEN + "</scenes></page></pages>"
                + "<sceneTransitions><sceneTransition targets=\"s1;s2\"><transition type=\"disappear\" target=\"s1\">"
                + "<fade_out time=\"800\" easing=\"2\"/></transition></sceneTransition></sceneTransitions>"
                + "<types_reader/></device>");

        // The transition is looked up by its target s1, and type, time and easing must come from
        // the fade_out element.
        AFAveSceneTransition fade = _player._cinematic.disappearTransitionForTarget("s1");
        assertEquals("fade_out", fade.getType());
        assertEquals(800f, fade.getTime(), 0f);
        assertEquals(2, fade.getEasing());
    }

    @Test
    public void aComicForBothOrientationsOpensOnlyTheArticlesOfTheScreenHeld() throws Exception {
        _player = open(page(0), "<device type=\"iPhone-H\"><pages><page pageId=\"0\"><scenes>"
                + scene("h1", "0") + SCREEN + scene("h2", "0.5") + ARTICLE + "</scenes></page></pages><types_reader/></device>"
                + "<device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes>"
                + scene("v1", "0") + SCREEN + scene("v2", "0.5") + ARTICLE + "</scenes></page></pages><types_reader/></device>");

        // Both landscape and portrait devices are given, and the portrait device is the one
        // chosen.
        assertEquals(AFAveDevice.AFAveDeviceID_iPhonePortrait, AFAveDevice.deviceID);
        // Only the portrait device's article scene, v2, is expected, not landscape's h2.
        assertEquals(1, _player._cinematic.getArticles().size());
        assertEquals("v2", _player._cinematic.getArticles().get(0).scenes.get(0).getSceneId());
    }

    @Test
    public void screensPastAPageWithoutScreensComeInTheirOrder() throws Exception {
        _player = open(page(0) + page(1) + page(2), "<device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes></scenes></page>"
                + "<page pageId=\"1\"><scenes>" + scene("p1a", "0") + SCREEN + scene("p1b", "0.5") + SCREEN + "</scenes></page>"
                + "<page pageId=\"2\"><scenes>" + scene("p2a", "0") + SCREEN + scene("p2b", "0.5") + SCREEN + "</scenes></page>"
                + "</pages><types_reader/></device>");

        // The fourth screen from the first page, the empty one, is the second of the last page.
        assertEquals("p2b", _player._cinematic.sceneForPageSceneIndex(0, 3).getSceneId());
        // From page 0, which adds no scenes, page 1 supplies indices 0-1 and page 2 indices 2-3,
        // so index 3 lands on page 2.
        assertEquals(2, _player._cinematic.realPageForPageSceneIndex(0, 3));
    }

    @Test
    public void anEmptyLastPageIsReadOnItself() throws Exception {
        _player = open(page(0) + page(1), "<device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes>" + scene("s1", "0") + SCREEN
                + "</scenes></page><page pageId=\"1\"><scenes></scenes></page></pages><types_reader/></device>");

        // Page 1 has no scenes, so index 0 counted from it stays on page 1.
        assertEquals(1, _player._cinematic.realPageForPageSceneIndex(1, 0));
    }

    @Test
    public void aClosedPlayerEndsItsPictureLoader() throws Exception {
        _player = open(page(0), "<device type=\"iPhone-V\"><pages><page pageId=\"0\"><scenes>" + scene("s1", "0") + SCREEN
                + "</scenes></page></pages><types_reader/></device>");
        // The renderer's picture loader is a Thread, started by the time setup returns.
        Thread loader = _player._myRenderer._mytextManager;
        assertTrue(loader.isAlive());

        // Destroying the activity should end the loader, which is given at most 2 s to finish.
        _controller.pause().stop().destroy();
        loader.join(2000);
        assertFalse(loader.isAlive());
    }

    @Test
    public void aScreenComicShotTakesItsAlignAttribute() {
        AveXMLReader reader = new AveXMLReader();
        // readXMLByteArray returns true on success; the shot is nested in a shots element and
        // carries its type and align attributes.
        assertTrue(reader.readXMLByteArray(("<aveComicsXML><comic id=\"sample\"/><pages><page pageId=\"0\" width=\"320\" height=\"480\"/></pages>"
                + "<cinematics><devices><device type=\"iPhone-V\" width=\"320\" height=\"480\" scaleText=\"1\"><pages><page pageId=\"0\"><scenes>"
                + "<scene id=\"s1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"><shots><shot id=\"sh1\" type=\"zoom\" align=\"101\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></shots></scene>"
                + "</scenes></page></pages></device></devices></cinematics></aveComicsXML>").getBytes(StandardCharsets.UTF_8)));
        assertEquals(AveGlobalConstants.AFAveSceneShotAlignmentTop,
                reader.getComic().getCinematicByDevice("iPhone-V").getFirstPage().getFirstScene().getFirstShot().getAlign());
    }

    @Test
    public void aComicFolderWithItsProjectFileIsValid() throws Exception {
        // An empty comicInfo.proj in the folder is enough for the folder to be valid.
        assertTrue(new File(_folder.getRoot(), "comicInfo.proj").createNewFile());
        assertTrue(ZaveMemoryService.isValid(_folder.getRoot()));
    }

    @Test
    public void aPopupTakesItsTextBeforeItIsAdded() {
        AFAvePopupDialog popup = new AFAvePopupDialog(RuntimeEnvironment.getApplication());
        popup.setText("Page 2");
        popup.setGravity(AFAvePopupDialog.CENTER);
        // The text set before any view is added must already be on the TextView at child 0.
        assertEquals("Page 2", ((TextView) popup.getChildAt(0)).getText().toString());
    }
}
