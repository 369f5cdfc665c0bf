/*
 * Static hit-testing of a page's reading zones, either against a detection rectangle or against a
 * touch point, plus a lookup of the scene ID under a touch. Each zone rectangle is stored as
 * fractions of the page. It is scaled into view coordinates using the page rectangle, and for
 * touch tests it is also shifted by the view padding. A hit is packed into a
 * ReadingMotionDetectEvent through createReadingMotionDetectEvent and the container is
 * invalidated; a miss returns null.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.Iterator;
import java.util.List;

/**
 * Class that detect reading motion user interaction
 *
 */
public abstract class ReadingMotionDetector {
	
	private static final String LOG_TAG = "ReadingMotionDetector";
	private final static boolean DEBUG_ENABLE = true;
	
	/**
	 * Picks the reading zone whose own area is most covered by the detection zone, measured as a
	 * percentage. The container and its page model are dereferenced without checks, so both must
	 * be non-null. Ties keep the earlier zone because the test is strictly greater, and zero
	 * overlap never wins because the best starts at 0.
	 */
	public static ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect page, Constants.Rect zone, Constants.Size sizeOffset) {
        // For each RM, check if the RM intersects with the detection zone
        int indexDetectRM = -1;
        int indexDetectRZ = -1;
        double lastPercent = 0;
        // This initial value is never returned, since a null result is given when nothing is
        // detected.
        Constants.Point pTarget = new Constants.Point(0, 0);

        List<ReadingMotion> readingMotions = layoutContainer.getPageModel().getReadingMotions();
        final int readingMotionsSize = readingMotions.size();
        // Both rectangles are reused for every zone instead of allocating new ones per iteration.
        Constants.Rect intersectRectRecycle = new Constants.Rect();
        Constants.Rect currentRMRectRecycle = new Constants.Rect();
        for (int indexRM = 0; indexRM < readingMotionsSize; indexRM++) {
        	ReadingMotion rm = readingMotions.get(indexRM);
        	
        	final int readingZonesSize = rm.getReadingZones().size();
            for (int indexRZ = 0; indexRZ < readingZonesSize; indexRZ++) {
                ReadingZone rz = rm.getReadingZones().get(indexRZ);

                // Zone coordinates are fractions of the page. With page origin (10,20) and size
                // 200x400, a zone at (0.5,0.25) sized 0.25x0.1 maps to x 110, y 120, width 50,
                // height 40. Unlike the touch overload, no padding is added here.
                currentRMRectRecycle.origin.x = page.origin.x + rz.getZone().origin.x * page.size.width;
                currentRMRectRecycle.origin.y = page.origin.y + rz.getZone().origin.y * page.size.height;
                currentRMRectRecycle.size.width = rz.getZone().size.width * page.size.width;
                currentRMRectRecycle.size.height = rz.getZone().size.height * page.size.height;
                
                // The intersection is done on a copy so currentRMRectRecycle keeps the full zone
                // area needed as the denominator below.
                intersectRectRecycle.set(currentRMRectRecycle);
                zone.intersect(intersectRectRecycle);

                // Share of the zone that is covered, from 0 to 100: a 25x40 overlap on the 50x40
                // zone above gives 1000/2000*100 = 50. A zero-area zone yields NaN, which fails
                // the comparison and is never chosen.
                double percent = intersectRectRecycle.size.width * intersectRectRecycle.size.height / (currentRMRectRecycle.size.width * currentRMRectRecycle.size.height) * 100;
                if (percent > lastPercent) {
                    lastPercent = percent;
                    indexDetectRM = indexRM;
                    indexDetectRZ = indexRZ;
                    // The target is the centre of the overlap in page coordinates, taken before
                    // the rectangle is shifted for the debug copy.
                    pTarget = intersectRectRecycle.getCenter();

                    // set the debug rect for the one with the most intersection area
                    intersectRectRecycle.origin.x -= page.origin.x;
                    // Moves the debug rectangle from page space to padded view space. It is cloned
                    // because intersectRectRecycle is overwritten on the next iteration.
                    intersectRectRecycle.origin.x += sizeOffset.width;

                    intersectRectRecycle.origin.y -= page.origin.y;
                    intersectRectRecycle.origin.y += sizeOffset.height;

                        layoutContainer.setDebugReadingMotion((Constants.Rect) intersectRectRecycle.clone());
                }
            }
        }

        if (indexDetectRM != -1 && indexDetectRZ != -1) {
            // The container is invalidated only on a hit, after its debug rectangle has been
            // updated.
            layoutContainer.invalidate();
            readingMotions.get(indexDetectRM);
            return createReadingMotionDetectEvent(layoutContainer, pTarget, indexDetectRM, indexDetectRZ, readingMotions.get(indexDetectRM));
        }
        
        return null;
    }
	
    /**
     * Detect if there are a available reading motion on the current touch point p
     * @param p the touch point
     * @param sizeOffset is the padding size of the readerView
     * @return the detection event if detected, otherwise null
     */
	public static ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect page, Constants.Point p, Constants.Size sizeOffset) {
		// A null container, page model, motion list, motion or zone list yields null rather than
		// throwing; the zone's own rectangle is not checked.
		ReadingMotionDetectEvent rmDetectEvent = null;
		
		if (layoutContainer != null && layoutContainer.getPageModel() != null) {
			int indexDetectRM = -1;
			int indexDetectRZ = -1;
			// Indices are counted by hand alongside the iterators so they match list positions.
			// indexRM advances even for a null motion, which keeps get(indexDetectRM) aligned with
			// the list.
			int indexRM = 0;
			int indexRZ = 0;
			
			List<ReadingMotion> readingMotions = layoutContainer.getPageModel().getReadingMotions();
	        Constants.Rect detectRMRect = new Constants.Rect();
	        
			if (readingMotions != null) {
				Iterator<ReadingMotion> imodel = readingMotions.iterator();
		        while (imodel.hasNext()) {
		            ReadingMotion rm = imodel.next();

		            if (rm != null && rm.getReadingZones() != null) {
		            	Iterator<ReadingZone> irz = rm.getReadingZones().iterator();
		                while (irz.hasNext()) {
		                    ReadingZone rz = irz.next();

		                    // Uses the same fraction-to-view mapping as the zone overload, but
		                    // also adds sizeOffset, the view padding, because p is in padded view
		                    // coordinates.
		                    detectRMRect.origin.x = page.origin.x + rz.getZone().origin.x * page.size.width + sizeOffset.width;
		                    detectRMRect.origin.y = page.origin.y + rz.getZone().origin.y * page.size.height + sizeOffset.height;
		                    detectRMRect.size.width = rz.getZone().size.width * page.size.width;
		                    detectRMRect.size.height = rz.getZone().size.height * page.size.height;

		                    if (detectRMRect.contains(p)) {
		                        // There is no break, so a later containing zone overwrites an
		                        // earlier one. With overlapping zones the last in list order wins,
		                        // the opposite of the zone overload's tie rule.
		                        indexDetectRM = indexRM;
		                        indexDetectRZ = indexRZ;
		                    }
		                    indexRZ++;
		                }
		            }
		            indexRZ = 0;
		            indexRM++;
		        }
			}

	        if (indexDetectRM != -1 && indexDetectRZ != -1) {
	            layoutContainer.invalidate();
	            // Here the target is the touch point itself, not a zone centre.
	            rmDetectEvent = createReadingMotionDetectEvent(layoutContainer, p, indexDetectRM, indexDetectRZ, readingMotions.get(indexDetectRM));
	        }
		}
		
		return rmDetectEvent;
	}
	
	/**
	 * Returns the scene ID under p, or null if no zone contains it. The first containing zone
	 * stops both loops, and the ID is read from that motion's first zone, not from the zone that
	 * was hit. Unlike the detection methods, it reads getPage() and does no null checks.
	 */
	public static String detectSceneId(LayoutContainer layoutContainer, Constants.Rect page, Constants.Point p, Constants.Size sizeOffset) {
		String sceneId = null;
		List<ReadingMotion> readingMotions = layoutContainer.getPage().getReadingMotions();
		for (ReadingMotion readingMotion : readingMotions) {
            for (ReadingZone rz : readingMotion.getReadingZones()) {
            	Constants.Rect rect = new Constants.Rect(page.origin.x + rz.getZone().origin.x * page.size.width + sizeOffset.width,
                    				 page.origin.y + rz.getZone().origin.y * page.size.height + sizeOffset.height,
                    				 rz.getZone().size.width * page.size.width,
                    				 rz.getZone().size.height * page.size.height);
            
                if (rect.contains(p)) {
                	sceneId = readingMotion.getReadingZones().get(0).getSceneID();
                    break;
                }
            }
            
            if (sceneId != null) {
            	break;
            }
		}
		
		return sceneId;
	}
	
	/**
	 * Factory used by both detection methods, so every event they return has all fields set.
	 */
	public static ReadingMotionDetectEvent createReadingMotionDetectEvent(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM, int indexRZ, ReadingMotion readingMotion) {
		ReadingMotionDetectEvent rmDetectEvent = new ReadingMotionDetectEvent(layoutContainer);
		rmDetectEvent.setPTarget(pTarget);
		rmDetectEvent.setIndexRM(indexRM);
		rmDetectEvent.setIndexRZ(indexRZ);
		rmDetectEvent.setReadingMotion(readingMotion);
		
		return rmDetectEvent;
	}
}
