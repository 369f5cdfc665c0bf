package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.ralvavan.playerscreen.AFGifView;

/**
 * Sprite used to build a gif animation
 */
public class AFGifSprite extends AFSpriteRenderable {

    /**
     * Movie to used for animation
     */
    private AFGifView _movie = null;

    /**
     * Start time for animation
     */
    private long _movieStartTime = 0;

    /**
     * Define if animation is running or not
     */
    private boolean _isAnimationRunning = false;

    /**
     * Paint of sprite
     */
    private Paint _moviePaint;

    /**
     * Constructor of a movie sprite
     */
    public AFGifSprite() {
        super();

        _moviePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filtering and dithering smooth the frames when they are scaled or use reduced colour
        // depth.
        _moviePaint.setFilterBitmap(true);
        _moviePaint.setDither(true);

        x = 0;
        y = 0;
        width = 0;
        height = 0;
        zoom = 1;
    }

    /**
     * Define the movie to draw
     * @param movie movie to draw
     */
    public void setMovie(AFGifView movie) {

        _movie = movie;

        // update width and height of the movie
        if (_movie != null) {
            width = _movie.width();
            // The width and height are copied only when the movie is set, so they follow a later
            // size change of the movie only if setMovie is called again.
            height = movie.height();
        }
        else
        {
            width = 0;
            height = 0;
        }

        // reset the animation state
        _movieStartTime = 0;
        // Changing the movie always stops the animation; start must be called again to show the
        // new one.
        _isAnimationRunning = false;
    }

    /**
     * Get the movie of the sprite
     * @return movie to get
     */
    public AFGifView getMovie()
    {
        return _movie;
    }

    /**
     * Start the current animation
     */
    public void start()
    {
        // A start time of zero means the clock is latched on the next draw, not at the moment
        // start is called.
        _movieStartTime = 0;
        _isAnimationRunning = true;
    }

    /**
     * Stop the inner animation
     */
    public void stop()
    {
        _isAnimationRunning = false;
    }

    public void draw(Canvas canvas) {

        // can draw ?
        if (_movie != null && _isAnimationRunning)
        {
            // first, get the current time
            long now = SystemClock.uptimeMillis();

            // know if we have to start animation
            if (_movieStartTime == 0) {
                // The start time is recorded but not used when drawing, which always passes only
                // the position.
                _movieStartTime = now;
            }

            // draw the movie at the sprite position
            _movie.draw(canvas, (int)x, (int)y, _moviePaint);
        }
    }
}
