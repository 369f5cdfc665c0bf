/*
 * Holds a page position as three ints and shows them to the ReaderLocation base as a
 * "section/spread/page" string, so the base's equals and hashCode, which read getLocation, compare
 * positions by their three numbers. setLocation parses that string back into the ints, so the two
 * methods round-trip. The public constructors chain down to the protected one, which lets a
 * subclass choose the type code: 0 here, -1 in InternalPagePositionLocation.
 */
package com.ralvavan.dp.reader.model.locations;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Location of a page: section (article) index, spread (page in article) index and page index in the
 * spread; its location string is "section/spread/page".
 */
public class PagePositionLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;

    /**
     * These three ints are the only storage for the location, so each setter changes getLocation,
     * equals and hashCode at once; changing them while the object is a key in a hash collection
     * leaves it in the wrong bucket.
     */
    private int _numSection;
    private int _numSpread;
    private int _numPage;

    public PagePositionLocation(int numSection, int numSpread, int numPage)
    {
        // No reader id and type code 0.
        this(null, numSection, numSpread, numPage);
    }

    public PagePositionLocation(String readerId, int numSection, int numSpread, int numPage)
    {
        this(0, readerId, numSection, numSpread, numPage);
    }

    protected PagePositionLocation(int locationType, String readerId, int numSection, int numSpread, int numPage)
    {
        super(locationType, readerId);
        _numSection = numSection;
        _numSpread = numSpread;
        _numPage = numPage;
    }

    /**
     * Reads "section/spread/page"; a missing or unreadable part is taken as 0.
     */
    @Override
    public void setLocation(String location)
    {
        // With a null string the array is empty and all three numbers become 0. For example, "2/5"
        // gives section 2, spread 5 and page 0, and parts after the third are ignored.
        String[] parts = (location != null) ? location.split("/") : new String[0];
        _numSection = (parts.length > 0) ? Constants.parseInt(parts[0].trim(), 0) : 0;
        _numSpread = (parts.length > 1) ? Constants.parseInt(parts[1].trim(), 0) : 0;
        _numPage = (parts.length > 2) ? Constants.parseInt(parts[2].trim(), 0) : 0;
    }

    @Override
    public String getLocation()
    {
        // This always writes three numbers, so (2, 5, 0) gives "2/5/0". A negative number keeps
        // its minus sign and splits back the same way.
        return _numSection + "/" + _numSpread + "/" + _numPage;
    }

    /**
     * @return the page reference, the location string
     */
    public String getPath()
    {
        return getLocation();
    }

    public int getNumSection()
    {
        return _numSection;
    }

    public void setNumSection(int numSection)
    {
        _numSection = numSection;
    }

    public int getNumSpread()
    {
        return _numSpread;
    }

    public void setNumSpread(int numSpread)
    {
        _numSpread = numSpread;
    }

    public int getNumPage()
    {
        return _numPage;
    }

    public void setNumPage(int numPage)
    {
        _numPage = numPage;
    }

    @Override
    public String toString()
    {
        // The simple class name is used, so a subclass such as InternalPagePositionLocation prints
        // under its own name.
        return getClass().getSimpleName() + " [" + getLocation() + ", readerId=" + getReaderId() + "]";
    }
}
