/*
 * Wraps a native line annotation: end points, line ending styles, leader line length, extension
 * and offset, and caption visibility, position and offset. Each method throws PDFException(9999)
 * on a zero mAnnotHandle, checks its arguments with -9, then calls a native routine with the
 * handle. Most getters give the native call a boxed value or PointF objects and accept status 0 or
 * -14. On -14, getLineEndingStyles and getLinePosition return null, while the float and boolean
 * getters return their holder as it stands. getCaptionOffset is stricter and throws on every
 * nonzero status.
 */
package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

public class Line extends Markup {

    protected Line(long handle) {
        super(handle);
    }

    public String[] getLineEndingStyles()
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer errCode = new Integer(0);
        String[] style = Na_getLineEndingStyles(mAnnotHandle, errCode);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        // On -14 the returned array is replaced with null rather than passed through.
        if (errCode == -14)
            style = null;

        return style;
    }

    /**
     * @param startingStyle A non-empty starting style name.
     * @param endingStyle A non-empty ending style name.
     */
    public void setLineEndingStyle(String startingStyle, String endingStyle)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Trimming means a blank name such as "  " is rejected just like null or "".
        if (startingStyle == null || startingStyle.trim().length() == 0 ||
                endingStyle == null || endingStyle.trim().length() == 0)
            throw new PDFException(-9);
        int errCode = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public PointF[] getLinePosition() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Both points start at (0, 0) and are passed to the native call; on status 0 they come
        // back as a two-element array, start point first.
        PointF startPoint = new PointF(0, 0);
        PointF endPoint = new PointF(0, 0);
        int errCode = Na_getLinePosition(mAnnotHandle, startPoint, endPoint);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        // On -14 no array is built and null is returned.
        return errCode == -14 ? null : new PointF[]{startPoint, endPoint};
    }

    public void setLinePosition(PointF startPoint, PointF endPoint)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        if (startPoint == null || endPoint == null)
            throw new PDFException(-9);
        int errCode = Na_setLinePosition(mAnnotHandle, startPoint, endPoint);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public float getLeaderLineLength() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Float length = new Float(0);
        // There is no -14 branch: the holder, created as 0, is unboxed and returned.
        int errCode = Na_getLeaderLineLength(mAnnotHandle, length);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return length;
    }

    public void setLeaderLineLength(float length) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Unlike the extension and offset setters, the length gets no range check, so negative
        // values reach the native call.
        int errCode = Na_setLeaderLineLength(mAnnotHandle, length);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public float getLeaderLineExtension() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Float extLength = new Float(0);
        int errCode = Na_getLeaderLineExtension(mAnnotHandle, extLength);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return extLength;
    }

    public void setLeaderLineExtension(float extLength)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Negative extensions throw -9; zero is allowed.
        if (extLength < 0)
            throw new PDFException(-9);
        int errCode = Na_setLeaderLineExtension(mAnnotHandle, extLength);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public float getLeaderLineOffset() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Float offset = new Float(0);
        int errCode = Na_getLeaderLineOffset(mAnnotHandle, offset);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return offset;
    }

    public void setLeaderLineOffset(float offset) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Same rule as the extension: negative offsets throw -9, and zero passes.
        if (offset < 0)
            throw new PDFException(-9);
        int errCode = Na_setLeaderLineOffset(mAnnotHandle, offset);
        if (errCode != 0)
            throw new PDFException(errCode);
    }

    public boolean hasCaptionContents() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Boolean hasCap = new Boolean(false);
        // The result comes from the Boolean holder created as false; -14 raises no exception.
        int errCode = Na_hasCaptionContents(mAnnotHandle, hasCap);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return hasCap;
    }

    public void setCaptionVisibility(boolean isVisible)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Any boolean is accepted; only the native status can fail.
        int errCode = Na_setCaptionVisibility(mAnnotHandle, isVisible);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public String getCaptionPosition() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer errCode = new Integer(0);
        // On -14 the string from the native call is returned as is.
        String caption = Na_getCaptionPosition(mAnnotHandle, errCode);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return caption;
    }

    public void setCaptionPosition(String captionPos)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Only the exact, case-sensitive strings "Inline" and "Top" pass. The literal is the
        // receiver of equals, so null is rejected with -9 rather than causing a
        // NullPointerException.
        if (!"Inline".equals(captionPos) &&
                !"Top".equals(captionPos))
            throw new PDFException(-9);
        int errCode = Na_setCaptionPosition(mAnnotHandle, captionPos);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public float[] getCaptionOffset() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // The status starts at -1 and only 0 is accepted, so here -14 throws too, unlike the other
        // getters.
        Integer errCode = new Integer(-1);
        float offset[] = Na_getCaptionOffset(mAnnotHandle, errCode);
        if (errCode != 0)
            throw new PDFException(errCode);
        return offset;
    }

    public void setCaptionOffset(float offsetX, float offsetY) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Either offset may be any float, negative included; nothing is checked before the native
        // call.
        int errCode = Na_setCaptionOffset(mAnnotHandle, offsetX, offsetY);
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

    protected native float[] Na_getCaptionOffset(long annotHandle, Integer errCode);

    protected native String Na_getCaptionPosition(long annotHandle, Integer errCode);

    protected native int Na_getLeaderLineExtension(long annotHandle, Float extLength);

    protected native int Na_getLeaderLineLength(long annotHandle, Float length);

    protected native int Na_getLeaderLineOffset(long annotHandle, Float offset);

    protected native int Na_getLinePosition(long annotHandle, PointF startPoint, PointF endPoint);

    protected native int Na_hasCaptionContents(long annotHandle, Boolean hasCap);

    protected native int Na_setCaptionOffset(long annotHandle, float offsetX, float offsetY);

    protected native int Na_setCaptionPosition(long annotHandle, String captionPos);

    protected native int Na_setCaptionVisibility(long annotHandle, boolean isVisible);

    protected native int Na_setLeaderLineExtension(long annotHandle, float extLength);

    protected native int Na_setLeaderLineLength(long annotHandle, float length);

    protected native int Na_setLeaderLineOffset(long annotHandle, float offset);

    protected native int Na_setLinePosition(long annotHandle, PointF startPoint, PointF endPoint);

}
