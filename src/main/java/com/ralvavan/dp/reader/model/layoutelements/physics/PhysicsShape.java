/*
 * Holds the parameters of one physics shape: its type, offset, circle size or square size, line
 * width and rotation, density, friction and elasticity, a sensor flag, a compound flag and a frame
 * id. PhysicsBody keeps a list of these. The type can be set either directly as a ShapeType or
 * from an integer code decoded by ShapeType.decodeShape.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;

public class PhysicsShape {

    private LEPhysicsLightDescription.ShapeType _type;
    /**
     * Null until setOffset is called, unlike PhysicsBody's point fields, which start as zeroed
     * objects.
     */
    private PointF _offset;
    private float _sizeCircle;
    private boolean _isSensor;
    private float _density;
    private float _friction;
    private float _elasticity;
    /**
     * Null until setSizeSquare is called; the numeric fields default to 0 and the flags to false.
     */
    private Constants.Size _sizeSquare;
    private float _lineWidth;
    private float _rotation;
    private boolean _isCompound;
    private String _idFrame = null;

    public float getRotation() {
        return _rotation;
    }

    public void setRotation(float rotation) {
        _rotation = rotation;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        _lineWidth = lineWidth;
    }

    public float getSizeCircle() {
        return _sizeCircle;
    }

    public void setSizeCircle(float sizeCircle) {
        _sizeCircle = sizeCircle;
    }

    public Constants.Size getSizeSquare() {
        return _sizeSquare;
    }

    public void setSizeSquare(Constants.Size sizeSquare) {
        _sizeSquare = sizeSquare;
    }

    public float getElasticity() {
        return _elasticity;
    }

    public void setElasticity(float elasticity) {
        _elasticity = elasticity;
    }

    public float getDensity() {
        return _density;
    }

    public void setDensity(float density) {
        _density = density;
    }

    public float getFriction() {
        return _friction;
    }

    public void setFriction(float friction) {
        _friction = friction;
    }

    public LEPhysicsLightDescription.ShapeType getType() {
        return _type;
    }

    /**
     * Decodes an integer code through LEPhysicsLightDescription.ShapeType.decodeShape; the
     * ShapeType overload below stores a constant without decoding.
     */
    public void setType(int type) {
        _type = LEPhysicsLightDescription.ShapeType.decodeShape(type);
    }

    public PointF getOffset() {
        return _offset;
    }

    public void setOffset(PointF offset) {
        _offset = offset;
    }

    public boolean getIsSensor() {
        return _isSensor;
    }

    public void setIsSensor(boolean isSensor) {
        _isSensor = isSensor;
    }

    public String getIdFrame() {
        return _idFrame;
    }

    public void setIdFrame(String idFrame) {
        _idFrame = idFrame;
    }

    public boolean getIsCompound() {
        return _isCompound;
    }

    public void setIsCompound(boolean isCompound) {
        _isCompound = isCompound;
    }

    /**
     * Stores the constant as given, without decoding. Both setters write the same field, so the
     * last call wins.
     */
    public void setType(LEPhysicsLightDescription.ShapeType type) {
        _type = type;
    }
}
