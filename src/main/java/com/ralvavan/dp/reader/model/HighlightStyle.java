/*
 * Mutable set of drawing settings for a highlighted zone: fill color, border color, border
 * thickness, alpha and padding around the drawing bounds. Colors start as ints parsed from hex
 * strings, and the other fields have fixed defaults until their setters replace them.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * 
 * Highlight style model
 * 
 */
public class HighlightStyle {

    /** Color of the Zone */
    private Integer _color = Color.parseColor("#C3C3C3");
    /** Border Color of the Zone */
    private Integer _borderColor = Color.parseColor("#FF0000");
    /** Border width */
    private int _thickness = 1;
    /** Alpha value */
    private float _alpha = 0.4f;
    /** Padding to apply on the drawing bounds */
    private float _padding = 0.0f;

    public Integer getColor() {
        return _color;
    }

    /**
     * Colors are boxed Integers, so null is accepted here; unboxing a null getColor() result
     * throws NullPointerException.
     */
    public void setColor(Integer color) {
        this._color = color;
    }

    public Integer getBorderColor() {
        return _borderColor;
    }

    public void setBorderColor(Integer borderColor) {
        this._borderColor = borderColor;
    }

    public int getThickness() {
        return _thickness;
    }

    public void setThickness(int thickness) {
        this._thickness = thickness;
    }

    public float getAlpha() {
        return _alpha;
    }

    public void setAlpha(float alpha) {
        this._alpha = alpha;
    }

    public float getPadding() {
        return _padding;
    }

    public void setPadding(float padding) {
        this._padding = padding;
    }

}
