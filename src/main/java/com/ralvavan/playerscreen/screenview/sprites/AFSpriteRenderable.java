package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Rect;

/**
 * Abstract class used for all kind of sprite
 */
public abstract class AFSpriteRenderable
{
	/**
	 * Bounds of the sprite already build
	 */
    protected Rect bounds;

    /**
     * x position of the sprite from the left of the screen surface
     */
    public float x;

    /**
     * y position of the sprite from the top of the screen surface
     */
    public float y;

    /**
     * width of the sprite
     */
    public float width;

    /**
     * height of the sprite
     */
    public float height;

    /**
     * zoom of the sprite (default : 1)
     */
    public float zoom;

    /**
     * Constructor, create the bounds Rect instance
     */
    public AFSpriteRenderable()
    {
        // Subclasses set the position, size and zoom themselves; only bounds is created here, and
        // it starts empty.
        bounds = new Rect();
    }
}
