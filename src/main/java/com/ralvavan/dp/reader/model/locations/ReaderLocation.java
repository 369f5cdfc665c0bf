package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * A location in a reader: a type code and a location string, with the id of the reader it belongs to.
 * Type codes (see {@link com.ralvavan.dp.reader.sdk.LocationUtils}): -1 internal page position, 0 page
 * position, 1 anchor, 2 scene, 3 element, 4 article. Any other code (such as -2, a link target whose
 * kind is known later) makes a plain location that only keeps its string.
 * Two locations are equal when they have the same type and the same location string; the reader id is
 * not compared, as for the SDK locations.
 */
public class ReaderLocation implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * The type is fixed at construction; there is no setter.
     */
    private int _locationType;
    private String _readerId;
    private String _location;

    protected ReaderLocation(int locationType)
    {
        // No reader id: it stays null.
        _locationType = locationType;
    }

    protected ReaderLocation(int locationType, @Nullable String readerId)
    {
        _locationType = locationType;
        _readerId = readerId;
    }

    /**
     * Creates an empty location of the given type; its value is given afterwards with {@link #setLocation(String)}.
     */
    @NonNull
    public static ReaderLocation createReaderLocationFromInteger(int locationType)
    {
        switch (locationType)
        {
            case -1:
                // Page types start at 0/0/0. The others start with a null string until setLocation
                // fills it.
                return new InternalPagePositionLocation(null, 0, 0, 0);
            case 0:
                return new PagePositionLocation(0, 0, 0);
            case 1:
                return new AnchorLocation(null);
            case 2:
                return new SceneLocation();
            case 3:
                return new ElementLocation(null);
            case 4:
                return new ArticleLocation(null);
            default:
                // Any other code, -2 among them, gives a plain ReaderLocation that keeps the code
                // and only its string.
                return new ReaderLocation(locationType);
        }
    }

    /**
     * Same as {@link #createReaderLocationFromInteger(int)} for a type code written as a decimal string
     * (as annotations and links store it); a missing or unreadable code gives the placeholder type -2.
     */
    @NonNull
    public static ReaderLocation createReaderLocationFromInteger(String locationType)
    {
        // -2 is the placeholder for null or unreadable text, such as "abc". " 3 " is trimmed and
        // gives an element location.
        int type = -2;
        if (locationType != null)
        {
            try
            {
                type = Integer.parseInt(locationType.trim());
            }
            catch (NumberFormatException e)
            {
                type = -2;
            }
        }
        return createReaderLocationFromInteger(type);
    }

    /**
     * Creates an empty location from the name of its kind ("page", "anchor", "scene", "element" or
     * "article", the names the deep links give them), or from its type code.
     */
    @NonNull
    public static ReaderLocation createReaderLocationFromString(String locationType)
    {
        // Case and surrounding spaces are ignored, so " Page " gives a page location. Locale.ROOT
        // keeps the lower-casing the same in every locale, the Turkish dotless i included.
        String name = (locationType != null) ? locationType.trim().toLowerCase(java.util.Locale.ROOT) : "";
        switch (name)
        {
            case "page":
            case "pageposition":
                return createReaderLocationFromInteger(0);
            case "anchor":
                return createReaderLocationFromInteger(1);
            case "scene":
                return createReaderLocationFromInteger(2);
            case "element":
                return createReaderLocationFromInteger(3);
            case "article":
                return createReaderLocationFromInteger(4);
            default:
                // Falls back to a numeric code, so "0" or "-1" still work and any other name gives
                // type -2.
                return createReaderLocationFromInteger(locationType);
        }
    }

    public int getLocationType()
    {
        return _locationType;
    }

    @Nullable
    public String getReaderId()
    {
        return _readerId;
    }

    public void setReaderId(@Nullable String readerId)
    {
        _readerId = readerId;
    }

    public String getLocation()
    {
        return _location;
    }

    public void setLocation(String location)
    {
        _location = location;
    }

    @Override
    public Object clone()
    {
        try
        {
            // Object.clone copies every field, subclass fields included. All of them are ints or
            // immutable strings, so the copy shares nothing that can change.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Never happens, this class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (!(object instanceof ReaderLocation))
            return false;
        ReaderLocation another = (ReaderLocation) object;
        String location = getLocation();
        // The reader id is left out, so the same page in two readers is equal; hashCode must use
        // the same fields. getLocation is called, not the field, so PagePositionLocation compares
        // its "s/s/p" string.
        return getLocationType() == another.getLocationType()
                && (location == null ? another.getLocation() == null : location.equals(another.getLocation()));
    }

    @Override
    public int hashCode()
    {
        String location = getLocation();
        // Uses the same two values as equals, so equal locations hash alike.
        return 31 * getLocationType() + (location != null ? location.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return "ReaderLocation [type=" + getLocationType() + ", location=" + getLocation() + ", readerId=" + _readerId + "]";
    }
}
