package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawing page: a colour picked on the palette, then the square of the colouring sheet filled in
 * it, up to the sheet's outline.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void fillsTheSheetInTheColourPicked() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.DRAW);
        LEColorPicker palette = sample.element("draw-palette");
        LEDraw canvas = sample.element("draw-canvas");
        // The canvas bitmap exists only once the draw element has set its image view's drawable.
        sample.waitFor(() -> canvasBitmap(canvas) != null && palette.getWidth() > 0);

        // The palette's right half is blue; the canvas listens on the palette's channel.
        sample.tap(ElementsPages.at(palette, 0.75f, 0.5f));
        // A tap on the sheet fills the region under the finger, bounded by the outline.
        sample.tap(ElementsPages.at(canvas, 0.5f, 0.5f));
        // The bitmap is taken once, so the wait below expects the fill to be drawn into this same
        // bitmap.
        Bitmap sheet = canvasBitmap(canvas);
        sample.waitFor(() -> sheet.getPixel(100, 100) != 0);

        // Color.rgb is fully opaque, so the fill must be opaque and exactly this blue. Blank
        // pixels read as 0.
        assertEquals(Color.rgb(20, 40, 220), sheet.getPixel(100, 100));
        // Outside the square's outline the sheet stays blank.
        assertEquals(0, sheet.getPixel(20, 100));
        assertEquals(0, sheet.getPixel(180, 180));
        sample.close();
    }

    /** The bitmap the draw element's canvas view shows. */
    private static Bitmap canvasBitmap(LEDraw draw) {
        // Expects the canvas view to be the first child of the element's first child. Any other
        // layout fails this cast.
        ImageView canvasView = (ImageView) ((ViewGroup) draw.getChildAt(0)).getChildAt(0);
        Drawable drawable = canvasView.getDrawable();
        // Null until the view shows a bitmap drawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
