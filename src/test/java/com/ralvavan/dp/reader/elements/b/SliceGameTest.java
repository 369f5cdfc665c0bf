/*
 * Exercises the slice game views built from an LESliceDescription and its inner SliceGameSettings,
 * which are created with slice.new and so are bound to that description. The first test builds a
 * puzzle view through the AbstractSliceGameView factory and runs initGame on its own thread,
 * expecting onGameReady for image 0. The second gives a PartialImageView two real PNG files and
 * shows each once. It then expects that showing the first again runs the supplied callback before
 * setImageIndex returns.
 */
package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The slice game's board, as the slice element builds it when a game starts: the image to put back
 * together is drawn, then the game is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class SliceGameTest {

    @Test
    public void aPuzzleOfOneImageGetsReady() throws Exception {
        // A fully set-up activity gives the views a context with a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LESliceDescription slice = new LESliceDescription();
        List<FileSource> images = new ArrayList<>();
        // A single image source, with no file path set.
        images.add(new FileSource());
        slice.setImages(images);
        slice.setOrientation(1);
        // The puzzle mode cuts one image into strips and mixes them.
        LESliceDescription.SliceGameSettings puzzle = slice.new SliceGameSettings();
        puzzle.setSliceMode(2);
        puzzle.setImageCount(1);
        // One image cut into four slices.
        puzzle.setSliceNumber(4);

        AbstractSliceGameView game = AbstractSliceGameView.getInstance(activity, slice, puzzle);
        // A one-element array lets the anonymous listener write the result; -1 means onGameReady
        // never came.
        final int[] ready = { -1 };
        game.setSliceGameListener(new SliceGameListener() {
            @Override
            public void onSliceGameStarted(int imageIndex) {
            }

            @Override
            public void onGameReady(int imageIndex) {
                // Only image 0 exists, so the test expects index 0 here.
                ready[0] = imageIndex;
            }

            @Override
            public void onSliceGameEnded(GameEnding endType) {
            }
        });
        // Drawn aside, so that a draw that never ends fails the test instead of hanging it.
        Thread draw = new Thread(game::initGame);
        // A daemon thread, so a draw that is still stuck does not keep the JVM alive.
        draw.setDaemon(true);
        draw.start();
        // Waits at most ten seconds; isAlive then tells whether initGame returned.
        draw.join(10000);
        assertFalse("the image to put back together is still being drawn", draw.isAlive());
        // If the callback ran on the draw thread, join makes its write to the array visible here.
        assertEquals(0, ready[0]);
    }

    @Test
    public void anImageShownAgainFromTheCacheCallsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LESliceDescription slice = new LESliceDescription();
        List<FileSource> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("slice", ".png");
            file.deleteOnExit();
            // A real 8x8 RGB PNG, so the view has a file it can decode.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            FileSource image = new FileSource();
            image.setAbsoluteFilePath(file.getPath());
            images.add(image);
        }
        slice.setImages(images);
        LESliceDescription.SliceGameSettings puzzle = slice.new SliceGameSettings();
        puzzle.setSliceMode(2);
        PartialImageView view = new PartialImageView(activity, slice, puzzle);
        // Setting it as the content view attaches the view to the activity's window.
        activity.setContentView(view);
        // Both images shown once, so that the first is in the cache when it is shown again.
        for (int i = 0; i < 2; i++) {
            // The loop below waits until getBitmap returns a different object than this one.
            Bitmap shown = view.getBitmap();
            view.setImageIndex(i);
            // Polls every 10 ms for up to ten seconds and idles the main looper so posted results
            // run; a timeout just ends the wait.
            for (long end = System.currentTimeMillis() + 10000; view.getBitmap() == shown && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        final boolean[] called = { false };
        // Asserted right after the call with no looper idle, so the callback must run
        // synchronously on a cache hit.
        view.setImageIndex(0, () -> called[0] = true);
        assertTrue(called[0]);
    }
}
