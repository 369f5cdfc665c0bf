/*
 * Static helpers for split reading zones: one asks the current reading motion to split its zones
 * against the layout container's original size at a given rate, and the other finds which split
 * zone a pinch ended in.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

public abstract class RZSplitter
{
    public static List<ReadingZone> getSplitReadingZonesOriginalSize(LayoutContainer layoutContainer, ReadingMotion currentRM,
            float currentRate)
    {
        // Split reading zones against the container's original size
        Constants.Size originalSize = layoutContainer.getOriginalSize();
        return currentRM.splitedReadingZonesOriginalSize(originalSize, currentRate);
    }

    public static int findSplitReadingZone(List<ReadingZone> currentSplitreadingZones, Constants.Rect currentViewZoomRect, Constants.Point pinchEndPoint, Constants.Size currentPageOffset)
    {
        // Defaults to 0, so an empty list or a point outside every zone gives the same result as a
        // hit on the first zone.
        int found = 0;
        int index = 0;
        for (ReadingZone readingZone : currentSplitreadingZones) {
            // Zone coordinates are scaled by the view rect size and shifted by its origin plus the
            // page offset; for example, view x 100, width 200, zone x 0.5, width 0.5, offset 10
            // gives x 210, width 100.
            Constants.Rect subRect = new Constants.Rect(currentViewZoomRect.origin.x + currentViewZoomRect.size.width * readingZone.getZone().origin.x + currentPageOffset.width,
                    currentViewZoomRect.origin.y + currentViewZoomRect.size.height * readingZone.getZone().origin.y + currentPageOffset.height,
                    currentViewZoomRect.size.width * readingZone.getZone().size.width,
                    currentViewZoomRect.size.height * readingZone.getZone().size.height);
            // The first containing zone wins, so later overlapping zones are never chosen.
            if (subRect.contains(pinchEndPoint)) {
                found = index;
                break;
            }
            index += 1;
        }
        return found;
    }



}
