/*
 * Wraps a native file-attachment annotation, addressed through the inherited mAnnotHandle, with
 * getters and setters for the icon name and the attachment plus an appearance reset. Every public
 * method first throws PDFException(9999) when the handle is zero. It then checks its arguments,
 * throwing -9 on bad input, calls a native routine and turns any nonzero status into a
 * PDFException. Getters also accept status -14. getAttachment wraps the returned native handle in
 * a PDFAttachment through createAttachment.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

public class FileAttachment extends Markup {
    public static final String ICONNAME_GRAPH = "Graph";
    public static final String ICONNAME_PAPERCLIP = "PaperClip";
    public static final String ICONNAME_PUSHPIN = "PushPin";
    public static final String ICONNAME_TAG = "Tag";

    protected FileAttachment(long handle) {
        super(handle);
    }

    // Only the ICONNAME_* values are accepted; anything else is rejected as an invalid parameter.
    public void setIconName(String iconName)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        if (!ICONNAME_GRAPH.equals(iconName) && !ICONNAME_PAPERCLIP.equals(iconName) &&
                !ICONNAME_PUSHPIN.equals(iconName) && !ICONNAME_TAG.equals(iconName))
            throw new PDFException(-9);
        // Validation above guarantees the native call only ever sees one of the four ICONNAME_*
        // strings.
        int errCode = Na_setIconName(mAnnotHandle, iconName);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public String getIconName() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Integer errCode = new Integer(0);
        // The boxed errCode goes to the native call with the handle; only 0 and -14 let the name
        // be returned, and on -14 it is returned as the native call gave it.
        String iconName = Na_GetIconName(mAnnotHandle, errCode);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        return iconName;
    }

    public void setAttachment(PDFAttachment attach)
            throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        // A null attachment, or one whose handle is 0, is rejected with -9 before any native call.
        if (attach == null || attach.getHandle() == 0)
            throw new PDFException(-9);

        int errCode = Na_setAttachment(mAnnotHandle, attach.getHandle());
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    public PDFAttachment getAttachment() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        Long attachHandle = new Long(0);
        int errCode = Na_getAttachment(mAnnotHandle, attachHandle);
        if (errCode != 0 && errCode != -14)
            throw new PDFException(errCode);
        PDFAttachment attachment = null;
        // On -14 the result is null with no exception; any other nonzero code has already thrown.
        if (errCode == -14)
            attachment = null;
        else {
            try {
                attachment = createAttachment(attachHandle);
            } catch (Exception e) {
                // A reflection failure is printed and swallowed, so the caller gets null, the same
                // as for -14.
                e.printStackTrace();
            }
        }

        return attachment;
    }

    /**
     * getDeclaredConstructor finds the long-argument constructor whatever its access level, and
     * setAccessible(true) allows the call; accessibility is turned off again afterwards.
     * Reflection exceptions propagate to getAttachment.
     */
    private PDFAttachment createAttachment(long param) throws Exception {
        Class<PDFAttachment> clazz = PDFAttachment.class;
        Class[] args = new Class[1];
        args[0] = long.class;
        Constructor<PDFAttachment> constructor = clazz.getDeclaredConstructor(args);
        constructor.setAccessible(true);
        Object[] object = new Object[1];
        object[0] = new Long(param);

        PDFAttachment attach = constructor.newInstance(object);
        constructor.setAccessible(false);

        return attach;
    }

    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle) throw new PDFException(9999);
        int errCode = Na_resetAppearance(mAnnotHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return;
    }

    protected native int Na_setAttachment(long annotHandle, long attachHandle);

    protected native int Na_getAttachment(long annotHandle, Long attachHandle);

}
