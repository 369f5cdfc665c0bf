/*
 * Describes a speech-bubble background: a translation flag, free-form type and kind strings, and
 * an optional polygon outline given as coordinate points.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class LEBubbleBackgroundDescription extends LayoutElementDescription {

	private boolean _hasTranslation;

	private String _backgroundType;

	private String _kind;

	/**
	 * Null until setPolygonBorder is called. The setter keeps the list it is given, not a copy.
	 */
	private List<BorderPoint> _polygonBorder;


	public boolean hasTranslation() {
		return _hasTranslation;
	}

	public void setHasTranslation(boolean hasTranslation) {
		this._hasTranslation = hasTranslation;
	}

	/**
	 * @return the _backgroundType
	 */
	public String getBackgroundType() {
		return _backgroundType;
	}

	/**
	 * @param backgroundType the _backgroundType to set
	 */
	public void setBackgroundType(String backgroundType) {
		this._backgroundType = backgroundType;
	}

    public String getKind() {
        return _kind;
    }

    public void setKind(String kind) {
        this._kind = kind;
    }

    public List<BorderPoint> getPolygonBorder() {
        return _polygonBorder;
    }

    public void setPolygonBorder(List<BorderPoint> polygonBorder) {
        _polygonBorder = polygonBorder;
    }

    /**
     * Just a coordinate point
     */
    public static class BorderPoint {
        /**
         * Used only as the prefix of toString.
         */
        private static String LOG_TAG = "BorderPoint";
        public double x;
        public double y;

        /**
         * Starts at the origin, (0, 0).
         */
        public BorderPoint() {
            this.x = 0;
            this.y = 0;
        }

        public BorderPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            // BorderPoint does not override hashCode, so the identity hash is used. For example, a
            // point (1.5, 2.0) prints as "BorderPoint" followed by that hash, then ":: x(1.5),
            // y(2.0)".
            String desc = LOG_TAG + hashCode();
            desc += ":: x(" + x + "), y(" + y + ")";
            return desc;
        }
    }
}
