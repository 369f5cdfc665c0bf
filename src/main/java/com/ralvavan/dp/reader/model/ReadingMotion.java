package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a guided navigation motion definition. In the DPR,
 * a guided navigation motion is defined by several reading zones. These
 * other <code>ReadingMotion</code> can be nested, and can also appear before
 * and after another <code>ReadingMotion</code>.
 *
 * This is why the class has been designed to store a "previous" and a
"next" <code>ReadingMotion</code>.
 *
 */
public class ReadingMotion implements Cloneable {
	
	public static final String MOTION_TYPE_NONE = "";
	public static final String SMART_READING = "711";
	public static final String SMART_COMICS = "712";
	public static final String SMART_ZOOMING = "730";

	
	
	private String _pageID;															/** Page identifier of the motion */
	private ArrayList<ReadingZone> _readingZones = new ArrayList<ReadingZone>();	/** Reading zones of the motion */
	private ReadingMotion _previousReadingMotion;									/** Previous reading motion */
	private ReadingMotion _nextReadingMotion;										/** Next reading motion */
	private String _type;															/** The association indicating the type of motion. */
	private ReadingMotionDescription _readingMotionDescription;

	
	
	/**
	 * Returns the identifier of the page associated with the motion.
	 * @return The page identifier.
	 */
	public String getPageID() {
		return _pageID;
	}
	
	/**
	 * Sets the page identifier associated with this motion.
	 * @param pageID Page identifier.
	 */
	public void setPageID(String pageID) {
		_pageID = pageID;
	}
	
	/**
	 * Returns all reading zones in the reading motion.
	 * @return An array of reading zones.
	 */
	public List<ReadingZone> getReadingZones() {
		return _readingZones;
	}
	
	/**
	 * Sets the reading zones contained in the motion.
	 * @param readingZones An array of reading zones.
	 */
	public void setReadingZones(ArrayList<ReadingZone> readingZones) {
		_readingZones = readingZones;
	}

	/**
	 * Returns the previous reading motion.
	 * @return Previous reading motion.
	 */
	public ReadingMotion getPreviousReadingMotion() {
		return _previousReadingMotion;
	}
	
	/**
	 * Sets the previous reading motion.
	 * @param previousReadingMotion Previous reading motion.
	 */
	public void setPreviousReadingMotion(ReadingMotion previousReadingMotion) {
		_previousReadingMotion = previousReadingMotion;
	}
	
	/**
	 * Gets the next reading motion.
	 * @return Next reading motion.
	 */
	public ReadingMotion getNextReadingMotion() {
		return _nextReadingMotion;
	}
	
	/**
	 * Sets the next reading motion.
	 * @param nextReadingMotion Next reading motion.
	 */
	public void setNextReadingMotion(ReadingMotion nextReadingMotion) {
		_nextReadingMotion = nextReadingMotion;
	}
	
	/**
	 * Get the type of motion.
	 * @return Type of motion.
	 */
	public String getType() {
		// A null type is returned as MOTION_TYPE_NONE, so callers can compare the result with
		// equals() without a null check.
		return _type == null ? MOTION_TYPE_NONE : _type;
	}
	
	/**
	 * Sets the type of motion.
	 * @param type Type of motion. 
	 */
	public void setType(String type) {
		_type = type;
	}

	/**
	 * Returns the first reading motion. This works by looking into all previous
	 * reading motions and returning the first one. If current reading motion does
	 * not have any previous, returns itself.
	 * @return The first reading motion.
	 */
	public ReadingMotion getFirstReadingMotion() {
		// If there is no previous motion, this motion is returned. The loop follows only previous
		// links, so a cycle in the chain would never end.
		ReadingMotion motion = this;
		
		ReadingMotion firstReadingMotion = _previousReadingMotion;
		if (_previousReadingMotion != null) {
			while (firstReadingMotion.getPreviousReadingMotion() != null) {
				firstReadingMotion = firstReadingMotion.getPreviousReadingMotion();
			}
			
			motion = firstReadingMotion;
		}
		
		return motion;
	}
	
	public ReadingMotionDescription getReadingMotionDescription() {
		return _readingMotionDescription;
	}

	public void setReadingMotionDescription(ReadingMotionDescription readingMotionDescription) {
		_readingMotionDescription = readingMotionDescription;
	}
	

	

	/**
	 * Split the reading motion with the 200px technics
	 * @param scale
	 * @param screen 
	 * @return the split readingZone in screen size
	 */
	public List<ReadingZone> split200pxReadingZones(float scale, Constants.Size screen) {
		// Zones are read as fractions of the screen. Each one is scaled to pixels and cut into
		// horizontal bands that are 200 * scale tall.
		List<ReadingZone> splitZones = new ArrayList<ReadingZone>();
		for (ReadingZone readingZone : _readingZones) {
			Constants.Rect r = new Constants.Rect(readingZone.getZone());
			
			r.origin.x *= screen.width * scale;
			r.origin.y *= screen.height * scale;
			r.size.width *= screen.width * scale;
			r.size.height *= screen.height * scale;
			
			double lastY = 0.0;
			double newY = 0.0;
			
			do {
				// The last band is clamped to the zone's bottom. For example, a height of 500 with
				// scale 1 gives bands of 200, 200 and 100.
				newY += 200.0f * scale;
				
				if (newY > r.size.height) {
					newY = r.size.height;
				}
				
				Constants.Rect splitedZone = new Constants.Rect();
				splitedZone.origin.x = r.origin.x;
				splitedZone.origin.y = r.origin.y + lastY;
				splitedZone.size.width = r.size.width;
				splitedZone.size.height = newY - lastY;
				
				lastY = newY;
				
				ReadingZone localRZ = new ReadingZone();
				localRZ.setType(readingZone.getType());
				localRZ.setZone(splitedZone);
				
				splitZones.add(localRZ);
			} while (newY < r.size.height);
		}
		return splitZones;
	}

	/**
	 * Split the reading motion with the 200px technics
	 * @param screen 
	 * @param scale
	 * @return the split readingZone with original size
	 */
	public List<ReadingZone> splitedReadingZonesOriginalSize(Constants.Size screen, float scale) {
		// Only text and title zones are split. All other zones pass through unchanged, as the same
		// instances.
		List<ReadingZone> splitZones = new ArrayList<ReadingZone>();
		for (ReadingZone readingZone : _readingZones) {
			if(readingZone.getType() == Constants.ReadingZoneType.ReadingZoneTypeText || readingZone.getType() == Constants.ReadingZoneType.ReadingZoneTypeTitle){
				Constants.Rect r = new Constants.Rect(readingZone.getZone());

				r.origin.x *= screen.width * scale;
				r.origin.y *= screen.height * scale;
				r.size.width *= screen.width * scale;
				r.size.height *= screen.height * scale;

				double lastY = 0.0;
				double newY = 0.0;
				do {
					// Here the step is a fixed 200 pixels, not 200 * scale. Each band is then
					// divided back into screen fractions, so the results have the same units as
					// the input zones.
					newY += 200.0;
					if (newY > r.size.height) {
						newY = r.size.height;
					}

					Constants.Rect splitedZone = new Constants.Rect();
					// If screen.width * scale or screen.height * scale is zero, this division
					// gives Infinity or NaN.
					splitedZone.origin.x = (r.origin.x / (screen.width * scale));
					splitedZone.origin.y = ((r.origin.y + lastY) / (screen.height * scale));
					splitedZone.size.width = r.size.width / (screen.width * scale);
					splitedZone.size.height = (newY - lastY)/(screen.height * scale);

					lastY = newY;

					ReadingZone localRZ = new ReadingZone();
					localRZ.setType(readingZone.getType());
					localRZ.setZone(splitedZone);

					splitZones.add(localRZ);
				} 
				while (newY < r.size.height);


			}else{
				splitZones.add(readingZone);
			}
		}

		return splitZones;
	}

	
	/**
	 * Override of the toString default implementation.
	 */
	@Override
	public String toString() {
		String description = "";
		
		String next = (_nextReadingMotion == null ? "null" : _nextReadingMotion.getPageID());
		String previous = (_previousReadingMotion == null ? "null" : _previousReadingMotion.getPageID());

		description += "ReadingMotion [pageId=" + _pageID + ", nextReadingMotion=" + next + ", previousReadingMotion=" + previous + "]\n";
		
		for (ReadingZone RZ : this.getReadingZones()) {
			description += "\n\t" + RZ.toString();
		}

		return description;
	}

	@Override
	public Object clone() {
		ReadingMotion o = null;
		try {
			o = (ReadingMotion) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		if(_previousReadingMotion != null){
			ReadingMotion tmpRM = _previousReadingMotion._nextReadingMotion;

			// The back link is cut while the neighbour is cloned, so the recursive clone does not
			// come back to this motion and loop forever. The link is restored right after the
			// clone.
			_previousReadingMotion._nextReadingMotion = null;

			o._previousReadingMotion = (ReadingMotion) this._previousReadingMotion.clone();
			this._previousReadingMotion._nextReadingMotion = tmpRM;
			// The cloned neighbour is pointed at the new copy, so the cloned chain links only to
			// cloned motions.
			o._previousReadingMotion._nextReadingMotion = o;
		}


		if(_nextReadingMotion != null){
			ReadingMotion tmpRM = _nextReadingMotion._previousReadingMotion;

			// This mirrors the previous-side handling: the link is cut while cloning and then
			// restored, for the same reason.
			_nextReadingMotion._previousReadingMotion = null;

			o._nextReadingMotion = (ReadingMotion) this._nextReadingMotion.clone();
			this._nextReadingMotion._previousReadingMotion = tmpRM;
			o._nextReadingMotion._previousReadingMotion = o;

		}


		if(_readingZones != null){
			// This is a shallow list copy. The ReadingZone objects themselves are shared with the
			// original motion.
			o._readingZones = (ArrayList<ReadingZone>) this._readingZones.clone();
		}

		return o;
	}


	/**
	 * Gets the reading zone which follows a specific reading zone.
	 * @param currentReadingZone Reading zone from which the method operates.
	 * @return The next reading zone.
	 */
	public ReadingZone getNextReadingZone(ReadingZone currentReadingZone) {
		ReadingZone zone = null;
		if (currentReadingZone != null) {
			// indexOf uses ReadingZone.equals. That class does not override equals, so only the
			// same instance is found.
			int index = _readingZones.indexOf(currentReadingZone);
			if ((index != -1) && ((index + 1) < _readingZones.size())) {
				zone = _readingZones.get(index + 1);
			}
		}
		
		return zone;
	}
	
	/**
	 * Gets the first reading zone of the motion.
	 * @return The first reading zone.
	 */
	public ReadingZone getFirstReadingZone() {
		return ((_readingZones != null && _readingZones.size() > 0) ? _readingZones.get(0) : null);
	}
	
	/**
	 * Gets the reading zone that precedes a specific reading zone.
	 * @param currentReadingZone Reading zone from where the method operates.
	 * @return The previous reading zone position.
	 */
	public ReadingZone getPreviousReadingZone(ReadingZone currentReadingZone) {
		ReadingZone zone = null;
		if (currentReadingZone != null) {
			int index = _readingZones.indexOf(currentReadingZone);
			if ((index != -1) && (index > 0)) {
				zone = _readingZones.get(index - 1);
			}
		}
		
		return  zone;
	}
	
	/**
	 * Gets the reading zone that is located at the end of the reading zone list.
	 * @return The last reading zone.
	 */
	public ReadingZone getLastReadingZone() {
		return ((_readingZones != null && _readingZones.size() > 0) ? _readingZones.get(_readingZones.size() - 1) : null);
	}
	
	/**
	 * Returns {@code true} if this {@link ReadingMotion} contains any {@link ReadingZone},
	 * {@code false} otherwise.
	 * @return {@code true} if this {@link ReadingMotion} contains any {@link ReadingZone},
	 * {@code false} otherwise.
	 */
	public boolean hasReadingZones() {
		return !(_readingZones == null || _readingZones.isEmpty());
	}
	
	/**
	 * Returns all annotations identifiers.
	 * @return Annotations identifiers list.
	 */
	public List<String> getAllAnnotation() {
		List<String> annotations = new ArrayList<String>();
		if (_readingZones == null || _readingZones.isEmpty()) {
			return annotations;
		}
		for (ReadingZone readingZone : _readingZones) {
			// Duplicate annotation ids found in several zones are all kept, in zone order.
			annotations.addAll(readingZone.getAnnotations());
		}
		return annotations;
	}
	
	/**
	 * Returns all annotations absolute coordinates.
	 * @return Annotations coordinates list.
	 */
	public List<AnnotationCoordinate> getAllAnnotationAbsoluteCoordinates() {
		List<AnnotationCoordinate> annotationCoordinates = new ArrayList<AnnotationCoordinate>();
		if (_readingZones == null || _readingZones.isEmpty()) {
			return annotationCoordinates;
		}
		for (ReadingZone readingZone : _readingZones) {
			annotationCoordinates.addAll(readingZone.getAnnotationAbsoluteCoordinates());
		}
		return annotationCoordinates;
	}
	
	/**
	 * Returns  all AnnotationTranslations in this ReadingMotion.
	 * @return all AnnotationTranslations in this ReadingMotion.
	 */
	public Map<String, AnnotationTranslation> getAllAnnotationTranslations() {
		Map<String, AnnotationTranslation> annotationTranslations = new HashMap<String, AnnotationTranslation>();
		if (_readingZones == null || _readingZones.isEmpty()) {
			return annotationTranslations;
		}
		for (ReadingZone readingZone : _readingZones) {
			// If two zones use the same key, the later zone's translation overwrites the earlier
			// one.
			annotationTranslations.putAll(readingZone.getAnnotationTranslations());
		}
		return annotationTranslations;
	}
}
