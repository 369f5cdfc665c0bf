package com.ralvavan.dp.reader.model.locations;

/**
 * Location of a layout element, by its id.
 */
public class ElementLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;

    public ElementLocation(String elementID)
    {
        // 3 is the element type code; the id is kept as the location string.
        super(3);
        setLocation(elementID);
    }

    public String getElementID()
    {
        return getLocation();
    }
}
