package com.ralvavan.dp.reader.model.locations;

/**
 * Location of a named anchor of the document.
 */
public class AnchorLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;

    public AnchorLocation(String anchorName)
    {
        // 1 is the anchor type code. A null name makes the empty anchor location that
        // createReaderLocationFromInteger(1) returns.
        super(1);
        setLocation(anchorName);
    }

    public String getAnchorName()
    {
        return getLocation();
    }
}
