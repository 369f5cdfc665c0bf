package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

/**
 * The class represents shape path object that contains a sequence of lines and
 * curves. 
 */
public class PDFPath {
	/**
	 * Native path handle. 0 means the path was never created or has been released, and every
	 * method except getHandle refuses 0 with code 9999.
	 */
	protected long handle = 0;

	/**
	 * Wraps the given handle without checking it; public callers obtain paths through create().
	 */
	protected PDFPath(long h) {
		handle = h;
	}

	/**
	 * Get handle
	 * 
	 * @return handle
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Create a PDFPath object.
	 * 
	 * @return A PDFPath object, throw PDFException if fails.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public static PDFPath create() throws PDFException {
		// The native call writes the new handle into this holder. It is only read after a zero
		// status.
		Long handle = new Long(0);
		int ret = Na_create(handle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		// The caller now owns the native path and must call release() to free it.
		return new PDFPath(handle.longValue());
	}

	/**
	 * Clear all the path points.
	 * 
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void clear() throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		int ret = Na_clear(handle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Release the path object handle.
	 * 
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void release() throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		int ret = Na_release(handle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		// The handle is cleared only after the native release succeeds. A failed release leaves
		// the path usable, and a second release() throws 9999 instead of freeing the handle twice.
		handle = 0;
	}

	/**
	 * Count path points in path.
	 * 
	 * @return Points count.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public int countPoints() throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		Integer count = new Integer(0);
		// The native call writes the point count into count. The value is only read after a zero
		// status.
		int ret = Na_countPoints(handle, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return count.intValue();
	}

	/**
	 * Add a given count of path points to current path.
	 * 
	 * @param count
	 *            [in] Points count to be added.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void addPointsCount(int count) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// Zero is let through to the native call; only negative counts are refused.
		if (count < 0) {
			throw new PDFException(-9);
		}

		int ret = Na_addPointsCount(handle, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get a specific path point in path.
	 * 
	 * @param index
	 *            [in] The index of path point.
	 * @return PDFPoint object.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 *             <BR>Constants.e_ErrDataNotFound</BR>
	 */
	public PDFPoint getPoint(int index) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// A negative index returns null rather than throwing, the same result as -14 from the
		// native call.
		if (index < 0) {
			return null;
		}
		PDFPoint ret = new PDFPoint();
		// The native call fills ret in place. On -14 that object is discarded.
		int code = Na_getPoint(handle, index, ret);
		if (code != 0 && code != -14) {
			throw new PDFException(code);
		}
		
		if (code == -14) {
			return null;
		}
		
		return ret;
	}

	/**
	 * Set a path point in path at specific position.
	 * 
	 * @param index
	 *            [in] The index of path point.
	 * @param point
	 *            [in] The value will be set to the path point.
	 * @return True indicates success. Otherwise it will do nothing.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 *             <BR>Constants.e_ErrDataNotFound</BR>
	 */
	public boolean setPoint(int index, PDFPoint point) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// The point needs a non-null value and a type from TYPE_CLOSEFIGURE (1) through
		// TYPE_MOVETO (6), inclusive. A new PDFPoint has type -1, so setType must be called first.
		if (point == null || point.getValue() == null
				|| point.getType() < PDFPoint.TYPE_CLOSEFIGURE || point.getType() > PDFPoint.TYPE_MOVETO) {
			throw new PDFException(-9);
		}
		// This runs after the point check, so an invalid point with a negative index still throws
		// rather than returning false.
		if (index < 0) {
			return false;
		}
		
		int ret = Na_setPoint(handle, index, point);
		// -14 is reported as false, not thrown. Any other nonzero status is an error.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}
		
		if (ret == -14) {
			return false;
		}
		return true;
	}

	/**
	 * Remove a path point in path at specific position.
	 * 
	 * @param index
	 *            [in] The index of path point to be removed.
	 * @return True indicates success. Otherwise it will do nothing.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 *             <BR>Constants.e_ErrDataNotFound</BR>
	 */
	public boolean removePoint(int index) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// A negative index returns false without reaching the native call.
		if (index < 0) {
			return false;
		}

		int ret = Na_removePoint(handle, index);
		// -14 becomes false; every other nonzero status throws.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		if (ret == -14) {
			return false;
		}
		return true;
	}

	/**
	 * Starts a new subpath and sets its initial point to (x, y).
	 * 
	 * @param point
	 *            [in]The MoveTo point.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void moveTo(PointF point) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// A null point is refused with -9 before the native call.
		if (point == null) {
			throw new PDFException(-9);
		}

		int ret = Na_moveTo(handle, point);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Adds to the path a straight line from the current point to (x, y).
	 * 
	 * @param point
	 *            [in]The LineTo point.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void lineTo(PointF point) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		if (point == null) {
			throw new PDFException(-9);
		}

		int ret = Na_lineTo(handle, point);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Adds to path a cubic Bezier curve from the current point to (x3 , y3)
	 * using (x1, y1) and (x2, y2) as the Bezier control points.
	 * 
	 * @param point1
	 *            [in]A point on the Bezier curve.
	 * @param point2
	 *            [in]A point on the Bezier curve.
	 * @param point3
	 *            [in]A point on the Bezier curve.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void cubicBezierTo(PointF point1, PointF point2, PointF point3) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// All three points are required; if any one is null, nothing is added.
		if (point1 == null || point2 == null || point3 == null ) {
			throw new PDFException(-9);
		}

		int ret = Na_cubicBezierTo(handle, point1, point2, point3);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Adds a rectangle to the path.
	 * 
	 * @param rect
	 *            [in]The rectangle to add.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void appendRect(RectF rect) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		if (rect == null) {
			throw new PDFException(-9);
		}

		int ret = Na_appendRect(handle, rect);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Appending an ellipse to the path.
	 * 
	 * @param rect
	 *            [in]Bounding box of the ellipse.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void appendEllipse(RectF rect) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		if (rect == null) {
			throw new PDFException(-9);
		}

		int ret = Na_appendEllipse(handle, rect);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Close current path.
	 * 
	 * @return True indicates success.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 *             <BR>Constants.e_ErrDataNotFound</BR>
	 */
	public boolean closeFigure() throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		int ret = Na_closeFigure(handle);
		// -14 is reported as false rather than thrown.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		if (ret == -14) {
			return false;
		}
		return true;
	}

	/**
	 * Transform the path.
	 * 
	 * @param matrix
	 *            [in] Transformation matrix.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public void transform(Matrix matrix) throws PDFException {
		if (handle == 0) {
			throw new PDFException(9999);
		}
		// A null matrix is refused with -9 before the native call.
		if (matrix == null) {
			throw new PDFException(-9);
		}

		int ret = Na_transform(handle, matrix);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * A path point: a coordinate plus a type code. getValue returns the stored PointF itself, so
	 * changing it changes the point.
	 */
	public static class PDFPoint {
		/**
		 * setPoint checks type codes as a range from the first to the last of these constants, so
		 * their numeric order matters.
		 */
		public static final int TYPE_CLOSEFIGURE = 0x01;
		public static final int TYPE_LINETO = 0x02;
		public static final int TYPE_BEZIERTO = 0x04;
		public static final int TYPE_MOVETO = 0x06;

		private PointF value = new PointF();
		/**
		 * -1 lies outside the range setPoint accepts.
		 */
		private int type = -1;

		public PointF getValue() {
			return value;
		}

		public int getType() {
			return type;
		}
		
		public void setValue(PointF value) {
			this.value = value;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
	
	// --------------JNI call function-----------------
	protected static native int Na_create(Long handle);

	protected native int Na_clear(long handle);

	protected native int Na_release(long handle);

	protected native int Na_countPoints(long handle, Integer count);

	protected native int Na_addPointsCount(long handle, int count);

	protected native int Na_getPoint(long handle, int index, PDFPoint point);

	protected native int Na_setPoint(long handle, int index, PDFPoint point);

	protected native int Na_removePoint(long handle, int index);

	protected native int Na_moveTo(long handle, PointF point);

	protected native int Na_lineTo(long handle, PointF point);

	protected native int Na_cubicBezierTo(long handle, PointF pt1, PointF pt2, PointF pt3);

	protected native int Na_appendRect(long handle, RectF rect);

	protected native int Na_appendEllipse(long handle, RectF rect);

	protected native int Na_closeFigure(long handle);

	protected native int Na_transform(long handle, Matrix matrix);

}
