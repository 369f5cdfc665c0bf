/*
 * Names the two banner image scale modes; each constant carries the lowercase name that
 * BaseBannerView parses into its fetch scale type.
 */
package com.ralvavan.storekit.view.bannerview.generic;

public enum ScaleType
{

    FILL("fill"), FIT("fit");

    private final String _scaleTypeName;

    ScaleType(String scaleTypeName)
    {
        _scaleTypeName = scaleTypeName;
    }

    public String getScaleTypeName()
    {
        return _scaleTypeName;
    }
}
