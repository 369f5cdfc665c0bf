/*
 * Plain holder for the parameters of one drawing action: its kind from the Type enum, a brush, a
 * color, an overlay index and an optional title and message. It has no behavior beyond getting and
 * setting these values.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

/**
 * Classe regroupant TOUS les params d'une action de dessin
 */
public class DrawAction {

    public enum Type {
        CHANGE_COLOR, CHANGE_BRUSH, ERASER, FILL, NEXT, PREVIOUS, SNAPSHOT, RESET, RESET_ALL, CHOOSE_OVERLAY
    }

    private LEDrawDescription.Brush _brush;
    private Type _type;
    private String _title = null;
    private String _message = null;
    /**
     * Overlay index and color are plain ints that read as 0 until set, while type, brush, title
     * and message read as null.
     */
    private int _overlayIndex;
    private int _color;

    public Type getType() {
        return _type;
    }

    public void setType(Type _type) {
        this._type = _type;
    }

    public LEDrawDescription.Brush getBrush() {
        return _brush;
    }

    public void setBrush(LEDrawDescription.Brush brush) {
        this._brush = brush;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String _message) {
        this._message = _message;
    }

    public int getOverlayIndex() {
        return _overlayIndex;
    }

    public void setOverlayIndex(int overlayIndex) {
        this._overlayIndex = overlayIndex;
    }

    public void setColor(int color) {
        this._color = color;
    }

    public int getColor() {
        return _color;
    }
}
