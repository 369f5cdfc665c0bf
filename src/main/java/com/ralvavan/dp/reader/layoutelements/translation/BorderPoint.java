/*
 * Mutable pair of double coordinates, defaulting to the origin, used as a vertex of a bubble's
 * polygon outline.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

public class BorderPoint
{
    private static String LOG_TAG = "BorderPoint";
    public double x;
    public double y;

    public BorderPoint()
    {
        x = 0;
        y = 0;
    }
    public BorderPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The hash code tells apart instances with equal coordinates in logs.
     */
    @Override
    public String toString()
    {
        StringBuilder important = new StringBuilder();
        important.append(LOG_TAG).append(hashCode()).append(":: ");
        important.append("x(" + x + "), y(" + y + ")");
        return important.toString();
    }
}
