/*
 * Holds link highlight settings: a style for each HighlightType, the selected type (HIGHLIGHT by
 * default), a persistence flag and a display duration. The constructor seeds the style map,
 * putStyle replaces entries, and get reads them back with a default fallback.
 */
package com.ralvavan.dp.reader.model;

import java.util.HashMap;

public class LinkHighlighter
{
    public enum HighlightType
    {
        HIGHLIGHT,
        UNDERLINE
    }
    
    private boolean _persistence = false;
    
    private int _displayDuration = 0;
    
    private HashMap<HighlightType, HighlightStyle> _styles;
    
    private HighlightType _type;
    
    public LinkHighlighter()
    {
        this._styles = new HashMap<HighlightType, HighlightStyle>();
        // Seeding both enum values means get finds a stored style for either type until putStyle
        // replaces it.
        this._styles.put(HighlightType.HIGHLIGHT, new HighlightStyle());
        this._styles.put(HighlightType.UNDERLINE, new HighlightStyle());
        
        this._type = HighlightType.HIGHLIGHT;
    }
    
    public void putStyle(HighlightType type, HighlightStyle style)
    {
        this._styles.put(type, style);
    }
    
    public HighlightStyle get(HighlightType type)
    {
        // Returned only when the type has no key, such as null; it is not stored, so edits to it
        // are lost.
        HighlightStyle style = new HighlightStyle();
        if (this._styles.containsKey(type))
        {
            // A null style stored through putStyle is returned as null.
            style = this._styles.get(type);
        }
        
        return style;
    }
    
    public boolean isPersistence()
    {
        return _persistence;
    }

    /**
     * @param persistence the _persistence to set
     */
    public void setPersistence(boolean persistence)
    {
        this._persistence = persistence;
    }

    /**
     * @return the _displayDuration
     */
    public int getDisplayDuration()
    {
        return _displayDuration;
    }

    /**
     * @param displayDuration the _displayDuration to set
     */
    public void setDisplayDuration(int displayDuration)
    {
        this._displayDuration = displayDuration;
    }

    /**
     * @return the _type
     */
    public HighlightType getType()
    {
        return _type;
    }

    /**
     * @param type the _type to set
     */
    public void setType(HighlightType type)
    {
        this._type = type;
    }
    
}
