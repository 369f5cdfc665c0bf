/*
 * Wraps a native ink annotation whose strokes are exchanged as a PDFPath. getInkList gets a path
 * handle from the native layer and wraps it with createPath, which calls PDFPath's declared long
 * constructor by reflection. setInkList passes an existing path's handle back. Every method throws
 * PDFException(9999) on a zero mAnnotHandle and turns nonzero native statuses into exceptions,
 * except that getInkList treats -14 as a null result.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;

import java.lang.reflect.Constructor;

public class Ink extends Markup {

    protected Ink(long handle) {
        super(handle);
    }

    private PDFPath createPath(long param) throws Exception {
        Class<PDFPath> clazz = PDFPath.class;
        Class[] args = new Class[1];
        args[0] = long.class;
        // The constructor is looked up whatever its access level and is made accessible only for
        // the newInstance call.
        Constructor<PDFPath> constructor = clazz.getDeclaredConstructor(args);
        constructor.setAccessible(true);
        Object[] object = new Object[1];
        object[0] = new Long(param);

        PDFPath path = constructor.newInstance(object);
        constructor.setAccessible(false);

        return path;

    }

    public PDFPath getInkList() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Long pathHandle = new Long(0);
        int errCode = Na_getInkList(mAnnotHandle, pathHandle);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        PDFPath path = null;
        if (errCode == -14)
            path = null;
        else {
            try {
                path = createPath(pathHandle);
            } catch (Exception e) {
                // Reflection errors are printed and swallowed, so the caller sees null, the same
                // result as for -14.
                e.printStackTrace();
            }
        }

        return path;
    }

    public void setInkList(PDFPath path) throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // Only a null path is rejected here; its handle goes to the native call as it stands.
        if (path == null)
            throw new PDFException(-9);
        int errCode = Na_setInkList(mAnnotHandle, path.getHandle());
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        int errCode = Na_resetAppearance(mAnnotHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    protected native int Na_getInkList(long annotHandle, Long pathHandle);

    protected native int Na_setInkList(long annotHandle, long pathHandle);

}
