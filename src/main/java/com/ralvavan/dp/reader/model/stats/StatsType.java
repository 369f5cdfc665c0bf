package com.ralvavan.dp.reader.model.stats;

/**
 * StatsType contains all the current stats type.
 * 
 */
public class StatsType
{
    /** Stats disabled */
    public static final int DISABLED = 0;
    /** stats based on Ralvavan collection system */
    public static final int RALVAVAN = 1;
    /** stats based on XiTi system */
    public static final int XITI = 2;
    /** Stats based on ATXiti system */
    public static final int ATXITI = 3;
    /** Stats based on Google system */
    public static final int GOOGLE = 4;
    /** Stats based on FLURRY system */
    public static final int FLURRY = 5;
    /** Stats based on Mobile Advertiser Tracker system */
    public static final int MAT = 6;
    /** Stats based on URL system */
    public static final int URL = 7;
    /** first num for Custom stats */
    public static final int CUSTOM = 1000;
}
