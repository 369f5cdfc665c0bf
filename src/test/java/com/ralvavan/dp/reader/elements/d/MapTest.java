package com.ralvavan.dp.reader.elements.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.Overlay;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.map.LEMapFullScreenAmazonActivity;
import com.ralvavan.dp.reader.layoutelements.map.MapAmazonMapView;
import com.ralvavan.dp.reader.layoutelements.map.MapMarkerInfoWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The map page of stubs/server-data/packages/elements-d, on the Amazon maps stand-in (no Google Play
 * services here): the page shows the map's place holder, whose full screen button opens the map at its
 * start position; a tap on the pin shows its title.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void fullScreenMapShowsThePinAndItsTitle() throws Exception {
        final ElementsPages pages = new ElementsPages(_folder.getRoot(), "elements-d", null);
        pages.goToArticle(0);
        LEMap map = pages.laidOut("harbour-map");
        assertEquals("Tap to open the map in full screen", ElementsPages.find(map, TextView.class).getText().toString());

        ElementsPages.find(map, ImageView.class).performClick();
        Intent fullScreen = shadowOf(pages.reader()).getNextStartedActivityForResult().intent;
        assertEquals(LEMapFullScreenAmazonActivity.class.getName(), fullScreen.getComponent().getClassName());

        ActivityController<LEMapFullScreenAmazonActivity> shown = Robolectric.buildActivity(LEMapFullScreenAmazonActivity.class, fullScreen).setup();
        final MapAmazonMapView mapView = ElementsPages.find(shown.get().getWindow().getDecorView(), MapAmazonMapView.class);
        pages.waitFor(() -> mapView.getWidth() > 0);
        // The start position is in the middle of the map.
        GeoPoint lighthouse = new GeoPoint(43400000, 3700000);
        Point at = mapView.getProjection().toPixels(lighthouse, null);
        assertEquals(mapView.getWidth() / 2, at.x, 1);
        assertEquals(mapView.getHeight() / 2, at.y, 1);

        // A tap on the pin (a few pixels above its foot): the overlay that takes it opens the pin's info window.
        GeoPoint onThePin = new GeoPoint(43402000, 3700000);
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay.onTap(onThePin, mapView)) {
                break;
            }
        }
        MapMarkerInfoWindow info = ElementsPages.find(mapView, MapMarkerInfoWindow.class);
        assertNotNull(info);
        assertEquals("Lighthouse", ElementsPages.find(info, TextView.class).getText().toString());
        shown.pause().stop().destroy();
        pages.close();
    }

    @Test
    public void turnedToLandscapeThePlaceHolderStaysAlone() throws Exception {
        ElementsPages pages = new ElementsPages(_folder.getRoot(), "elements-d", null);
        pages.goToArticle(0);
        LEMap map = pages.laidOut("harbour-map");
        View placeHolder = map.getChildAt(0);
        assertEquals(1, map.getChildCount());

        // The device turned: no map toolbar comes over the place holder (its items would move or
        // retype a map that is not there).
        Configuration landscape = new Configuration(map.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        pages.reader().getWindow().getDecorView().dispatchConfigurationChanged(landscape);
        pages.idle(100);
        assertEquals(1, map.getChildCount());
        assertSame(placeHolder, map.getChildAt(0));
        pages.close();
    }
}
