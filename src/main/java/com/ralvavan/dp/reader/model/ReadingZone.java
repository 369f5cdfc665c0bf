package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a reading zone used to define a guided navigation.
 * It is used as the basic component of a guided navigation motion; its association
 * with {@link com.ralvavan.dp.reader.model.ReadingMotion ReadingMotion} is made
 * through the class {@link com.ralvavan.dp.reader.model.ReadingMotion ReadingMotion}.
 *
 */
public class ReadingZone implements Cloneable {
	private static final String LOG_TAG = "ReadingZone";
	
	private Rect _zone;														/** The zone in the page associated with the reading zone */
	private ReadingZoneType _type;											/** The association indicating the type of reading zone. */
	private String _sceneID;												/** The page identifier associated with the zone.*/
	private List<String> _shots = new ArrayList<String>();					/** The scene identifiers associated with the reading zone.	*/
	private Map<String,Rect> _shotRects= new HashMap<String, Rect>();		/** Map between shotID and reading zone: can override _zone if shot is a text shot.	*/
	private List<String> _annotations = new ArrayList<String>();									// _annotations's layoutElementIDs list
	private Map<String, AnnotationCoordinate> _annotationCoordinates = new HashMap<String, AnnotationCoordinate>(); // _annotations's AnnotationCoordinates list
	private Map<String, AnnotationTranslation> _annotationTranslations = new HashMap<String, AnnotationTranslation>(); // _annotations's AnnotationTranslations list


	
	/**
	 * Returns the zone defined by the reading zone. That is to say portion of the
	 * DPR displayed according to the original presentation of the reading zone authors.
	 * 
	 * <p>For instance, the zone returned may contain one, several or all scene(s).
	 * @return The image zone defined by the reading zone.
	 */
	public Rect getZone() {
		return _zone;
	}
	
	/**
	 * Sets the image zone corresponding to the reading zone.
	 * 
	 * @param zone Image zone to change to.
	 */
	public void setZone(Rect zone) {
		_zone = zone;
	}
	
	/**
	 * Gets the reading zone type.
	 * @return Reading zone type.
	 */
	public ReadingZoneType getType() {
		return _type;
	}
	
	/**
	 * Sets the type of reading zone.
	 * @param type Type of reading zone to set.
	 */
	public void setType(ReadingZoneType type) {
		_type = type;
	}
	
	/**
	 * Returns the scene identifier associated with the reading zone.
	 * @return The identifier associated with the reading zone.
	 */
	public String getSceneID() {
		return _sceneID;
	}
	
	/**
	 * Sets the scene identifier to be associated with the reading zone.
	 * @param sceneID Scene identifier to be associated with the reading zone.
	 */
	public void setSceneID(String sceneID) {
		_sceneID = sceneID;
	}
	
	/**
	 * Returns the shots identifiers associated with the reading zone. The shot is a text box/window 
	 * associated with a scene. The association scene and text box/window has been made during 
	 * RDE file edition and is stored in DPR file. When several text box/windows are defined in a scene,
	 * the reading of the scene is made sequentially: first shot, then second shot and so on. This value
	 * is stored in the DPR file. 
	 * 
	 * <p>The values ussually used in this list are subforder names, each called <strong>ID</strong>.
	 * @return List of scene identifiers for the reading zone.
	 */
	public List<String> getShots() {
		return _shots;
	}
	
	/**
	 * Returns the {@link Rect} for a shot.
	 * The values of each {@link Rect} used in this map are defined by Shot position in the DPR file.
	 * @return Map between shot identifiers and their rects.
	 */
	public Map<String, Rect> getShotRects() {
		return _shotRects;
	}
	
	/**
	 * Sets the shots identifiers to be associated with the reading zone.
	 * @param shots Scene identifiers to be associated with the reading zone.
	 */
	public void setShots(List<String> shots) {
		// This appends to the current list instead of replacing it, so repeated calls add up. A
		// null argument throws an exception.
		_shots.addAll(shots);
	}
	
	/**
	 * Sets the shot rect
	 * @param shotRects shot rect to change.
	 */
	public void setShotRects(Map<String, Rect> shotRects) {
		_shotRects = shotRects;
	}
	
	/**
	 * Returns the layout elements identifiers associated with the reading zone. This
	 * list is similar than the nodes in {@link ReadingZone#_shots _shots}.
	 * However, instead of the 'scene' value, this one indicates the identifier of the
	 * layout element defined in the DPR file (and corresponding to the folder/file names).
	 * @return List of layout elements identifiers for the reading zone.
	 */
	public List<String> getAnnotations() {
		return _annotations;
	}
	
	/**
	 * Sets the layout elements identifiers used by the reading zone. This list is
	 * similar to what exist in {@link ReadingZone#setShots(List) setShots(List)};
	 * the difference being that this one adds layout elements and not scenes.
	 * @param annotations Annotations identifiers to be associated with the reading zone.
	 */
	public void setAnnotations(List<String> annotations) {
		_annotations = annotations;
	}
	
	public Map<String, AnnotationCoordinate> getAnnotationCoordinates() {
		return _annotationCoordinates;
	}
	
	public void setAnnotationCoordinates(Map<String, AnnotationCoordinate> annotationCoordinates) {
		_annotationCoordinates = annotationCoordinates;
	}
	
	public Map<String, AnnotationTranslation> getAnnotationTranslations() {
		return _annotationTranslations;
	}
	
	public void setAnnotationTranslations(Map<String, AnnotationTranslation> annotationTranslations) {
		_annotationTranslations = annotationTranslations;
	}

	@Override
	public Object clone() {
		ReadingZone o = null;
		try {
			o = (ReadingZone) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}


		if(_zone != null){
			o._zone = (Rect) _zone.clone();
		}

		return o;
	}
	
	/**
	 * Returns a shot rect by shot id.
	 * @param shotId Shot id for the rect to return
	 * @return Shot Rect.
	 */
	public Rect getShotRect(String shotId) {
		return _shotRects != null ? _shotRects.get(shotId) : null;
	}
	
	/**
	 * Returns an annotation point by annotation id.
	 * @param annotationId Annotation id for the annotation point to return
	 * @return Annotation Point.
	 */
	public AnnotationCoordinate getAnnotationPoint(String annotationId) {
		return _annotationCoordinates != null ? _annotationCoordinates.get(annotationId) : null;
	}
	
	/**
	 * Returns absolute shot rect by shot id.
	 * <br>This Rect is calculated with this {@link ReadingZone#_zone Zone}
	 * @param shotId Shot id for the rect to return
	 * @return Shot Rect.
	 */
	public Rect getAbsoluteShotRect(String shotId) {
		Rect relativeRect = getShotRect(shotId);
		Rect rect = null;
		if (relativeRect != null && _zone != null) {
			rect = new Rect(relativeRect);
			// The relative value is scaled by the zone's size and shifted by its origin. For
			// example, zone origin 0.2 with width 0.5 and relative x 0.4 gives 0.2 + 0.4 * 0.5 =
			// 0.4.
			rect.origin.x = _zone.origin.x + relativeRect.origin.x * _zone.size.width;
			rect.origin.y = _zone.origin.y + relativeRect.origin.y * _zone.size.height;
			rect.size.width = _zone.size.width * relativeRect.size.width;
			rect.size.height = _zone.size.height * relativeRect.size.height;
		}
		return rect;
	}
	
	/**
	 * Returns absolute annotation point by annotationCoordinate.
	 * <br>This Point is calculated with this {@link ReadingZone#_zone Zone}
	 * @param annotationCoordinate Annotation point for the point to return
	 * @return AnnotationCoordinate.
	 */
	public AnnotationCoordinate getAbsoluteAnnotationPoint(AnnotationCoordinate annotationCoordinate) {
		AnnotationCoordinate coordinate = null;
		if (annotationCoordinate != null && annotationCoordinate.getPoint() != null && _zone != null) {
			Point relativePoint = annotationCoordinate.getPoint();
			Point absolutePoint = new Point(relativePoint);
			absolutePoint.x = _zone.origin.x + relativePoint.x * _zone.size.width;
			absolutePoint.y = _zone.origin.y + relativePoint.y * _zone.size.height;
			coordinate = new AnnotationCoordinate(annotationCoordinate.getAnnotationId(), absolutePoint);
		}
		return coordinate;
	}
	
	/**
	 * Returns absolute annotation point by annotation id.
	 * @param annotationId Annotation id for the annotation point to return
	 * @return Annotation Point.
	 */
	public AnnotationCoordinate getAbsoluteAnnotationPoint(String annotationId) {
		return getAbsoluteAnnotationPoint(getAnnotationPoint(annotationId));
	}
	
	/**
	 * Returns all annotations absolute coordinates.
	 * @return Annotations coordinates list.
	 */
	public List<AnnotationCoordinate> getAnnotationAbsoluteCoordinates() {
		List<AnnotationCoordinate> annotationAbsoluteCoordinates = new ArrayList<AnnotationCoordinate>();
		if (_annotationCoordinates == null || _annotationCoordinates.isEmpty()) {
			return annotationAbsoluteCoordinates;
		}
		for (AnnotationCoordinate annotationCoordinate : _annotationCoordinates.values()) {
			// If an entry has a null point, null is added to the list. Order follows HashMap
			// iteration, which is not the annotation order.
			annotationAbsoluteCoordinates.add(getAbsoluteAnnotationPoint(annotationCoordinate));
		}
		return annotationAbsoluteCoordinates;
	}

	/**
	 * Returns the current shot index in shot list.
	 * @param shotId The id of the shot to indexOf
	 * @return The index of the shot id in shot list, or {@code -1} if not found.
	 */
	public int getIndexOf(String shotId) {
		// Unlike getNextShotId, this match ignores case. A null shotId throws an exception when
		// the list is not empty.
		for (int i = 0; i < _shots.size(); i++) {
			if (shotId.equalsIgnoreCase(_shots.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the next shot id according to a specific item in the reading zone shot list.
	 * @param currentShotId Key of the desired shot element to start from.
	 * @return The shot identifier corresponding to the item coming after the current.
	 */
	public String getNextShotId(String currentShotId) {
		String ret = null;
		// indexOf matches exactly, so an unknown id or the last id returns null.
		int currentIndex = _shots.indexOf(currentShotId);
		
		if (currentIndex >= 0 && (currentIndex + 1 < _shots.size())) {
			ret = _shots.get(currentIndex + 1);
		}
		return ret;
	}
	
	/**
	 * Returns the previous shot id according to a specific item in the reading zone shot list.
	 * @param currentShotId Key of the desired shot element to start from.
	 * @return The shot identifier corresponding to the item coming before the current one.
	 */
	public String getPreviousShotId(String currentShotId) {
		String ret = null;
		int currentIndex = _shots.indexOf(currentShotId);
		
		if (currentIndex > 0) {
			ret =  _shots.get(currentIndex - 1);
		}
		return ret;
	}
	
	/**
	 * Returns the first shot id in the reading zone shot list, if it exists.
	 * Returns {@code null} otherwise.
	 * @return The first shot identifier.
	 */
	public String getFirstShotId() {
		return _shots.size() > 0 ? _shots.get(0) : null;
	}
	
	/**
	 * Returns the last shot id in the shot list, if it exists.
	 * Returns {@code null} otherwise.
	 * @return The last shot identifier.
	 */
	public String getLastShotId() {
		return _shots.size() > 0 ? _shots.get(_shots.size() - 1) : null;
	}
	
	/**
	 * Returns the next annotation id according to a specific item in the reading zone annotation list.
	 * @param currentAnnotationId Key of the desired annotation element to start from.
	 * @return The annotation identifier corresponding to the item coming after the current.
	 */
	public String getNextAnnotationId(String currentAnnotationId) {
		String ret = null;
		int currentIndex = _annotations.indexOf(currentAnnotationId);
		
		if (currentIndex >= 0 && (currentIndex + 1 < _annotations.size())) {
			ret = _annotations.get(currentIndex + 1);
		}
		return ret;
	}
	
	/**
	 * Returns the previous annotation id according to a specific item in the reading zone annotation list.
	 * @param currentAnnotationId Key of the desired annotation element to start from.
	 * @return The annotation identifier corresponding to the item coming before the current one.
	 */
	public String getPreviousAnnotationId(String currentAnnotationId) {
		String ret = null;
		int currentIndex = _annotations.indexOf(currentAnnotationId);
		
		if (currentIndex > 0) {
			ret =  _annotations.get(currentIndex - 1);
		}
		return ret;
	}
	
	/**
	 * Returns the first annotation id in the reading zone annotation list, if it exists.
	 * Returns {@code null} otherwise.
	 * @return The first annotation identifier.
	 */
	public String getFirstAnnotationId() {
		return _annotations.size() > 0 ? _annotations.get(0) : null;
	}
	
	/**
	 * Returns the last annotation id in the annotation list, if it exists.
	 * Returns {@code null} otherwise.
	 * @return The last annotation identifier.
	 */
	public String getLastAnnotationId() {
		return _annotations.size() > 0 ? _annotations.get(_annotations.size() - 1) : null;
	}
	
	/**
	 * Override of the toString default implementation.
	 */
	@Override
	public String toString() {
		String description = "ReadingZone [scene ID (" + _sceneID + "); zone (" + _zone + "); type (" + _type + "); shots (" + _shots + ")]";
		
		for (String id : _shots) {
			// A shot that has no rect is printed as null.
			description += "\n\tShot " + id + " - Rect (" + _shotRects.get(id) + ")";
		}
		
		for (String id : _annotations) {
			description += "\n\tAnnotation " + id + " - Point (" + _annotationCoordinates.get(id) + ")";
		}
		
		return description;
	}
}
