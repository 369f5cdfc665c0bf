/*
 * Exposes a widget annotation's appearance settings and trigger-bound actions by forwarding each
 * call to a native function on the inherited handle mAnnotHandle. Every public method follows the
 * same order: reject a zero handle with code 9999, reject out-of-range arguments with -9, call
 * native, then turn a nonzero status into a PDFException. Most getters and removers tolerate
 * status -14 and fall back to a default, null or false; countActions, insertAction and every
 * setter throw on it. Scalar results come back through boxed objects handed to the native call,
 * and action data handles are turned into PDFAction objects by reflection.
 */
package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every public method checks mAnnotHandle for zero before any native call, so an instance built on
 * a zero handle throws 9999 from all of them.
 */
public class Widget extends Annot
{
    protected Widget(long handle)
    {
        super(handle);
    }

    /**
     * Plain holder that Na_getIconFit fills and Na_setIconFit reads; it has no logic of its own.
     */
    public static class AnnotIconFit
    {
        /**
         * Bit values meant to be OR-ed into flags, e.g. FLAG_SCALEWAY | FLAG_POSITION gives 0x5.
         */
        public static final int FLAG_SCALEWAY = 0x00000001;
        public static final int FLAG_ASPECTRATIO = 0x00000002;
        public static final int FLAG_POSITION = 0x00000004;
        public static final int FLAG_FITBOUNDS = 0x00000008;

        /**
         * Values 0 to 3 for the scaleWay field below, whose default is SCALEWAY_ALWAYS.
         */
        public static final int SCALEWAY_ALWAYS = 0;
        public static final int SCALEWAY_BIGGER = 1;
        public static final int SCALEWAY_SMALLER = 2;
        public static final int SCALEWAY_NEVER = 3;

        public int flags = 0;
        public int scaleWay = SCALEWAY_ALWAYS;
        public boolean originalRatio = false;
        public float left = 0;
        public float bottom = 0;
        public boolean fitBounds = false;
    }

    /**
     * The mode is read back from the Integer handed to the native call, so if that call does not
     * write to it the caller gets the initial 0.
     */
    public int getHighlightingMode() throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        Integer hlMode = new Integer(0);
        int ret = Na_getHighLightingMode(mAnnotHandle, hlMode);
        // Status -14 is returned as an ordinary result rather than thrown.
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }
        return hlMode.intValue();
    }

    public void setHighLightingMode(int hlMode) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // Only modes 0 to 4 pass; 5 or -1 throws -9 before the native call.
        if (hlMode > 4 || hlMode < 0) {
            throw new PDFException(-9);
        }

        int ret = Na_setHighLightingMode(mAnnotHandle, hlMode);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Unlike the int getters, this one returns null instead of a default-valued holder when the
     * native call reports -14.
     */
    public AnnotIconFit getIconFit() throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        AnnotIconFit iconfit = new AnnotIconFit();
        int ret = Na_getIconFit(mAnnotHandle, iconfit);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        if (ret == -14) {
            iconfit = null;
        }

        return iconfit;
    }

    public void setIconFit(AnnotIconFit iconfit) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        // A null holder is rejected here, so the native setter never receives null.
        if (null == iconfit) {
            throw new PDFException(-9);
        }

        int ret = Na_setIconFit(mAnnotHandle, iconfit);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    public boolean hasMKEntry(int mkEntry) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // 0 to 10 is the widest entry range in this class; colors accept only 1 to 2, captions 3
        // to 5 and icons 6 to 8.
        if (mkEntry < 0 || mkEntry > 10) {
            throw new PDFException(-9);
        }

        Boolean hasEntry = new Boolean(false);
        int ret = Na_hasMKEntry(mAnnotHandle, mkEntry, hasEntry);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return hasEntry.booleanValue();
    }

    public boolean removeMKEntry(int mkEntry) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (mkEntry < 0 || mkEntry > 10) {
            throw new PDFException(-9);
        }

        // Returns true on status 0 and false on -14, so removing an entry twice gives true and
        // then false if the second call reports -14.
        int ret = Na_removeMKEntry(mAnnotHandle, mkEntry);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return (ret != -14);
    }

    public int getMKRotation() throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // Stays 0 unless the native call writes a rotation into it.
        Integer degree = new Integer(0);

        int ret = Na_getMKRotation(mAnnotHandle, degree);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return degree.intValue();
    }

    public void setMKRotation(int degree) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // Any multiple of 90 passes, including negatives and values above 360: 450 and -90 are
        // accepted, 45 throws -9.
        if (degree % 90 != 0) {
            throw new PDFException(-9);
        }

        int ret = Na_setMKRotation(mAnnotHandle, degree);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    public long getMKColor(int mkEntry) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // Only entries 1 and 2 are accepted; 0 or 3 throws -9.
        if (1 > mkEntry || mkEntry > 2) {
            throw new PDFException(-9);
        }
        Long color = new Long(0);

        int ret = Na_getMKColor(mAnnotHandle, mkEntry, color);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return color.longValue();
    }

    public void setMKColor (int mkEntry, long color) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (1 > mkEntry || mkEntry > 2) {
            throw new PDFException(-9);
        }

        int ret = Na_setMKColor(mAnnotHandle, mkEntry, color);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    public String getMKCaption(int mkEntry) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (3 > mkEntry || mkEntry > 5) {
            throw new PDFException(-9);
        }

        // The native getter's return value carries the caption, so its status comes back through
        // this boxed Integer instead.
        Integer ret = new Integer(0);
        String caption = Na_getMKCaption(mAnnotHandle, mkEntry, ret);
        // ret is unboxed for each comparison; on -14 the caption the native call returned is
        // passed back unchanged.
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return caption;
    }

    public void setMKCaption(int mkEntry, String caption) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (3 > mkEntry || mkEntry > 5) {
            throw new PDFException(-9);
        }

        int ret = Na_setMKCaption(mAnnotHandle, mkEntry, caption);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    public Bitmap getMKIconBitmap(int mkEntry) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        // Icon entries are 6 to 8, the same range setMKIconImage checks.
        if (6 > mkEntry || mkEntry > 8) {
            throw new PDFException(-9);
        }
        Integer ret = new Integer(0);
        // Same pattern as getMKCaption: the bitmap is the return value and the status arrives in
        // ret.
        Bitmap bitmap = Na_getMKIconBitmap(mAnnotHandle, mkEntry, ret);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return bitmap;
    }

    public void setMKIconImage(int mkEntry, Image image) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        // Null images are rejected in the same check as the range, so both yield -9.
        if (6 > mkEntry || mkEntry > 8 || image == null) {
            throw new PDFException(-9);
        }

        int ret = 0;
        // Android-bitmap images send their current frame; any other image sends its native handle.
        // Each path throws -9 if its source is null or zero before touching native code.
        if (image.isAndroidBitmap()) {
            Bitmap bitmap = image.getCurrentFrameBitmap();
            if (bitmap == null) {
                throw new PDFException(-9);
            }
            ret = Na_setMKIconBitmapImage(mAnnotHandle, mkEntry, bitmap);
        }
        else
        {
            if (image.getHandle() == 0) {
                throw new PDFException(-9);
            }
            ret = Na_setMKIconImage(mAnnotHandle, mkEntry, image.getHandle());
        }
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Unlike the other getters, a -14 status is thrown here rather than read as a count of 0.
     */
    public int countActions(int trigger) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        if (trigger < 0 || trigger > 9) {
            throw new PDFException(-9);
        }

        Integer count = new Integer(0);
        int ret = Na_countActions(mAnnotHandle, trigger, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return count.intValue();
    }

    public PDFAction getAction(int trigger, int index) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (trigger < 0 || trigger > 9) {
            throw new PDFException(-9);
        }
        // A negative index returns null without any native call.
        if (index < 0) {
            return null;
        }

        // Receives the native action data handle, which is only meaningful when the status is 0.
        Long actionDataHandle = new Long(0);
        int ret = Na_getAction(mAnnotHandle, trigger, index, actionDataHandle);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        if (ret == -14) {
            return null;
        }

        // PDFAction.getAction(long) is not public, so it is reached through reflection
        PDFAction action = null;
        try {
            // Long.TYPE is the primitive long, so this matches getAction(long) and invoke unboxes
            // actionDataHandle.
            Method md = PDFAction.class.getDeclaredMethod("getAction", Long.TYPE);
            md.setAccessible(true);
            try {
                // The null receiver means getAction is called as a static method. Any reflection
                // failure is only printed, leaving action null, so callers cannot tell a failure
                // from a missing action.
                action = (PDFAction) md.invoke(null, actionDataHandle);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Runs after the inner catches, so accessibility is reset even when invoke fails.
            md.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return action;
    }

    public boolean setAction(int trigger, int index, PDFAction action) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        // These checks run before the index test, so setAction(0, -1, null) throws -9 instead of
        // returning false.
        if (trigger < 0 || trigger > 9 || action == null || action.getHandle() == 0) {
            throw new PDFException(-9);
        }

        // A negative index returns false without calling native.
        if (index < 0) {
            return false;
        }

        int ret = Na_setAction(mAnnotHandle, trigger, index, action.getHandle());
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return ret != -14;
    }

    public void insertAction(int trigger, int index, PDFAction action) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        // Index is not checked here; it goes to the native call as is, and any nonzero status, -14
        // included, throws.
        if (trigger < 0 || trigger > 9 || action == null || action.getHandle() == 0) {
            throw new PDFException(-9);
        }

        int ret = Na_insertAction(mAnnotHandle, trigger, index, action.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    public boolean removeAction(int trigger, int index) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (trigger < 0 || trigger > 9) {
            throw new PDFException(-9);
        }

        // A negative index returns false without any native call, as in setAction.
        if (index < 0) {
            return false;
        }

        int ret = Na_removeAction(mAnnotHandle, trigger, index);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return ret != -14;
    }

    public boolean removeAllActions(int trigger) throws PDFException
    {
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }

        if (trigger < 0 || trigger > 9) {
            throw new PDFException(-9);
        }

        // True on status 0, false on -14; other failures throw.
        int ret = Na_removeAllActions(mAnnotHandle, trigger);
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }

        return ret != -14;
    }

    public void resetAppearance() throws PDFException
    {
        if (0 == mAnnotHandle) {
            throw new PDFException(9999);
        }

        // Any nonzero status throws.
        int ret = Na_resetAppearance(mAnnotHandle);
        if (0 != ret) {
            throw new PDFException(ret);
        }
    }

    /**
     * The icon-fit functions share the AnnotIconFit holder for native code to fill or read. The
     * caption and bitmap getters return their value and report status through the Integer
     * argument.
     */
    protected native int Na_getIconFit(long handle, AnnotIconFit iconfit);
    protected native int Na_setIconFit(long handle, AnnotIconFit iconfit);
    protected native String Na_getMKCaption(long handle, int mkEntry, Integer ret);
    protected native int Na_setMKCaption(long handle, int mkEntry, String caption);
    protected native Bitmap Na_getMKIconBitmap(long handle, int mkEntry, Integer ret);
    protected native int Na_setMKIconImage(long handle, int mkEntry, long imageHandle);
    protected native int Na_setMKIconBitmapImage(long handle, int mkEntry, Bitmap bitmap);
}
