/*
 * Wraps a native free-text annotation through the inherited mAnnotHandle, covering fill color,
 * alignment, callout line points, inner rectangle margin, line ending styles and default
 * appearance. Each method throws PDFException(9999) on a zero handle, checks its arguments with
 * -9, calls a native routine and throws on a nonzero status. Getters accept both 0 and -14. On -14
 * getAlignment returns -1, and the margin, line ending and default appearance getters return null.
 * Several getters hand the native call a pre-built holder, such as a Long, a four-element array or
 * a DefaultAppearance, and return that holder afterwards.
 */
package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;

public class FreeText extends Markup {

    protected FreeText(long handle) {
        super(handle);
    }

    public long getFillColor() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Long color = new Long(0);
        // Passes true as the flag, the same flag setFillColor gives Na_setColor.
        int errCode = Na_getColor(mAnnotHandle, true, color);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        // There is no -14 branch: the holder, created as 0, is unboxed and returned as is.
        return color;
    }

    public int getAlignment() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer alignment = new Integer(0);
        int errCode = Na_getAlignment(mAnnotHandle, alignment);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        if (errCode == -14)
            alignment = -1;

        return alignment;
    }

    public PointF[] getCalloutLinePoints()
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer errCode = new Integer(0);
        PointF[] pts = Na_getCalloutLinePoints(mAnnotHandle, errCode);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        // On -14 the array from the native call is returned unchanged, unlike getLineEndingStyles,
        // which forces null.
        return pts;
    }

    public float[] getInnerRectMargin()
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // The native call gets this four-element array; it is returned on status 0 and replaced by
        // null on -14.
        float[] rect = new float[4];
        int errCode = Na_getInnerRectMargin(mAnnotHandle, rect);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        if (errCode == -14)
            rect = null;

        return rect;
    }

    public String[] getLineEndingStyles()
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer errCode = new Integer(0);
        String[] style = Na_getLineEndingStyles(mAnnotHandle, errCode);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        if (errCode == -14)
            style = null;

        return style;
    }

    public void setLineEndingStyle(String startingStyle, String endingStyle)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Names are trimmed before the emptiness test, so null, "" or "  " for either style throws
        // -9.
        if (startingStyle == null || startingStyle.trim().length() == 0 ||
                endingStyle == null || endingStyle.trim().length() == 0)
            throw new PDFException(-9);
        int errCode = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public DefaultAppearance getDefaultAppearance()
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // A new DefaultAppearance is passed to the native call and returned, or null is returned
        // on -14.
        DefaultAppearance defaultAppearance = new DefaultAppearance();
        int errCode = Na_getDefaultAppearance(mAnnotHandle, defaultAppearance);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        if (errCode == -14)
            defaultAppearance = null;

        return defaultAppearance;
    }

    public void setDefaultAppearance(DefaultAppearance defaultAppearance)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        if (defaultAppearance == null)
            throw new PDFException(-9);
        int errCode = Na_setDefaultAppearance(mAnnotHandle, defaultAppearance);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public void setFillColor(long color) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Negative colors are rejected; any value from 0 up is passed through unchanged.
        if (color < 0)
            throw new PDFException(-9);
        int errCode = Na_setColor(mAnnotHandle, true, color);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    /**
     * @param alignment A value from 0 to 2.
     */
    public void setAlignment(int alignment) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // For example, 3 or -1 throws -9, while 0, 1 and 2 reach the native call.
        if (alignment < 0 || alignment > 2)
            throw new PDFException(-9);
        int errCode = Na_setAlignment(mAnnotHandle, alignment);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    /**
     * Set annotation's CL (Callout line points).
     * @param pt1 Callout line start point.
     * @param pt2 Second callout line point.
     * @param pt3 Third callout line point; all three points are required.
     */
    public void setCalloutLinePoints(PointF pt1, PointF pt2, PointF pt3)
            throws PDFException {
        // These null checks run before the handle check, so a missing point reports -9 even when
        // the handle is zero.
        if (pt1 == null || pt2 == null || pt3 == null)
            throw new PDFException(-9);

        if (0 == mAnnotHandle) throw new PDFException(9999);
        int errCode = Na_setCalloutLinePoints(mAnnotHandle, pt1, pt2, pt3);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    /**
     * @param values Array of 4 non-negative numbers specifying the left, top, right and bottom
     * 				inset values of the annotation's rectangle.
     */
    public void setInnerRectMargin(float[] values)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        if (values == null || values.length != 4)
            throw new PDFException(-9);
        // Each inset is checked in turn; for example, {1, 2, -0.5, 3} fails at the third value
        // with -9 before any native call.
        for (int i = 0; i < values.length; i++)
            if (values[i] < 0)
                throw new PDFException(-9);
        int errCode = Na_setInnerRectMargin(mAnnotHandle, values);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Any nonzero status from the reset is raised as a PDFException.
        int errCode = Na_resetAppearance(mAnnotHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    protected native int Na_getAlignment(long annotHandle, Integer alignment);

    protected native PointF[] Na_getCalloutLinePoints(long annotHandle, Integer errCode);

    protected native int Na_getDefaultAppearance(long annotHandle, DefaultAppearance defaultAppearance);

    protected native int Na_setAlignment(long annotHandle, int alignment);

    protected native int Na_setCalloutLinePoints(long annotHandle,
                                                 PointF pt1, PointF pt2, PointF pt3);

    protected native int Na_setDefaultAppearance(long annotHandle,
                                                 DefaultAppearance defaultAppearance);

}
