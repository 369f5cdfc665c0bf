package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

/**
 * This class is the Utility class to help place the CameraPlayer at the right place.
 *
 */
public class AFCameraUtil
{
    /**
     * Centers the rectangle boundsZonePage on the screen, only controlling the limits of displacement according to the containing pages.
     *
     * @param boundsZonePage zone of scene/shot in the currentPage
     * @param boundsScreen   bounds of the screen
     * @param boundsPage     bounds of the page to include in the screen
     * @param scale          zoom scale value
     * @return the left and top position of the zone page to display
     */
    public static Point centerCameraPlayer(Rect boundsZonePage, Rect boundsScreen, Rect boundsPage, double scale)
    {
        // The zone is placed so its center lands on the screen center; e.g. zone left 300 width
        // 200 on a 1000-wide screen gives 300 - 400 = -100.
        int newX = boundsZonePage.left - (boundsScreen.width() - boundsZonePage.width()) / 2;
        int newY = boundsZonePage.top - (boundsScreen.height() - boundsZonePage.height()) / 2;

        // Clamping only applies when the scaled page is wider than the screen; otherwise the page
        // itself is centered.
        if ((boundsPage.width() * scale) > boundsScreen.width())
        {
            if (newX < boundsScreen.left)
            {
                newX = boundsScreen.left;
            }
            else if (-newX + (boundsPage.width() * scale) < boundsScreen.left + boundsScreen.width())
            {
                newX = (int) (boundsPage.width() * scale - boundsScreen.width());
            }
        }
        else
        {
            // A page narrower than the screen gives a negative offset; e.g. page 600 at scale 1 on
            // a 1000 screen gives -200, leaving equal margins.
            newX = (int) (-((boundsScreen.width() - (boundsPage.width() * scale)) / 2));
        }

        // Same rule as the horizontal axis, applied to heights.
        if ((boundsPage.height() * scale) > boundsScreen.height())
        {
            if (newY < boundsScreen.top)
            {
                newY = boundsScreen.top;
            }
            else if (-newY + (boundsPage.height() * scale) < boundsScreen.top + boundsScreen.height())
            {
                newY = (int) (boundsPage.height() * scale - boundsScreen.height());
            }
        }
        else
        {
            newY = (int) (-((boundsScreen.height() - (boundsPage.height() * scale)) / 2));
        }

        return new Point(newX, newY);
    }

    /**
     * Centers the rectangle boundsZonePage on the screen, only controlling the limits of displacement according to the containing pages.
     * boundsContainer is given at the scale ratio and is rescaled to the current scale.
     */
    public static Point centerCameraPlayer2(Rect boundsZonePage, Rect boundsContainer, Rect boundsScreen, Rect boundsPage, double scale, float ratio)
    {
        // automatic positioning
        int newX = boundsZonePage.left - (boundsScreen.width() - boundsZonePage.width()) / 2;
        // Starting position before the container constraints; each later step may override it.
        int newY = boundsZonePage.top - (boundsScreen.height() - boundsZonePage.height()) / 2;

        //adjust the positioning according to the constraint of boundsContainer

        // the container rescaled from the ratio scale to the current scale
        Rect realContainer = new Rect((int) (boundsContainer.left / ratio * scale),
                (int) (boundsContainer.top / ratio * scale),
                (int) (boundsContainer.right / ratio * scale),
                (int) (boundsContainer.bottom / ratio * scale));
        // A container narrower than the screen is centered, and the zone's own position is
        // ignored.
        if (realContainer.width() < boundsScreen.width())
        {
            newX = realContainer.left - (boundsScreen.width() - realContainer.width()) / 2;
        }
        else
        {
            // The view is pulled back to the container's left edge only when it starts before the
            // container and also ends before the container's right edge.
            if (newX < realContainer.left && boundsScreen.width() + newX < realContainer.left + realContainer.width())
            {
                newX = realContainer.left;
            }
            if (newX > realContainer.left && boundsScreen.width() + newX > realContainer.left + realContainer.width())
            {
                newX = realContainer.left + realContainer.width() - boundsScreen.width();
            }
        }
        // A negative offset is replaced by the container's left edge, not by zero.
        if (newX < 0)
        {
            newX = realContainer.left;
        }

        // Applied last, so the page's right edge wins over every earlier container adjustment.
        if (boundsScreen.width() + newX > (boundsPage.width() * scale))
        {
            newX = (int) (boundsPage.width() * scale - boundsScreen.width());
        }
        // The vertical axis repeats the horizontal rules, in the same order.
        if (realContainer.height() < boundsScreen.height())
        {
            newY = realContainer.top - (boundsScreen.height() - realContainer.height()) / 2;
        }
        else
        {
            if (newY < realContainer.top && boundsScreen.height() + newY < realContainer.top + realContainer.height())
            {
                newY = realContainer.top;
            }
            if (newY > realContainer.top && boundsScreen.height() + newY > realContainer.top + realContainer.height())
            {
                newY = realContainer.top + realContainer.height() - boundsScreen.height();
            }
        }
        // A negative offset is replaced by the container's top edge, not by zero.
        if (newY < 0)
        {
            newY = realContainer.top;
        }
        // Applied last, so the page's bottom edge wins over the container adjustments.
        if (boundsScreen.height() + newY > (boundsPage.height() * scale))
        {
            newY = (int) (boundsPage.height() * scale - boundsScreen.height());
        }

        return new Point(newX, newY);

    }

    /**
     * @param scene scene
     * @param page  page
     * @param zoom  zoom
     * @return the box corresponding to the scene
     */
    public static Rect getReelBoundsScene(AveScene scene, AvePage page, double zoom)
    {
        Rect boundsReel = new Rect();
        // Scene bounds are fractions of the page; e.g. left 0.25 on an 800-wide page at zoom 2
        // gives 400.
        RectF boundsScene = scene.getSceneBounds();

        boundsReel.left = (int) (boundsScene.left * page.getWidth() * zoom);
        boundsReel.top = (int) (boundsScene.top * page.getHeight() * zoom);
        boundsReel.right = (int) (boundsScene.right * page.getWidth() * zoom);
        boundsReel.bottom = (int) (boundsScene.bottom * page.getHeight() * zoom);

        return boundsReel;
    }

    /**
     * @param shot  shot
     * @param scene scene
     * @param page  page
     * @param zoom  zoom
     * @return the box corresponding to the Shot
     */
    public static Rect getReelBoundsShot(AveShot shot, AveScene scene, AvePage page, double zoom)
    {
        Rect boundsReel = new Rect();
        RectF boundsScene = scene.getSceneBounds();
        RectF boundsShot = shot.getShotBounds();

        // Shot bounds are fractions of the scene; they are mapped into the scene first, then
        // scaled to the page.
        boundsReel.left = (int) ((boundsScene.left + (boundsShot.left * boundsScene.width()))
                * page.getWidth() * zoom);
        boundsReel.top = (int) ((boundsScene.top + (boundsShot.top * boundsScene.height()))
                * page.getHeight() * zoom);
        boundsReel.right = (int) ((boundsScene.left + (boundsShot.right * boundsScene.width()))
                * page.getWidth() * zoom);
        boundsReel.bottom = (int) ((boundsScene.top + (boundsShot.bottom * boundsScene.height()))
                * page.getHeight() * zoom);

        return boundsReel;
    }

    /**
     * This method returns the zoom to be applied in boundsScene to fill screen
     */
    public static float determineZoomBoundsSceneInScreen(AveScene scene, AvePage page, Rect boundsScreen, float maxZoom)
    {
        // Zoom 1 gives the unscaled size, so the zoom computed below applies directly to the page.
        Rect boundsReelScene = getReelBoundsScene(scene, page, 1d);

        return determineZoomBoundsInScreen(boundsReelScene, boundsScreen, maxZoom);
    }

    /**
     * This method returns the zoom to be applied in boundsShot to fill screen
     */
    public static float determineZoomBoundsShotInScreen(AveShot shot, AveScene scene, AvePage page, Rect boundsScreen, float maxZoom)
    {
        Rect boundsReelShot = getReelBoundsShot(shot, scene, page, 1d);

        return determineZoomBoundsInScreen(boundsReelShot, boundsScreen, maxZoom);
    }

    /**
     * @return the maximum zoom to display boundsReel in boundsScreen
     */
    private static float determineZoomBoundsInScreen(Rect boundsReel, Rect boundsScreen, float maxZoom)
    {
        float zoom = maxZoom;
        // A zone larger than the screen, or a maxZoom above 1, forces the fit computation; a small
        // zone with maxZoom at or below 1 keeps maxZoom.
        if (boundsReel.width() > boundsScreen.width() || boundsReel.height() > boundsScreen.height() || zoom > 1)
        {
            // An empty zone has zero width, which gives an infinite ratio that the maxZoom cap
            // below then limits.
            float zoomW = (float) boundsScreen.width() / boundsReel.width();
            float zoomH = (float) boundsScreen.height() / boundsReel.height();

            // the minimum zoom is the maximum of the zoom so boundsReel is
            // displayed to the screen
            if (zoomW > zoomH)
            {
                zoom = zoomH;
            }
            else
            {
                zoom = zoomW;
            }
        }
        // The result never exceeds maxZoom.
        if (zoom > maxZoom)
        {
            zoom = maxZoom;
        }
        return zoom;
    }
}
