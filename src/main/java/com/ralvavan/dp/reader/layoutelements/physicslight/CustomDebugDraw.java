/*
 * Draws JBox2D debug geometry onto an Android Canvas, turning world meters into pixels and
 * flipping the y axis. The owner sets the target canvas before each debug pass and keeps the scale
 * and page offset current. Every draw method maps its points through the same two coordinate
 * helpers and paints with one shared Paint, setting its color on each call.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.IViewportTransform;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

public class CustomDebugDraw extends DebugDraw {

	/**
	 * Pixels per world meter at scale 1; MTP_RATIO is its inverse.
	 */
	public static final float PTM_RATIO = 50.0f;
	public static final float MTP_RATIO = 1 / PTM_RATIO;

	/**
	 * Canvas for the current pass; it must be set before any draw call, because every draw method
	 * writes to it.
	 */
	private Canvas _target;
	private Paint _paint = new TextPaint();
	private float _scaleFactor = 1.0f;

	private Vec2 _pageOffset = new Vec2();

	public CustomDebugDraw(IViewportTransform viewport) {
		super(viewport);
	}

	public void setTarget(Canvas c) {
		_target = c;
	}
	
	public void setScaleFactor(double scaleFactor) {
		_scaleFactor = (float) scaleFactor;
	}
	
	public void setPageOffset(float x, float y) {
		_pageOffset.set(x, y);
	}

	/**
	 * Meters times PTM_RATIO times scale, minus the page offset. Example: x=2, scale 1.5, offset
	 * 30 gives 50*2*1.5-30 = 120 px.
	 */
	private float transformCoordX(float input) {
		return PTM_RATIO * input * _scaleFactor - _pageOffset.x;
	}

	/**
	 * World y grows upward and canvas y grows downward, so the value is negated before the offset
	 * is subtracted. Example: y=2, scale 1, offset 0 gives -100.
	 */
	private float transformCoordY(float input) {
		return -input * PTM_RATIO * _scaleFactor - _pageOffset.y;
	}

	// Bit-shift color of Color3f to int color
	private int transformColor(Color3f argColor) {
		// Each 0..1 channel becomes 0..255. The byte cast makes values above 127 negative, and the
		// & 0xFF below turns them back, so 1.0 gives 255. The fixed alpha byte makes every shape
		// partly transparent.
		byte R = (byte) (argColor.x * 255);
		byte G = (byte) (argColor.y * 255);
		byte B = (byte) (argColor.z * 255);

		return (0x60 << 24) | ((R & 0xFF) << 16) | ((G & 0xFF) << 8) | (B & 0xFF);
	}

	/**
	 * True only for four vertices where v0-v1 and v2-v3 are horizontal and v1-v2 and v3-v0 are
	 * vertical, so the shape can be drawn with drawRect.
	 */
	private boolean isRect(Vec2[] vertices, int vertexCount) {
		return vertexCount == 4 && vertices[0].x == vertices[3].x
				&& vertices[1].x == vertices[2].x
				&& vertices[0].y == vertices[1].y
				&& vertices[2].y == vertices[3].y;
	}

	@Override
	public void drawPoint(Vec2 argPoint, float argRadiusOnScreen, Color3f argColor) {
		_paint.setColor(transformColor(argColor));
		_target.drawPoint(transformCoordX(argPoint.x),
				transformCoordY(argPoint.y), _paint);

	}

	@Override
	public void drawSolidPolygon(Vec2[] vertices, int vertexCount, Color3f argColor) {
		_paint.setColor(transformColor(argColor));
		_paint.setStyle(Paint.Style.FILL);

		// Because of the y flip, vertex 2's y gives the top edge and vertex 0's y the bottom edge
		// when vertex 2 is the higher corner in world space.
		if (isRect(vertices, vertexCount)) {
			_target.drawRect(transformCoordX(vertices[0].x),
					transformCoordY(vertices[2].y),
					transformCoordX(vertices[2].x),
					transformCoordY(vertices[0].y), _paint);
		} else {
			// vertexCount, not the array length, bounds the loop, and close() joins the last
			// vertex back to the first.
			Path p = new Path();
			p.moveTo(transformCoordX(vertices[0].x),
					transformCoordY(vertices[0].y));

			for (int i = 1; i < vertexCount; i++) {
				p.lineTo(transformCoordX(vertices[i].x),
						transformCoordY(vertices[i].y));
			}
			p.close();
			_target.drawPath(p, _paint);
		}
	}

	@Override
	public void drawCircle(Vec2 center, float radius, Color3f argColor) {
		_paint.setColor(transformColor(argColor));
		_paint.setStyle(Paint.Style.STROKE);
		_target.drawCircle(transformCoordX(center.x),
				transformCoordY(center.y), PTM_RATIO * radius * _scaleFactor, _paint);
	}

	@Override
	public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color3f argColor) {
		_paint.setColor(transformColor(argColor));
		_paint.setStyle(Paint.Style.FILL);
		_target.drawCircle(transformCoordX(center.x),
				transformCoordY(center.y), PTM_RATIO * radius * _scaleFactor, _paint);
	}

	@Override
	public void drawSegment(Vec2 p1, Vec2 p2, Color3f argColor) {
		// The style is left as the last call set it, because the paint is shared.
		_paint.setColor(transformColor(argColor));
		_target.drawLine(transformCoordX(p1.x), transformCoordY(p1.y),
				transformCoordX(p2.x), transformCoordY(p2.y), _paint);
	}

	@Override
	public void drawTransform(Transform xf) {
		// Draws the body's local axes, each one meter long, in the current paint color: +x to the
		// right and world +y as canvas -y.
		Matrix m = new Matrix();
		// Applied only between save and restore, so later draws on this canvas are unaffected.
		m.setTranslate(transformCoordX(xf.p.x), transformCoordY(xf.p.y));
		// The angle from getAngle is in radians; it is converted to degrees and negated for the y flip.
		m.preRotate(-(float) Math.toDegrees(xf.q.getAngle()));
		_target.save();
		_target.concat(m);
		_target.drawLine(0, 0, PTM_RATIO * _scaleFactor, 0, _paint);
		_target.drawLine(0, 0, 0, -PTM_RATIO * _scaleFactor, _paint);
		_target.restore();
	}

	@Override
	public void drawString(float x, float y, String s, Color3f argColor) {
		_paint.setColor(transformColor(argColor));
		_paint.setStyle(Paint.Style.FILL);
		_target.drawText(s, transformCoordX(x), transformCoordY(y), _paint);
	}
}
