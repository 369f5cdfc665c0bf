/*
 * Drives an InteractiveTiledImageView through fitting, zooming and dragging a blank generated PNG,
 * and checks which tiles it claims and offers back. The adapter given to the view delegates to the
 * real image adapter but wraps each TileAdapter with recording. That wrapper logs every claim and
 * offer as "density x,y" in two synchronized sorted sets, which any thread can add to. awaitClaims
 * polls those sets while idling the main looper, and tiles builds the square ranges that the sets
 * are compared with.
 */
package com.ralvavan.framework.tiledimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.framework.utils.widgets.tiledimage.BigBitmapTiledImageAdapter;
import com.ralvavan.framework.utils.widgets.tiledimage.InteractiveTiledImageView;
import com.ralvavan.framework.utils.widgets.tiledimage.TileAdapter;
import com.ralvavan.framework.utils.widgets.tiledimage.TiledImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * A 2048 px square image in a 300 px view: the view claims from the adapter the tiles of the region it shows,
 * of the grid that fits the zoom, and offers back those a drag leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTiledImageViewTest {

    /**
     * TreeSets keep the keys sorted, so equality with the sets from tiles does not depend on the
     * order of claims.
     */
    final Set<String> _claimed = Collections.synchronizedSet(new TreeSet<String>());
    final Set<String> _offered = Collections.synchronizedSet(new TreeSet<String>());

    @Test
    public void claimsTheVisibleTilesOfTheGridThatFitsTheZoom() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2048, 2048, BufferedImage.TYPE_INT_RGB), "png", png);
        // The image comes from the PNG bytes in memory, so an empty Uri is passed.
        final BigBitmapTiledImageAdapter image = new BigBitmapTiledImageAdapter(Uri.EMPTY, new ByteArrayInputStream(png.toByteArray()));
        InteractiveTiledImageView view = new InteractiveTiledImageView(RuntimeEnvironment.getApplication());
        // Every call is delegated; only the tile adapters are wrapped, so the grids the view
        // builds are recorded.
        view.setAdapter(new TiledImageAdapter() {
            public TileAdapter getTileAdapter(int tileSize, float density) {
                return recording(image.getTileAdapter(tileSize, density));
            }
            public void getSize(PointF out) { image.getSize(out); }
            public Uri getPreviewURI() { return image.getPreviewURI(); }
            public boolean isVectorized() { return image.isVectorized(); }
        });
        // Exact 300 px measure and layout give the view a size to fit the image into before any
        // tiles are asked for.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        // Fitted at 300/2048: the grid of density 1/4 (512 px, 2 x 2 tiles) shows whole.
        awaitClaims(4);
        assertEquals(tiles("0.25", 0, 1), _claimed);

        // At full size the view shows pixels 0-300: tiles 0-1 and one more on each side.
        view.zoom(0, 0, 2048 / 300f);
        // Two 512 px tiles at density 1/4 are 256 px each at full size, so pixels 0-300 are tiles
        // 0-1, padded to 0-2: 3 x 3 = 9 tiles plus the 4 earlier ones make 13.
        awaitClaims(13);
        // A drag of 768 px shows pixels 768-1068: tiles 3-4, padded to 2-5; those left behind go back to the adapter.
        drag(view, 768);
        // Each of its 4 steps of 192 px claims its range too: 0-3, 1-4, 1-4, then 2-5.
        Set<String> expected = tiles("0.25", 0, 1);
        for (int from = 0; from <= 2; from++) {
            // Float.toString(1f) is "1.0", the density string recording writes. The squares 0-3,
            // 1-4 and 2-5 together hold 30 tiles, so 34 keys are expected with the 4 fitted ones.
            expected.addAll(tiles("1.0", from, from + 3));
        }
        awaitClaims(expected.size());
        assertEquals(expected, _claimed);
        Set<String> shown = tiles("1.0", 2, 5);
        // The 30 full-size tiles minus the 16 of the shown square 2-5 leave 14, each expected to
        // have been offered back.
        Set<String> left = new TreeSet<>(expected);
        left.removeAll(tiles("0.25", 0, 1));
        left.removeAll(shown);
        assertEquals(left, _offered);
    }

    void drag(View view, float distance) {
        long t = 0;
        // Dragging up and to the left along the diagonal moves the view the same distance on both
        // axes, which keeps the grid ranges square.
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 250, 250, 0));
        for (int i = 1; i <= 4; i++) {
            float at = 250 - distance * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, at, at, 0));
        }
        // Held still, then lifted: no fling.
        float end = 250 - distance;
        // 900 ms held still before the release brings the velocity to about zero, so no fling
        // follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 900, MotionEvent.ACTION_MOVE, end, end, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, end, end, 0));
    }

    /**
     * Both ends are inclusive, on both axes.
     */
    static Set<String> tiles(String density, int from, int to) {
        Set<String> out = new TreeSet<>();
        for (int x = from; x <= to; x++) {
            for (int y = from; y <= to; y++) {
                out.add(density + " " + x + "," + y);
            }
        }
        return out;
    }

    void awaitClaims(int count) throws InterruptedException {
        // Polls for at most about 5 s until enough claims arrive.
        for (int i = 0; i < 500 && _claimed.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further short wait lets any claims made after the count is reached show up, so surplus
        // claims fail the equality.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    TileAdapter recording(final TileAdapter tiles) {
        // The density string is fixed once per grid: "0.25" for the fitted grid, "1.0" at full
        // size.
        final String density = Float.toString(tiles.getDensity());
        return new TileAdapter() {
            public int getTileSize() { return tiles.getTileSize(); }
            public float getDensity() { return tiles.getDensity(); }
            public int getTotalPixelWidth() { return tiles.getTotalPixelWidth(); }
            public int getTotalPixelHeight() { return tiles.getTotalPixelHeight(); }
            public boolean ready(int x, int y) { return tiles.ready(x, y); }
            // The claim is recorded before delegating, so it is logged even if the real claim is
            // slow or throws.
            public Bitmap claim(int x, int y) {
                _claimed.add(density + " " + x + "," + y);
                return tiles.claim(x, y);
            }
            public void offer(int x, int y, Bitmap reusable) {
                _offered.add(density + " " + x + "," + y);
                tiles.offer(x, y, reusable);
            }
            public void onGridDisposed() { tiles.onGridDisposed(); }
            public void onGridResumed() { tiles.onGridResumed(); }
        };
    }
}
