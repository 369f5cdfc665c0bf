package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all "split" navigation.
 */
public abstract class SplitNavigator extends SmartNavigator
{

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "SplitNavigator";

    // ===========================================================
    // Fields
    // ===========================================================
    protected int _indexSplitRZ;
    protected int _mergedRZCount;
    protected boolean _goToForward;
    private List<ReadingZone> _splitRZ;


    // ===========================================================
    // Getters / Setters
    // ===========================================================
    @Override
    public void initialize()
    {
        super.initialize();

        // Initialize your specific member variable.
        _indexSplitRZ = -1;
        _mergedRZCount = 0;
        _goToForward = true;
        
        // Make sure to not allocate memory if you don't need to.
        if (_splitRZ != null)
        {
            _splitRZ.clear();
        }
        else
        {
            _splitRZ = new ArrayList<ReadingZone>();
        }

    }

    public int getIndexSplitRZ()
    {
        return _indexSplitRZ;
    }

    public void setIndexSplitRZ(int newIndex)
    {
        _indexSplitRZ = newIndex;
    }

    public int getMergedRZCount()
    {
        return _mergedRZCount;
    }

    public void setMergedRZCount(int newCount)
    {
        _mergedRZCount = newCount;
    }

    public List<ReadingZone> getSplitRZ()
    {
        return _splitRZ;
    }

    public void setSplitRZ(List<ReadingZone> zoneList)
    {
        _splitRZ = zoneList;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Return the fitted readingZone after split and merge with scale average
     *
     * @param p       gesture Position
     * @param rmScale ReadingMotion to split
     * @return ReadingZone
     */
    protected ReadingZone getMergedSplitRZAverage(Constants.Point p, ReadingMotion rmScale)
    {
        LayoutContainer currentLC = getCurrentLayoutContainer();
        // Page rectangle in view space: bounds origin with the original size times the current
        // scale, e.g. 600x800 at scale 1.5 gives 900x1200.
        Constants.Rect pageRect = new Constants.Rect(currentLC.getBounds().origin.x, currentLC.getBounds().origin.y, currentLC.getOriginalSize().width * currentLC.getScale(), currentLC.getOriginalSize().height * currentLC.getScale());
        Constants.Size pagePadding = new Constants.Size(currentLC.getPaddingLeft(), currentLC.getPaddingTop());

        // Split the reading motion according to ZOOM_MAX_LIMIT
        setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), rmScale, ZOOM_MAX_LIMIT));
        // Find reading zone corresponding to gesture p into list of Split RZ
        _indexSplitRZ = RZSplitter.findSplitReadingZone(getSplitRZ(), pageRect, p, pagePadding);
        // if index is < 0 , set it to 0 to merge with average scale
        _indexSplitRZ = Math.max(_indexSplitRZ, 0);
        // pass the merge step to compute the average zoom
        return mergeSplitRZAverage(getSplitRZ(), _indexSplitRZ, true, false);
    }
    

    /**
     * Merge readingzones  if their average scale factor into splitRZ is less than current locked scale factor before reaching maxLimit.
     *
     * @param splitRZ       ZoomedSplittedReadingZones
     * @param initialIndex  Index of reading zone gesture
     * @param goToForward   true if forward, false if back
     * @param canAddPrevious  not used
     * @return Reading zone fitted with scale factor, or null if initialIndex is out of range
     */
    protected ReadingZone mergeSplitRZAverage(List<ReadingZone> splitRZ, int initialIndex, boolean goToForward, boolean canAddPrevious)
    {
        // Only the upper bound is checked; a negative index would throw in get.
        if(initialIndex < splitRZ.size())
        {
            int indexSplitRZ = initialIndex;
            // get the splitRZ at the initial index
            ReadingZone rz = new ReadingZone();
            rz.setZone(splitRZ.get(indexSplitRZ).getZone());
    
            // save origin readingZone
            Constants.Rect originRZZone = rz.getZone();
    
            //get locked scale factor
            double maxScaleFactor = zoomForRect(originRZZone);
            // Zoom in stays enabled only while the zone's fitted zoom beats the user zoom plus
            // 0.3, less 5%; e.g. user zoom 1.0 needs more than 1.235.
            _zoomInEnable = maxScaleFactor > ((_userZoom + 0.3d) * 0.95f);
            
            _mergedRZCount = 0;
            _goToForward = goToForward;
    
            boolean isMergedPrevious = true;
            boolean isMergedNext = true;
            int indexPrevious = indexSplitRZ - 1;
            int indexNext = indexSplitRZ + 1;
            // Merging reads the field list, not the splitRZ parameter; both are the same list when
            // called from getMergedSplitRZAverage.
            int sizeSplitRZ = _splitRZ.size();
            // Grows outward on both sides at once, one step per side per pass, and stops each side
            // at its first zone that does not fit.
            while (isMergedNext || isMergedPrevious)
            {
                // merge previous ReadingZone into splitRZ to create a bigger readingZone
                if (indexPrevious >= 0 && isMergedPrevious)
                {
                    Constants.Rect zone = _splitRZ.get(indexPrevious).getZone();
                    // merge the splitRZ bounds with current geometry
                    isMergedPrevious = mergeZone(originRZZone, zone, maxScaleFactor, rz);
                    if (isMergedPrevious)
                    {
                        // Tracks the leftmost merged zone so navigation resumes from the start of
                        // the merged block.
                        _indexSplitRZ = indexPrevious;
                        _mergedRZCount++;
                    }
                    indexPrevious--;
                }
                else
                {
                    isMergedPrevious = false;
                }
        
                // merge next ReadingZone into splitRZ to create a bigger readingZone
                if (indexNext < sizeSplitRZ && isMergedNext)
                {
                    Constants.Rect zone = _splitRZ.get(indexNext).getZone();
                    // merge the splitRZ bounds with current geometry
                    isMergedNext = mergeZone(originRZZone, zone, maxScaleFactor, rz);
                    if (isMergedNext)
                    {
                        _mergedRZCount++;
                    }
                    indexNext++;
                }
                else
                {
                    isMergedNext = false;
                }
            }
    
            return rz;
        }
        else
        {
            return null;
        }
    }
    

    /**
     * Merge readingzones according to direction into splitRZ to gather readingZone if their scale factor is less than first readingzone scale factor.
     * Be careful : These readingZone should be connected
     *
     * @param splitRZ    ZoomedSplittedReadingZones
     * @param startIndex Index of reading zone gesture
     * @param goToForward   true if forward, false if back
     * @param canAddPrevious  true to also merge the reading zones before startIndex when going forward
     * @return Reading zone fitted with scale factor
     */
    protected ReadingZone mergeSplitRZ(List<ReadingZone> splitRZ, int startIndex, boolean goToForward, boolean canAddPrevious)
    {
        // Replaces the stored split list with the one given, so later index lookups use this list.
        _splitRZ = splitRZ;
    
        int indexSplitRZ = startIndex;
        // get the splitRZ at the start index
        ReadingZone rz = new ReadingZone();
        // startIndex must be within the list, as no bounds check is made here.
        rz.setZone(splitRZ.get(indexSplitRZ).getZone());
    
        // merged zone starts with the origin readingZone
        Constants.Rect mergedZone = rz.getZone();
    
        //get locked scale factor
        double maxScaleFactor = zoomForRect(mergedZone);
        _zoomInEnable = maxScaleFactor > ((_userZoom + 0.3d) * 0.95f);
    
        _mergedRZCount = 0;
        _goToForward = goToForward;
        
        boolean isMerged = true;
        // splitting direction
        int dir = 1;
        // splitting limit
        int indexSplitRZLimit = _splitRZ.size();
        if (!goToForward)
        {
            dir = -1;
            // With a limit of 0 the loop runs while the index is at least 0, so backward merging
            // still reaches the first zone.
            indexSplitRZLimit = 0;
        }
    
        // from the indexSplitRZ we are going to next or previous
        indexSplitRZ += dir;
    
        Constants.Rect zone;
        // split RZ in front of the readingzone
        while (((indexSplitRZ < indexSplitRZLimit && indexSplitRZLimit != 0) || (indexSplitRZ >= indexSplitRZLimit && indexSplitRZLimit == 0)) && isMerged)
        {
            zone = _splitRZ.get(indexSplitRZ).getZone();
            // merge the splitRZ bounds with current geometry
            mergedZone = mergedZone.union(zone);
            if (shouldBeMerged(mergedZone, zone, maxScaleFactor))
            {
                // Backward merges make the count negative, so its sign gives the direction.
                _mergedRZCount += dir;
                rz.setZone(mergedZone);
            }
            else
            {
                isMerged = false;
            }
            indexSplitRZ += dir;
        }
    
        // split RZ at the back of the readingzone
        if (canAddPrevious && goToForward)
        {
            isMerged = true;
            // Restarts from the accepted forward result so rejected unions from the first pass are
            // dropped.
            mergedZone = rz.getZone();
            indexSplitRZ = startIndex - 1;
            while (indexSplitRZ >= 0 && isMerged)
            {
                zone = _splitRZ.get(indexSplitRZ).getZone();
                // merge the splitRZ bounds with current geometry
                mergedZone = mergedZone.union(zone);
                if (shouldBeMerged(mergedZone, zone, maxScaleFactor))
                {
                    // Moves the start index to the earliest merged zone, as in
                    // mergeSplitRZAverage.
                    _indexSplitRZ = indexSplitRZ;
                    _mergedRZCount++;
                    rz.setZone(mergedZone);
                }
                else
                {
                    isMerged = false;
                }
                indexSplitRZ--;
            }
        }
    
        return rz;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public Object clone()
    {
        SplitNavigator o = (SplitNavigator) super.clone();
        // copy the split reading zones list
        if (getSplitRZ() != null)
        {
            // A new list holds the same zone objects; without it both navigators would share and
            // clear one list.
            o.setSplitRZ(new ArrayList<ReadingZone>(getSplitRZ()));
        }
        o._indexSplitRZ = _indexSplitRZ;
        o._mergedRZCount = _mergedRZCount;

        return o;
    }

    @Override
    public void initializeNavigation(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM)
    {
        // Call super
        super.initializeNavigation(layoutContainer, pTarget, indexRM);

        // Resets state and rebuilds the split list before the target zone is searched in it.
        initializeWithRM(layoutContainer, indexRM);
        
        // Find target page spread ReadingZone
        if (pTarget != null)
        {
            LayoutContainer currentLC = getCurrentLayoutContainer();
            Constants.Rect pageRect = new Constants.Rect(currentLC.getBounds().origin.x, currentLC.getBounds().origin.y, currentLC.getOriginalSize().width * currentLC.getScale(), currentLC.getOriginalSize().height * currentLC.getScale());
            Constants.Size pagePadding = new Constants.Size(currentLC.getPaddingLeft(), currentLC.getPaddingTop());
            // look for readingzone target
            _indexSplitRZ = RZSplitter.findSplitReadingZone(getSplitRZ(), pageRect, pTarget, pagePadding);
            // The index may stay negative if the target hits no zone; callers must allow for that.
            _mergedRZCount = 0;
        }
    }

    public void initializeWithRM(LayoutContainer layoutContainer, int indexRM)
    {
        // Initialize ivars
        initialize();
        setCurrentLayoutContainer(layoutContainer);

        // Read before splitting, because splitting uses this limit to size the zones.
        ZOOM_MAX_LIMIT = (float)getCurrentLayoutContainer().getZoomMax();

        // Get all reading motions
        setReadingMotions(layoutContainer.getPageModel().getReadingMotions());

        // Selected RM
        if (indexRM != -1 && indexRM < getReadingMotions().size())
        {
            setCurrentRM(getReadingMotions().get(indexRM));
            setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
            _isRunning = true;
            _indexSplitRZ = -1;
            _mergedRZCount = 0;
        }
    }

    /**
     * Initializes the navigator without selecting a reading motion.
     *
     * @param layoutContainer
     * see {@link #initializeWithRM(com.ralvavan.dp.reader.engine.navigation.LayoutContainer, int)}
     */
    public void initializeWithRM(LayoutContainer layoutContainer)
    {
        initializeWithRM(layoutContainer, -1);
    }
    

}
