package com.ralvavan.dp.reader.readingmotion.navigator;

import android.util.Log;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingZone;

/**
 * Simple Reading Motion Navigation. User can't navigate with next/previous button User can't navigate with swipe
 *
 */
public class SmartZoomingNavigator extends SplitNavigator
{
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "SmartZoomingNavigator";


    // ===========================================================
    // Constructors
    // ===========================================================

    public SmartZoomingNavigator()
    {
        // For this kind of navigation, the navigator is initialized
        // at the constructor level.
        initialize();
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void start(LayoutContainer layoutContainer, Object... args)
    {
        // Call super
        super.start(layoutContainer, args);

        // First check the params
        if (args.length >= 1 && args[0] instanceof Constants.Point)
        {
            setReadingMotionAnimationMultipleListener();

            // call initializeWithRM only at very beginning when the last zone is null
            Constants.Point p = (Constants.Point) args[0];
            // Only the first tap after construction or a reset finds no previous zone, so reading
            // motions are loaded only then; later taps keep the split state built on earlier taps.
            if (getLastRZ() == null || getLastRZ().getZone() == null)
            {
                initializeWithRM(layoutContainer);
            }

            setCurrentRM(layoutContainer.getReadingMotion(p));
            // The tapped zone is widened with its neighbours while they fit the zoom the tapped
            // zone alone would get.
            ReadingZone mzRZ = getMergedSplitRZAverage(p, getCurrentRM());
            setCurrentRZ(mzRZ);

            // Compute 4 decimals rectangle
            double currentRZZone_origin_x = Math.floor(getCurrentRZ().getZone().origin.x * 10000) / 10000;
            // Origins are floored to 4 decimals so tiny float noise does not stop a repeated tap
            // on the same zone from matching.
            double currentRZZone_origin_y = Math.floor(getCurrentRZ().getZone().origin.y * 10000) / 10000;

            // the last zone is null at init
            double zone_origin_x = 0;
            double zone_origin_y = 0;
            // A null last zone never counts as a repeat tap, so a first zone sitting exactly at
            // 0,0 still zooms in.
            if (getLastRZ().getZone() != null)
            {
                zone_origin_x = Math.floor(getLastRZ().getZone().origin.x * 10000) / 10000;
                zone_origin_y = Math.floor(getLastRZ().getZone().origin.y * 10000) / 10000;
            }
            // Tapping the zone already shown zooms back out: motion stops, the page is re-centred,
            // and the last zone is cleared so the next tap zooms in again.
            if (getLastRZ().getZone() != null && currentRZZone_origin_x == zone_origin_x && currentRZZone_origin_y == zone_origin_y)
            {
                _manager.stop(true);
                if (getReaderView() != null)
                {
                    // Re-center the current page
                    Constants.Rect safePageRect = getReaderView().getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
                    getReaderView().startPageAnimationMoveTo(safePageRect, 1.0f);
                }
                // The zone is cleared rather than the last reading zone object, which keeps the
                // null check above from failing on the next tap.
                getLastRZ().setZone(null);
            }
            else
            {
                // save setCurrentRM as lastRM and lastRZ
                setLastRM(getCurrentRM());
                // Stored before animating so the next tap can be compared against this zone.
                setLastRZ(getCurrentRZ());

                // animate.
                animateMoveToReadingZone(getCurrentRZ());
            }
        }
        else
        {
            Log.d(LOG_TAG, "start : Invalid extras.");
        }
    }

    @Override
    public void pause()
    {
        // do nothing
    }

    @Override
    public boolean resume()
    {
        return true;
    }
    
    @Override
    public void reset()
    {
        // force reset
        initialize();
    }

    @Override
    public void increaseZoom()
    {
        // do nothing
    }

    @Override
    public void decreaseZoom()
    {
        // do nothing
    }

    /**
     * Previous navigation is never available for this navigator.
     *
     * @return isAvailablePrevious
     */
    @Override
    public boolean isAvailablePrevious()
    {
        // Only taps move this navigator, so next and previous buttons stay disabled.
        return false;
    }

    /**
     * Next navigation is never available for this navigator.
     *
     * @return isAvailableNext
     */
    @Override
    public boolean isAvailableNext()
    {
        return false;
    }

    @Override
    public void next()
    {

    }

    @Override
    public void previous()
    {

    }


    @Override
    public void goToFirst()
    {

    }

    @Override
    public boolean isPageChanging()
    {
        return false;
    }

    @Override
    public INavigator cloneForNavigation()
    {

        // The split list is copied by SplitNavigator.clone, so the clone can be navigated without
        // changing this one's list.
        INavigator clonedNav = (INavigator) clone();
        return clonedNav;
    }

    
}
