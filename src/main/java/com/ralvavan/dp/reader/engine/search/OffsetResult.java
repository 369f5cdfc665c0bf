package com.ralvavan.dp.reader.engine.search;

/**
 * Class OffsetResult
 * <p/>
 * An offsetsResult is an offset result for an individual column, for a specific match.
 */
public class OffsetResult
{
    int column;
    int offset;
    int size;
    /**
     * Number of matches this offset belongs to.
     */
    int nbMatches;

    @Override
    public String toString()
    {
        return "Col: " + column + " matches: " + nbMatches + " offset: " + offset + " size: " + size;
    }
}
