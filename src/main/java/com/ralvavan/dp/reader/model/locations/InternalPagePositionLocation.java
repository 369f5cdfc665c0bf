package com.ralvavan.dp.reader.model.locations;

/**
 * Page position in the document's own article/spread/page indexes (type -1), which a
 * {@link PagePositionLocation} is mapped to when the document has a section list.
 */
public class InternalPagePositionLocation extends PagePositionLocation
{
    private static final long serialVersionUID = 1L;

    public InternalPagePositionLocation(String readerId, int numSection, int numSpread, int numPage)
    {
        // Type -1 keeps it unequal to a page position with the same numbers, since equals compares
        // the type.
        super(-1, readerId, numSection, numSpread, numPage);
    }
}
