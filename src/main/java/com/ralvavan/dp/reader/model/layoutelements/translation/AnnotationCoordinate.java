package com.ralvavan.dp.reader.model.layoutelements.translation;

import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * The position of a comics annotation (a "point" bubble of the paneling), relative to its reading
 * zone or, once made absolute, to the page.
 */
public class AnnotationCoordinate {

	private final String _annotationId;
	private final Point _point;

	public AnnotationCoordinate(String annotationId, Point point) {
		_annotationId = annotationId;
		// Keeps the given point itself, not a copy; changes made through getPoint show in this
		// coordinate.
		_point = point;
	}

	public String getAnnotationId() {
		return _annotationId;
	}

	public Point getPoint() {
		return _point;
	}
}
