/*
 * Wraps a native ink-drawing object, referenced by a long handle, that collects stroke points and
 * can draw them or turn them into a PDF annotation. A caller gets an instance from create, sizes
 * the canvas and sets the ink through the setters, feeds points through addPoint, draws with
 * render and converts with convertToPDFAnnot; release ends its use. Each instance method except
 * invalidateRect checks the handle first and throws error 9999 once it is zero. Bad arguments give
 * -9, and any nonzero native return code is rethrown as a PDFException.
 */
package com.zaltero.gsdk.psi;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.IInvalidate;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.annots.Annot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PSI {

    /**
     * Values for the pointType argument of addPoint; they are passed to the native call unchanged.
     */
    public static final int PT_LINETO = 2;
    public static final int PT_MOVETO = 6;
    public static final int PT_ENDPATH = 8;
    
    /**
     * Native handle; it is zero after release, and that zero is what every handle check tests.
     */
    private long mPsiHandle = 0;

    protected PSI(long handle) {
        mPsiHandle = handle;
    }
    
    
    /**
     * Create PSI.
     * 
     * @param simulate      Passed to the native creation call
     * 
     * @return              The created PSI
     * @throws PDFException
     */
    public static PSI create(boolean simulate) throws PDFException {
        // The native call is handed this Long to report the new handle through, and it is unboxed
        // when passed to the constructor.
        Long psiHandle = new Long(0);
        int errCode = Na_create(simulate, psiHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        return new PSI(psiHandle);
    }

    public void initCanvas(float width, float height) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        } else if (width <= 0 || height <= 0) {
            throw new PDFException(-9);
        }
        int errCode = Na_initCanvas(mPsiHandle, width, height);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public void release() throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        int errCode = Na_release(mPsiHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        // Cleared only after the native release succeeds; a nonzero code throws before this line
        // and leaves the handle set.
        mPsiHandle = 0;
    }
    
    public void setInkColor(int color) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        int errCode =  Na_setInkColor(mPsiHandle, color);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public void setInkDiameter(int diameter) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // A diameter of 1 is the smallest accepted; 0 or a negative value gives -9.
        if (diameter < 1) {
            throw new PDFException(-9);
        }
        int errCode = Na_setInkDiameter(mPsiHandle, diameter);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public void setOpacity(float opacity) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // The range is inclusive: 0 and 1 pass, while 1.2 or -0.1 give -9.
        if (opacity < 0 || opacity > 1) {
            throw new PDFException(-9);
        }
        int errCode = Na_setOpcity(mPsiHandle, opacity);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public RectF getContentsRect() throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // A fresh rectangle is filled in by the native call and returned only when that call
        // reports success.
        RectF psiRect = new RectF();
        int errCode = Na_getContentsRect(mPsiHandle, psiRect);
        if (errCode != 0)
            throw new PDFException(errCode);
        return psiRect;
    }
    
    public void addPoint(PointF point, float forceRate, int pointType) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // forceRate uses the same inclusive 0 to 1 range as opacity; the point's x and y go to the
        // native call as separate floats.
        if (forceRate < 0 || forceRate > 1) {
            throw new PDFException(-9);
        }
        
        int errCode = Na_addPoint(mPsiHandle, point.x, point.y, forceRate, pointType);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public void render(
            Renderer render,
            Point pixelOffset,
            int pixelWidth,
            int pixelHeight,
            PointF pageViewOffset) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // Only the renderer is null-checked here; its handle, the pixel area and the page-view
        // offset are passed to the native draw as separate numbers.
        if (null == render) {
            throw new PDFException(-9);
        }
        
        int errCode = Na_render(
                mPsiHandle,
                render.getHandle(),
                pixelOffset.x,
                pixelOffset.y,
                pixelWidth,
                pixelHeight,
                pageViewOffset.x,
                pageViewOffset.y);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    public Annot convertToPDFAnnot(
            RectF pdfContentsRect,
            PDFPage pdfPage,
            RectF renderContentsRect) throws PDFException {
        if (0 == mPsiHandle) {
            throw new PDFException(9999);
        }
        // A page whose handle is zero is refused like a null argument, so any of these four cases
        // gives -9.
        if (null == pdfContentsRect
                || null == pdfPage
                || pdfPage.getHandle() == 0
                || null == renderContentsRect) {
            throw new PDFException(-9);
        }
        
        Long pdfAnnotHandle = new Long(0);
        int errCode = Na_convertToPDFAnnot(
                mPsiHandle,
                pdfContentsRect,
                pdfPage.getHandle(),
                renderContentsRect,
                pdfAnnotHandle);
        if (errCode != 0)
            throw new PDFException(errCode);
        
        // The handle reported by the native conversion is wrapped through createAnnot, so the
        // result can be null if that wrapping fails.
        return createAnnot(pdfAnnotHandle);
    }
    
    public void invalidateRect(IInvalidate invalidate) throws PDFException {
        // Only the callback is used here, not mPsiHandle, so no handle check is made; a null
        // callback gives 9999.
        if (null == invalidate) {
            throw new PDFException(9999);
        }
        
        int errCode = Na_invalidateRect(invalidate);
        if (errCode != 0)
            throw new PDFException(errCode);
    }
    
    /**
     * Builds an Annot by calling Annot's declared create(long) through reflection, with
     * setAccessible(true) letting the call work even when create is not public. Any reflection
     * failure is printed and leaves the result null, so callers get null instead of an exception.
     */
    private Annot createAnnot(long handle) {
        Annot annot = null;
        
        try {
            Class<Annot> cls = Annot.class;
            Method method = cls.getDeclaredMethod("create", new Class[]{long.class});
            method.setAccessible(true);
            try {
                // The receiver is null, so create must be static; the long handle is boxed into
                // the argument array.
                annot = (Annot) method.invoke(null, new Object[]{handle});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached whenever getDeclaredMethod succeeded, even if invoke threw, because the
            // inner catch blocks fall through to here.
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
        return annot;
    }
    
    /**
     * Each native method returns 0 on success and an error code otherwise, which the wrappers
     * above rethrow; handles are passed as plain longs.
     */
    protected static native int Na_create(
            boolean isNewDraw, Long outHandle);
    
    protected native int Na_initCanvas(
            long handle, float width, float height);
    
    protected native int Na_release(long handle);
    
    protected native int Na_setInkColor(long handle, int inkColor);

    protected native int Na_setInkDiameter(long handle, int inkDiameter);
    
    protected native int Na_setOpcity(long handle, float opacity);
    
    protected native int Na_getContentsRect(long handle, RectF outRect);
    
    protected native int Na_addPoint(
            long handle, float x, float y, float forceRate,int pointType);
    
    protected native int Na_render(
            long handle,
            long annotRenderHandle,
            int pixelOffsetX,
            int pixelOffsetY,
            int pixelWidth,
            int pixelHeight,
            float pageViewOffsetX,
            float pageViewOffsetY);
    
    protected native int Na_convertToPDFAnnot(
            long handle,
            RectF pdfRect,
            long pdfPageHandle,
            RectF physicalRect,
            Long outHandle);
    
    protected native int Na_invalidateRect(IInvalidate invalidate);
}
