package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

/**
 * View used to display a transparent screen with the successive shot and positionning guides
 */
public class AFBackgroundView extends View {

    /**
     * Zone for previous shot
     */
    private Rect _leftZoneClick;
    /**
     * Zone for next shot
     */
    private Rect _rightZoneClick;

    /**
     * Path for previous arrow
     */
    private Path _pathLeftArrow;
    /**
     * Path for next arrow
     */
    private Path _pathRightArrow;

    /**
     * paint for the lines looks like border
     */
    private Paint _paintZone;

    /**
     * paint for the arrow
     */
    private Paint _paintArrow;

    /**
     * True if graphics are ready to be draw, false otherwise
     */
    private boolean _isReadyGraphics;

    /**
     * Constructor
     * @param context the application context
     */
    public AFBackgroundView(Context context)
    {
        super(context);

        initialize();
    }

    /**
     * Initialize internal properties
     */
    private void initialize()
    {
        // preapre paint for border
        _paintZone = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintZone.setColor(Color.argb(192, 68, 68, 68));

        // prepare paint for arrow
        _paintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintArrow.setColor(Color.argb(128, 255, 255, 255));

        _isReadyGraphics = false;
    }

    /**
     * Build all pth and others graphics objects
     * @param leftZoneClick the zone for previous shot
     * @param rightZoneClick the zone for next shot
     */
    public void buildGraphics(Rect leftZoneClick, Rect rightZoneClick)
    {
        _leftZoneClick = leftZoneClick;
        _rightZoneClick = rightZoneClick;

        // Each arrow sits in a 60 by 100 box centred on its zone, so the offsets of -30 and -50
        // are half the box size.
        int leftZoneLeftArrow = _leftZoneClick.centerX() - 30;
        int topZoneLeftArrow = _leftZoneClick.centerY() - 50;
        int leftZoneRightArrow = _rightZoneClick.centerX() - 30;
        int topZoneRightArrow = _rightZoneClick.centerY() - 50;

        // ready arrow to draw !
        _pathLeftArrow = new Path();
        // The left arrow is a chevron pointing left: its tip is at the box's left edge,
        // mid-height, and its notch is 30 pixels in.
        _pathLeftArrow.moveTo(leftZoneLeftArrow + 60, topZoneLeftArrow);
        _pathLeftArrow.lineTo(leftZoneLeftArrow + 30, topZoneLeftArrow);
        _pathLeftArrow.lineTo(leftZoneLeftArrow, topZoneLeftArrow + 50);
        _pathLeftArrow.lineTo(leftZoneLeftArrow + 30, topZoneLeftArrow + 100);
        _pathLeftArrow.lineTo(leftZoneLeftArrow + 60, topZoneLeftArrow + 100);
        _pathLeftArrow.lineTo(leftZoneLeftArrow + 30, topZoneLeftArrow + 50);
        _pathLeftArrow.lineTo(leftZoneLeftArrow + 60, topZoneLeftArrow);

        _pathRightArrow = new Path();
        // The right arrow mirrors the left one, with its tip at the box's right edge, 60 pixels
        // in.
        _pathRightArrow.moveTo(leftZoneRightArrow, topZoneRightArrow);
        _pathRightArrow.lineTo(leftZoneRightArrow + 30, topZoneRightArrow);
        _pathRightArrow.lineTo(leftZoneRightArrow + 60, topZoneRightArrow + 50);
        _pathRightArrow.lineTo(leftZoneRightArrow + 30, topZoneRightArrow + 100);
        _pathRightArrow.lineTo(leftZoneRightArrow + 0, topZoneRightArrow + 100);
        _pathRightArrow.lineTo(leftZoneRightArrow + 30, topZoneRightArrow + 50);
        _pathRightArrow.lineTo(leftZoneRightArrow, topZoneRightArrow);

        // The flag is set last so that onDraw never reads a zone or path that is still null.
        _isReadyGraphics = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Until buildGraphics has run, the zones and paths are null, so nothing is drawn.
        if (_isReadyGraphics)
        {
            // The click zones keep the same Rect instances the caller passed in, so any later
            // change the caller makes to them shows on the next redraw.
            canvas.drawRect(_leftZoneClick, _paintZone);
            canvas.drawRect(_rightZoneClick, _paintZone);

            canvas.drawPath(_pathLeftArrow, _paintArrow);
            canvas.drawPath(_pathRightArrow, _paintArrow);
        }
    }
}
