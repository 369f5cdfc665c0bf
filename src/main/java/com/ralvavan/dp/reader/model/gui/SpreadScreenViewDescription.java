/*
 * Holds the look of a spread screen: a background drawable, item colors, an item shadow flag and
 * an optional menu bar description. Each value is a plain mutable field. The three background
 * setters all write the same field, so whichever setter runs last wins.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class SpreadScreenViewDescription
{
    private Drawable _background;

    private int _itemStrokeColor;

    private int _itemTextColor;

    private int _itemTextStrokeColor;

    private boolean _itemShadow;

    private MenuBarDescription _menuBar;

    /**
     * Defaults are white item stroke and text, a light gray text stroke and the shadow on. The
     * background and the menu bar stay null until they are set.
     */
    public SpreadScreenViewDescription()
    {
        this._itemStrokeColor = Color.WHITE;
        this._itemTextColor = Color.WHITE;
        this._itemTextStrokeColor = Color.LTGRAY;
        this._itemShadow = true;
    }

    public Drawable getBackground()
    {
        return _background;
    }

    /**
     * Builds a BitmapDrawable by decoding the image at the given file path, using the resources
     * for density.
     */
    public void setBackgroundImage(Resources res, String backgroundImage)
    {
        this._background = new BitmapDrawable(res, backgroundImage);
    }

    public void setBackgroundColor(int color)
    {
        this._background = new ColorDrawable(color);
    }

    /**
     * Stores the drawable as given, so passing null clears any background.
     */
    public void setBackground(Drawable background)
    {
        this._background = background;
    }

    public int getItemStrokeColor()
    {
        return _itemStrokeColor;
    }

    public void setItemStrokeColor(int itemStrokeColor)
    {
        this._itemStrokeColor = itemStrokeColor;
    }

    public int getItemTextColor()
    {
        return _itemTextColor;
    }

    public void setItemTextColor(int itemTextColor)
    {
        this._itemTextColor = itemTextColor;
    }

    public int getItemTextStrokeColor()
    {
        return _itemTextStrokeColor;
    }

    public void setItemTextStrokeColor(int itemTextStrokeColor)
    {
        this._itemTextStrokeColor = itemTextStrokeColor;
    }

    public boolean isItemShadow()
    {
        return _itemShadow;
    }

    public void setItemShadow(boolean itemShadow)
    {
        this._itemShadow = itemShadow;
    }

    public MenuBarDescription getMenuBar()
    {
        return _menuBar;
    }

    public void setMenuBar(MenuBarDescription menuBar)
    {
        this._menuBar = menuBar;
    }

}
