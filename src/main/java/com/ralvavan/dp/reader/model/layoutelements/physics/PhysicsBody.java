/*
 * Holds the per-body state of a physics scene: identifiers, a name, flags for static, draggable,
 * droppable, enabled, bullet and fixed-rotation behavior, gravity scale and damping, angles,
 * several positions and a size, the JBox2D Body it is tied to, and its shapes. Apart from
 * addToShapeList, setShapeList and toString, each method reads or writes a single field. Point
 * fields start as zeroed objects rather than null, while the Body stays null until setBody is
 * called.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.Body;

public class PhysicsBody {

    /**
     * The three id strings start null and stay null until their setters run.
     */
    private String _idBody = null;
    private String _idImg = null;
    private String _idDraw = null;
    private float _angle;
    /**
     * Separate from _angle; no other method of this class changes either one.
     */
    private float _previousAngle;
    private float _gravityScale;
    private float _linearDamping;
    private String _bodyName;
    private boolean _isStatic;
    private boolean _isDraggable;
    private boolean _isDropable;
    private boolean _isEnable;
    private boolean _isGestureEnd;
    private boolean _isBullet;
    private boolean _isFixedRot;
    private boolean _isWasEnable;
    private boolean _isInside;
    private int _filterType;
    private int _collisionType;
    /**
     * Each point field starts as a fresh object at 0,0, so the getters return non-null values
     * before any setter runs.
     */
    private PointF _pos = new PointF();
    private Point _size = new Point();
    private PointF _posOrigin = new PointF();
    private PointF _posCurrent = new PointF();
    private Point _offSetBrush = new Point();
    /**
     * Null until setBody is called; nothing in this class creates or updates it.
     */
    private Body _body;
    private List<PhysicsShape> _shapeList;


    /**
     * Starts the shape list empty; this list object is kept for the body's lifetime because
     * setShapeList refills it instead of replacing it.
     */
    public PhysicsBody() {
        _shapeList = new ArrayList<PhysicsShape>();
    }

    public int getFilterType() {
        return _filterType;
    }

    public void setFilterType(int filterType) {
        _filterType = filterType;
    }

    public int getCollisionType() {
        return _collisionType;
    }

    public void setCollisionType(int collisionType) {
        _collisionType = collisionType;
    }

    public boolean isStatic() {
        return _isStatic;
    }

    public void setStatic(boolean isStatic) {
        this._isStatic = isStatic;
    }

    public float getPreviousAngle() {
        return _previousAngle;
    }

    public void setPreviousAngle(float previousAngle) {
        _previousAngle = previousAngle;
    }

    public boolean isDraggable() {
        return _isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        _isDraggable = isDraggable;
    }

    public boolean isDropable() {
        return _isDropable;
    }

    public void setDropable(boolean isDropable) {
        this._isDropable = isDropable;
    }

    public boolean isBullet() {
        return _isBullet;
    }

    public void setBullet(boolean isBullet) {
        _isBullet = isBullet;
    }

    public boolean isGestureEnd() {
        return _isGestureEnd;
    }

    public void setGestureEnd(boolean isGestureEnd) {
        this._isGestureEnd = isGestureEnd;
    }

    public boolean isInside() {
        return _isInside;
    }

    public void setInside(boolean isInside) {
        this._isInside = isInside;
    }

    public boolean isEnable() {
        return _isEnable;
    }

    public void setEnable(boolean isEnable) {
        _isEnable = isEnable;
    }

    /**
     * Independent of _isEnable; setting one never changes the other.
     */
    public boolean isWasEnable() {
        return _isWasEnable;
    }

    public void setWasEnable(boolean isWasEnable) {
        _isWasEnable = isWasEnable;
    }

    public boolean isFixedRot() {
        return _isFixedRot;
    }

    public void setFixedRot(boolean isFixedRot) {
        _isFixedRot = isFixedRot;
    }

    public String getIdBody() {
        return _idBody;
    }

    public void setIdBody(String idBody) {
        _idBody = idBody;
    }

    public String getIdImg() {
        return _idImg;
    }

    public void setIdImg(String idImg) {
        _idImg = idImg;
    }

    public String getIdDraw() {
        return _idDraw;
    }

    public void setIdDraw(String idDraw) {
        _idDraw = idDraw;
    }

    public float getAngle() {
        return _angle;
    }

    public void setAngle(float angle) {
        _angle = angle;
    }

    public float getGravityScale() {
        return _gravityScale;
    }

    public void setGravityScale(float gravityScale) {
        _gravityScale = gravityScale;
    }

    public float getLinearDamping() {
        return _linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        _linearDamping = linearDamping;
    }

    public PointF getPos() {
        return _pos;
    }

    /**
     * Stores the caller's object itself, so later changes to that PointF are seen through getPos.
     */
    public void setPos(PointF pos) {
        _pos = pos;
    }

    public Point getSize() {
        return _size;
    }

    public void setSize(Point size) {
        _size = size;
    }

    public PointF getPosOrigin() {
        return _posOrigin;
    }

    public void setPosOrigin(PointF posOrigin) {
        _posOrigin = posOrigin;
    }


    /**
     * Reads and writes the _posCurrent field.
     */
    public PointF getPosCurrent() {
        return _posCurrent;
    }

    /**
     * Stores the reference into _posCurrent, the same field that getPosCurrent returns.
     */
    public void setPosCurrent(PointF posCurrent) {
        _posCurrent = posCurrent;
    }

    public Point getOffSetBrush() {
        return _offSetBrush;
    }

    public void setOffSetBrush(Point offSetBrush) {
        _offSetBrush = offSetBrush;
    }

    public Body getBody() {
        return _body;
    }

    public void setBody(Body body) {
        _body = body;
    }

    /**
     * Returns the internal list itself, so callers can add to it or clear it directly.
     */
    public List<PhysicsShape> getShapeList() {
        return _shapeList;
    }

    public void addToShapeList(PhysicsShape shape) {
        _shapeList.add(shape);
    }

    /**
     * Copies the elements into the existing list. Passing the list returned by getShapeList leaves
     * it empty, because clear runs before addAll.
     */
    public void setShapeList(List<PhysicsShape> shapes) {
        _shapeList.clear();
        _shapeList.addAll(shapes);
    }

    public String getBodyName() {
        return _bodyName;
    }

    public void setBodyName(String bodyName) {
        _bodyName = bodyName;
    }

    /**
     * Example output: PhysicsBody[ball, img3] for body name ball and image id img3; values never
     * set print as null.
     */
    @Override
    public String toString() {
        return "PhysicsBody[" + getBodyName() + ", " + _idImg + "]";
    }
}
