package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.EnumIntEntry;

/**
 * Base class for describing bars which are placed on top or at the bottom of the browser
 */
public class BrowseBarDescription {
    
    /** Bar position at bottom of the screen. */
    public static final int              POSITION_BOTTOM          = 0;
    
    /** Bar position at top of the screen. */
    public static final int              POSITION_TOP             = 1;
    
    /** Background color of the menubar. */
    @ColorInt
    private int                          _color             = Color.rgb(50, 50, 50);
    
    /** Height of the menubar. */
    private int                          _height            = 44;  
    
    /** Translucency : The menubar is translucent or not. */
    private boolean                      _translucent       = true;
    
    /** Menubar position (POSITION_BOTTOM, POSITION_TOP). */
    @EnumInt(entries = {
            @EnumIntEntry(name = "POSITION_BOTTOM", value = POSITION_BOTTOM),
            @EnumIntEntry(name = "POSITION_TOP", value = POSITION_TOP)})
    private int                          _position          = POSITION_BOTTOM;
    
    /** True if the menubar should always be visible. */
    private boolean                      _alwaysVisible     = false;
    
    /** True if user can manually display or not the menubar */
    private boolean                      _enable            = true;
        
    /**
     * Default Constructor.
     */
    public BrowseBarDescription() {

    }
    
    /**
     * Sets the menubar color.
     * 
     * @param color Menu bar background color.
     */
    public void setColor(final int color) {
        // Any alpha in this value is ignored by getBackgroundColor, which only keeps the low 24
        // bits.
        this._color = color;
    }
    
    /**
     * Returns the menubar background color.
     * 
     * @return Menu bar background color.
     */
    public int getColor() {
        return _color;
    }
    
    /**
     * Sets the height of the menubar.
     * 
     * @param height Menut bar height (pixels).
     */
    public void setHeight(int height) {
        this._height = height;        
    }

    /**
     * Returns the height of the menubar.
     * 
     * @return Menu bar height (pixels).
     */
    public int getHeight() {
        return this._height;
    }

    /**
     * Returns if the menubar is translucent or not.
     * 
     * @return Translucency mode state.
     */
    public boolean isTranslucent() {
        return _translucent;
    }
    
    /**
     * Set the translucent mode of the menubar.
     * 
     * @param translucent Translucency mode state.
     */
    public void setTranslucent(boolean translucent) {
        this._translucent = translucent;
    }

    /**
     * Sets the position of the menubar.
     * 
     * @param position Menubar position (POSITION_TOP or POSITION_BOTTOM).
     */
    public void setPosition(int position) {
        // Not validated; values other than POSITION_TOP and POSITION_BOTTOM are stored as given.
        this._position = position;
    }
    
    /**
     * Returns the position of the menubar.
     * 
     * @return Menubar position (POSITION_TOP or POSITION_BOTTOM).
     */
    public int getPosition() {
        return this._position;
    }
    
    /**
     * Sets the visibility mode of the menubar.
     * 
     * @param alwaysVisible True if the menubar should always be visible.
     */
    public void setAlwaysVisible(boolean alwaysVisible) {
        this._alwaysVisible = alwaysVisible;        
    }
    
    /**
     * Returns if the menubar should always be visible or not.
     * 
     * @return True if the menubar should always be visible.
     */
    public boolean isAlwaysVisible() {
        return this._alwaysVisible;
    }
    
    /**
     * Sets the state of the menubar.
     * 
     * @param enable True if the menubar is enable
     */
    public void setEnable(boolean enable) {
        this._enable = enable;
    }
    
    /**
     * Return the state of the menubar.
     * 
     * @return True if the menubar is enable
     */
    public boolean isEnable() {
        return this._enable;
    }

    /**
     * Returns the background color of the menubar.
     * 
     * @return The background color of the menubar.
     */
    public int getBackgroundColor()
    {
        // Keeps only the RGB of the configured color and forces its alpha: 0x90 (144 of 255) when
        // translucent, 0xFF when opaque. For the default rgb(50,50,50) translucent gives
        // 0x90323232, opaque gives 0xFF323232.
        int backgroundColor = _translucent ? 0x90000000 : 0xFF000000;
        // The mask drops any alpha set through setColor, so the alpha of _color never reaches the
        // background.
        backgroundColor |= (getColor() & 0x00FFFFFF);
        return backgroundColor;
    }
}
