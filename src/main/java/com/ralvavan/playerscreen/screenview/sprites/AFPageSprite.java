package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

/**
 * Sprite containing a page. 
 */
public class AFPageSprite extends AFSpriteRenderable {

    /**
     * Matrix for draw
     */
    Matrix matrix = new Matrix();

    /**
     * The Bitmap page
     */
    private Bitmap _page;

    /**
     * Paint for the page
     */
    private Paint _pagePaint;

    /**
     * Zoom in the free mode
     */
    private float _zoomInFreeMode;

    /**
     * Center of the zoom in the free mode
     */
    private Point _zoomCenterInFreeMode;

    /**
     * Constructor.
     * @param bitmap the page you want to display
     */
    public AFPageSprite(Bitmap bitmap) {
        super();

        _page = bitmap;

        _pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        x = 0;
        y = 0;
        // The bitmap must not be null, because its size is read right away.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        zoom = 1;

        _zoomInFreeMode = 1;
        _zoomCenterInFreeMode = new Point(0, 0);

        enableQuality();
    }

    /**
     * Set the alpha of the bitmap
     * @param alpha the alpha value to apply
     */
    public void setAlpha(int alpha) {
        _pagePaint.setAlpha(alpha);
    }

    /**
     * Enable "best quality" for drawing
     */
    public void enableQuality()
    {
        _pagePaint.setFilterBitmap(true);
        _pagePaint.setDither(true);
    }

    /**
     * disable best quality for draw
     */
    public void disableQuality()
    {
        _pagePaint.setFilterBitmap(false);
        _pagePaint.setDither(false);
    }

    /**
     * Recycle the bitmap of the sprite
     */
    public void recycleBitmap() {

        // recycle the bitmap
        if (_page != null) {
            _page.recycle();

            _page = null;
        }
    }

    /**
     * Get the current bitmap of the page
     * @return the bitmap
     */
    public Bitmap getBitmap()
    {
        return _page;
    }

    /**
     * Called every frame, draws the page with the current position and zoom
     * @param canvas the surface/bitmap for draw the sprite
     */
    public void draw(Canvas canvas) {

        // draw page
        matrix.reset();
        // The order of transforms matters: the sprite zoom is applied first, then the position,
        // then the free-mode zoom scales both.
        matrix.setScale(zoom, zoom);
        matrix.postTranslate(x, y);
        // The free-mode zoom scales about the origin; the stored zoom centre is not used when
        // drawing.
        matrix.postScale(_zoomInFreeMode, _zoomInFreeMode);

        if (_page != null) {
            canvas.drawBitmap(_page, matrix, _pagePaint);
        }
    }

    public Point convertPointScreenToPage(Point p) {
       Point pResult = new Point();
       // The distance from the origin of each coordinate is its absolute value, so a point is
       // offset by |x - p.x|.
       pResult.x = (int) (x + distance(x, p.x, 0, 0));
       pResult.y = (int) (y + distance(y, p.y, 0, 0));

        Log.e("PageSprite", "xy : " + x + "," + y);

       // The computed point is clamped one pixel inside the zoomed page bounds.
       if (pResult.x <=x) {
           pResult.x =(int) x + 1;
       }
        if (pResult.x >= x + width * zoom) {
            pResult.x = (int) (x + width * zoom - 1);
        }

        if (pResult.y <=y) {
            pResult.y =(int) y + 1;
        }
        if (pResult.y >= y + height * zoom) {
            pResult.y = (int) (y + height * zoom) -1;
        }

        Log.e("PageSprite", "convertPointScreenToPage : " + pResult.x + "," + pResult.y);

       // The clamped result is computed and logged, but the method returns the input point
       // unchanged.
       return p;
    }

    public static float distance(float x1 ,float x2 ,float y1 ,float y2) {
        return (float)Math.sqrt(
                (x1-y1)*(x1-y1)+
                        (x2-y2)*(x2-y2)
        );
    }

    public void setZoomInFreeMode(float zoom, Point centerPoint) {
        // The value is added to the current zoom, so calls accumulate; passing 0.5 twice, starting
        // from 1, gives 2.
        _zoomInFreeMode += zoom;
        _zoomCenterInFreeMode = centerPoint;
    }

    public float getZoomInFreeMode() {
        return _zoomInFreeMode;
    }

    public Point getZoomCenterInFreeMode() {
        return _zoomCenterInFreeMode;
    }

    public void resetZoomInFreeMode() {
        _zoomInFreeMode = 1;
        _zoomCenterInFreeMode = new Point(0, 0);
    }
}
