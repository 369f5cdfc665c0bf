package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormControl;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.SizeF;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * <p>Represents a page in a PDF document.</p>
 */
public class PDFPage {

	/** 
	 * Constant specifies the page orientation.<p/>
	 * This value represents 0 degrees.
	 */
    public static final int ROTATION_0   = 0;
	
    /** 
     * Constant specifies the page orientation.<p/>
     * This value represents 90 degrees.
     */
    public static final int ROTATION_90  = 1;
	
    /** 
     * Constant specifies the page orientation.<p/>
     * This value represents 180 degrees.
     */
    public static final int ROTATION_180 = 2;
	
    /** 
     * Constant specifies the page orientation.<p/>
     * This value represents 270 degrees.
     */
    public static final int ROTATION_270 = 3;


	/** 
	 * Specifies flags for rendering a page, no flag is by default.<p/>
	 * No any flag for rendering.
	 */
	public static final int RENDERFLAG_NORMAL = 0;
	

	/** 
	 * Specifies flags for rendering a page, no flag is by default.<p/>
	 * Render page in draw-only mode. No cache is used, and smooth is ignored.
	 */
	public static final int RENDERFLAG_QUICKDRAW  = 0x01;

	/** 
	 * Constant specifies the MediaBox of page.<p/>
	 * Defines the boundaries of the physical medium on which the page is intended to be displayed or printed.
	 */
	public static final int BOX_MEDIABOX  = 0;

	/** 
	 * Constant specifies the CropBox of page.<p/>
	 * Defines the visible region of the display or print of default user space. 
	 */
	public static final int BOX_CROPBOX   = 1;

	/** 
	 * Constant specifies the TrimBox of page.<p/>
	 * Defines the intended dimensions of the finished page after trimming. 
	 */
	public static final int BOX_TRIMBOX   = 2;

	/** 
	 * Constant specifies the ArtBox of page.<p/>
	 * Defines the extent of the page's meaningful content.
	 */
	public static final int BOX_ARTBOX    = 3;

	/** 
	 * Constant specifies the BleedBox of page.<p/>
	 * Defines the region to which the contents of the page should be clipped when output in a production environment.
	 */
	public static final int BOX_BLEEDBOX  = 4;

	/** 
	 * Specifies the types of data object for calculating page content bounding box.<p>
	 * Serves as the type of the parameter of {@link #calcContentBBox(int)}.
	 */
	public static final int MARGIN_DETECTION    = 1;

	/** 
	 * Specifies the types of data object for calculating page content bounding box.<p>
	 * Serves as the type of the parameter of {@link #calcContentBBox(int)}.
	 */
	public static final int MARGIN_CONTENTSBBOX = 0;

	/** 
	 * Specifies flags for page parsing.<p>
	 * Serves as the flag of the parameter of {@link #startParse(int)}.
	 */
	public static final int PARSEFLAG_NORMAL    = 0;
	
	/** 
	 * Specifies flags for page parsing.<p>
	 * Serves as the flag of the parameter of {@link #startParse(int)}.
	 */
	public static final int PARSEFLAG_TEXTONLY  = 1;
	
	//flatten flags
	/** 
	 * Specifies flatten flags for page flatten.<p>
	 * Serves as the flatten flag of the parameter of {@link #flatten(int)}.
	 */
	public static final int FLATTENFLAG_DISPLAY = 0;
	
	/** 
	 * Specifies flatten flags for page flatten.<p>
	 * Serves as the flatten flag of the parameter of {@link #flatten(int)}.
	 */
	public static final int FLATTENFLAG_PRINT   = 1;
	
	/** 
	 * Specifies flatten flags for page flatten.<p>
	 * Serves as the flatten flag of the parameter of {@link #flatten(int)}.
	 */
	public static final int FLATTENFLAG_NOANNOT = 1 << 1;
	
	/** 
	 * Specifies flatten flags for page flatten.<p>
	 * Serves as the flatten flag of the parameter of {@link #flatten(int)}.
	 */
	public static final int FLATTENFLAG_NOFORMCONTROL = 1 << 2;
	
	/** 
	 * Specifies the trigger of page actions.<p>
	 * Actions to be performed when the page is closed.
	 */
	public static final int TRIGGER_PAGE_PC = 1;
	
	/** 
	 * Specifies the trigger of page actions.<p>
	 * Actions to be performed when the page is opened.
	 */
	public static final int TRIGGER_PAGE_PO = 0;

	/**
     * The handle of PDF page.
     */		
	private long mPageHandle;
	
	/**
     * The the index of PDF page.
     */	
	private int mPageindex;
	
	/**
	 * The PageObjects associated with this PDFPage.
	 */
	private PageObjects   pageObjects = null;

    /**
     * The document that the PDFPage belongs.
     */	
	private PDFDocument mDocument;	

	/**
	 * All Annots on the PDFPage. Save Annot in a Map beacause we need to avoid duplicative instance even in a same PDFPage.
	 */
	private HashMap<Long, Object> mAnnots;
	/**
	 * All annots and form controls are loaded or not in a same page
	 */
	private Boolean isLoaded = new Boolean(false);
	/**
	 * Guards isLoaded and the native annotation state; never reassigned.
	 */
	private final Object mLoadLock = new Object();
	
	protected boolean isNewCreated = false;

	/**
	 * Create a PDFPage with given page handle.
	 */
	protected PDFPage(PDFDocument document, long pageHandle, int pageIndex) {
		// Fields are cleared and then assigned; the net result is the given document, handle and
		// index, an empty annotation cache, annotations not loaded, and no page objects.
		mPageHandle = 0;
		mPageindex  = 0;
		mDocument   = null;
		mAnnots     = null;
		isLoaded    = new Boolean(false);
		pageObjects = null;
		mDocument = document;
		mPageHandle = pageHandle;
		mPageindex  = pageIndex;
		mAnnots = new HashMap<Long, Object>();
	}
	
	/**
	 * To get the native handle of this PDFPage instance.
	 * @return the long value represents the native handle of this PDFPage instance.
	 */
	public long getHandle() {
		return mPageHandle;
	}
	
	/**
	 * Get the PDF document which includes this PDFPage.
	 * @return the PDF document which includes this PDFPage.
	 */
	public PDFDocument getDocument() {
		return mDocument;
	}
	
	/**
	 * Resets per-page Java state: marks annotations as not loaded, drops every cached Annot
	 * wrapper and forgets the cached PageObjects. No native unload is called here.
	 */
	protected void empty() {
		synchronized (mLoadLock) {
			this.isLoaded = false;
			synchronized (mAnnots) {
				// The null check is reached only after synchronizing on mAnnots, so it cannot
				// guard a null map. The constructor always creates the map.
				if (mAnnots != null && ! mAnnots.isEmpty()) {
					mAnnots.clear();
				}
			}
		}
		if (this.pageObjects != null) {
			this.pageObjects = null;
		}
	}
	
	/**
	 * Set the native handle for this instance.
	 * @param nHandle the native handle.
	 */
	protected void setHandle(long nHandle) {
		mPageHandle = nHandle;
	}
	
	/**
	 * To determine whether we parse the page content.
	 * @return true if the page is parsed. otherwise false.
	 * @throws PDFException 
	 */		
	public boolean isParsed() throws PDFException {
		// Every public operation first throws 9999 when the native handle is 0, before checking
		// any arguments, which throw -9.
		if (mPageHandle == 0)
			throw new PDFException(9999);
			
		// The native call writes the result into this Boolean, and its value is read back
		// afterwards.
		Boolean isParsed = new Boolean(false);
		int ret = Na_isParsed(mPageHandle, isParsed);
		if (0 != ret)
			throw new PDFException(ret);
		
		return isParsed.booleanValue();
	}

	/**
	 * To retrieve the page size.
	 * @return the size of the page.
	 * @throws PDFException 
	 */
	public SizeF getSize() throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
			
	    SizeF pageSize = new SizeF();
		int ret = Na_getSize(mPageHandle, pageSize);
		if (0 != ret)
		{
			throw new PDFException(ret);
		}

		return pageSize;
	}

	
	/**
	 * Get the matrix that transforms the PDF unit coordinate in a page to device coordinate on the output device.
	 * @param startX the X-coordinate of the top-left point on the output device.
	 * @param startY the Y-coordinate of the top-left point on the output device.
	 * @param sizeX the horizontal size of the output device in device point unit.
	 * @param sizeY the vertical size of the output device in device point unit.
	 * @param rotate the page rotation.
	 * @return the matrix handle that transforms the PDF unit coordinate in the page to device coordinate on the output device.
	 * @throws PDFException 
	 */
	public Matrix getDisplayMatrix(int startX, int startY, int sizeX, int sizeY, int rotate) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// Rotation is the 0..3 code from the ROTATION_ constants, not degrees. For example, 90
		// degrees is passed as 1.
		if (rotate < ROTATION_0 || rotate > ROTATION_270)
			throw new PDFException(-9);

		Matrix matix = new Matrix();		
		int ret = Na_getDisplayMatrix(mPageHandle, startX, startY, sizeX, sizeY, rotate, matix);
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return matix;
	}

	/**
	 * To Retrieve zero-based index of the page in the document.
	 * @return zero-based index of the page.
	 */
	public int getIndex() {	
		return mPageindex;
	}
		
	/**
	 * Get the rotation of the page.
	 * @return the rotation of the page, can be ROTATION_0, ROTATION_90, ROTATION_180 or ROTATION_270.
	 * @throws PDFException 
	 */
	public int getRotation() throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
	    // The Integer starts at -1. After a successful call it holds a 0..3 rotation code.
	    Integer rotation = new Integer(-1);
		
		int ret = Na_getRotation(mPageHandle, rotation);
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		return rotation;
	}

	/**
	 * To get the matrix which transforms the page coordinate to device coordinate.
	 * @param pageRect, page rectangle, not use MediaBox. 
	 * @param deviceRect, device rectangle.
	 * @param rotate the page rotation.
	 * @return the matrix that transforms the page coordinate to device coordinate.
	 * @throws PDFException
	 */
	public Matrix transformPageToDevice(RectF pageRect, Rect deviceRect, int rotate) throws PDFException{
		if(mPageHandle == 0)
			throw new PDFException(9999);
		
		// The page handle is checked, but the native transform uses only the two rectangles and
		// the rotation.
		if(pageRect == null || deviceRect == null || rotate < ROTATION_0 || rotate > ROTATION_270)
			throw new PDFException(-9);
		
		Matrix matrix = new Matrix();		
		int nRet = Na_transformPageToDevice(pageRect, deviceRect, rotate, matrix);
		if(0 != nRet)
			throw new PDFException(nRet);
		
		return matrix;
	}
	
	/**
	 * To get the matrix which transforms the device coordinate to page coordinate.
	 * @param deviceRect, device rectangle.
	 * @param pageRect, page rectangle, not use MediaBox.
	 * @param rotate the page rotation.
	 * @return the matrix that transforms the device coordinate to page coordinate.
	 * @throws PDFException
	 */
	public Matrix transformDeviceToPage(Rect deviceRect, RectF pageRect, int rotate) throws PDFException{
		if(mPageHandle == 0)
			throw new PDFException(9999);
		
		if(deviceRect == null || pageRect == null || rotate < ROTATION_0 || rotate > ROTATION_270)
			throw new PDFException(-9);
		
		Matrix matrix = new Matrix();		
		int nRet = Na_transformDeviceToPage(deviceRect, pageRect, rotate, matrix);
		if(0 != nRet)
			throw new PDFException(nRet);
		
		return matrix;
	}
	
	/**
	 * To calculate a tight bounding box of all contained contents, it is to test the margin of the page so that user can crop the margin using the return box.
	 * @param margin the type of thr parameter. Currently it can be the constants defined in PDFPage : MARGIN_DETECTION or MARGIN_CONTENTSBBOX.
	 * @return the bounding box.
	 * @throws PDFException
	 */
	public RectF calcContentBBox(int margin) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
		// Valid margins are MARGIN_CONTENTSBBOX (0) and MARGIN_DETECTION (1).
		if (margin < MARGIN_CONTENTSBBOX || margin > MARGIN_DETECTION)
			throw new PDFException(-9);

		RectF rectBBox = new RectF();
		int nRet = Na_calcContentBBox(mPageHandle, margin, rectBBox);
		if (0 != nRet) {
			throw new PDFException(nRet);
		}

		return rectBBox;
	}

	protected native int Na_calcContentBBox(long pageHandle, int margin, RectF bbox);
	protected native int Na_transformPageToDevice(RectF pageRect, Rect deviceRect, int rotate, Matrix matrix);
	protected native int Na_transformDeviceToPage(Rect deviceRect, RectF pageRect, int rotate, Matrix matrix);
	
	/**
	 * To retrieve the value of the specified page box.
	 * @param box the index of the box which user wants to get. Can be one of: PDFPage.BOX_MEDIABOX, PDFPage.BOX_CROPBOX, PDFPage.BOX_TRIMBOX, PDFPage.BOX_ARTBOX, PDFPage.BOX_BLEEDBOX.
	 * @return the value of the box.
	 * @throws PDFException
	 */
	public RectF getBox(int box) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// Box codes run from BOX_MEDIABOX (0) to BOX_BLEEDBOX (4).
		if ( box < BOX_MEDIABOX || box > BOX_BLEEDBOX )
			throw new PDFException(-9);
			
		
		RectF pageBox = new RectF();
		
		int ret =  Na_getBox(mPageHandle, box, pageBox);
		// A -14 result is not treated as an error. The RectF is then returned as constructed, with
		// no native values filled in.
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		return pageBox;
	}
	
	/**
	 * Start the progressive parsing of the content in the page. 
	 * This method should be called if the page is not parsed yet (see {@link #isParsed()}) and need to get data about text or objects.
	 * @param flag the flag of type int. Currently can be defined as PARSEFLAG_NORMAL (for parsing all page content) or PARSEFLAG_TEXTONLY (for parsing only text of this page).
	 * @return the progress object used to progressively parse this page.
	 * @throws PDFException
	 */
	public Progress startParse(int flag) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// Only PARSEFLAG_NORMAL or PARSEFLAG_TEXTONLY is accepted.
		if (flag!= PARSEFLAG_NORMAL && flag != PARSEFLAG_TEXTONLY)
			throw new PDFException(-9);
		
		Long progressHandle = new Long(0);
		int ret = Na_startParse(mPageHandle, flag, progressHandle);
		
		// A native return of 2 is accepted as success, and the progress handle is forced to -1.
		// Callers can tell this case apart from a normal progress handle by that value.
		if (ret == 2)
			progressHandle = -1L;
		
		//user can get this object when progressHandle is -1;
		if (0 != ret
			&& 2 != ret)
			throw new PDFException(ret);
		
		Progress progress = new Progress(progressHandle);

		return progress;
	}
	
	/**
	 * Render the contents of the page on the output device.
	 * @param context the render context which is catched by user.
	 * @param render the render object which is catched by user and is blended the self content. 
	 * @param flag the flag of type int. Currently can be defined as RENDERFLAG_NORMAL (by default) or RENDERFLAG_QUICKDRAW.
	 * @return the progress object used to render the contents of the page.
	 * @throws PDFException
	 */
	public Progress startRender(RenderContext context, Renderer render, int flag)
			throws PDFException
	{
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// The render flag must be RENDERFLAG_NORMAL (0) or RENDERFLAG_QUICKDRAW (1). Both context
		// and renderer need non-zero native handles.
		if (context == null 
				|| context.getHandle() == 0
				|| render == null
				|| render.getHandle() == 0
				|| flag < PDFPage.RENDERFLAG_NORMAL
				|| flag > PDFPage.RENDERFLAG_QUICKDRAW){
			throw new PDFException(-9);
		}

		Long handle = new Long(0);

		int ret = Na_Render_StartPage(mPageHandle,
				context.getHandle(),
				render.getHandle(),
				flag,
				handle);
		
		if (0 != ret)
			throw new PDFException(ret);

		Progress progress = new Progress(handle);

		return progress;
	}

	/**
	 * You must also call PDFPage.unloadAnnots to unload annotations after you don't use any annotation;
	 * This method will load all annotations and form controls in the page;
	 * @throws PDFException
	 */
	public void loadAnnots() throws PDFException{
		// Every annotation accessor below requires loadAnnots to have succeeded first and
		// otherwise throws -18. Loading is idempotent: a second call while loaded does nothing
		// natively.
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);
			if (!isLoaded) {
				int ret = Na_loadAnnots(mPageHandle);
				if(0 != ret)
					throw new PDFException(ret);
				// Only set after the native load succeeds, so a failed load can be retried.
				isLoaded = new Boolean(true);
			}
		}			
	}

	/**
	 * Unloads all annotations and form controls in the page.
	 * @throws PDFException
	 */
	public void unloadAnnots() throws PDFException{
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);
			else if (isLoaded) {
				// The cached Annot wrappers in mAnnots are left in place here; only empty() and
				// removeAnnot() remove them.
				int ret = Na_unloadAnnots(mPageHandle);
				if(0 != ret)
					throw new PDFException(ret);
				// Cleared only after the native unload succeeds. On failure the page still counts
				// as loaded.
				isLoaded = false;
			}
		}	
		
	}

	/**
	 * To retrieve all annotations in the page in tab order.
	 * @param annotFilter [in] : The filter of annotation type.
	 * @return An array of annotations
	 * @throws PDFException
	 */
	public Annot[] getAllAnnotsByTabOrder(String annotFilter) throws PDFException{
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
			{
				throw new PDFException(9999);
			}
			
			if (!isLoaded) {
			    throw new PDFException(-18);
			}
			
			Integer ret = new Integer(0);
			long[] annotHandle = Na_getAllAnnotsByTabOrder(mPageHandle, annotFilter, ret);
			
			// -14 is accepted and yields a null array rather than an empty one, so callers must
			// handle null.
			if (0 != ret.intValue()
					&& -14 != ret.intValue())
				throw new PDFException(ret);		
			
			Annot[] result = null;
			// Each handle goes through createAnnot, so annotations already handed out keep their
			// identity.
			if (-14 != ret.intValue() && annotHandle != null) {
				int length = annotHandle.length;
				result = new Annot[length];
				
				for (int i = 0; i < length; i++) {
					result[i] = this.createAnnot(annotHandle[i]);
				}
			}
			
			return result;
		}
	}
	
	/**
	 * To count the number of annotations in the page.
	 * @param annotFilter The filter of annotation type.
	 * @return the number of annotations in the page.
	 * @throws PDFException
	 */
	public int countAnnots(String annotFilter) throws PDFException{
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
			{
				throw new PDFException(9999);
			}
			
			if (!isLoaded) {
			    throw new PDFException(-18);
			}
			
			Integer count = new Integer(0);
	
			int ret = Na_countAnnots(mPageHandle, annotFilter, count);
			if (0 != ret)
			{
				throw new PDFException(ret);
			}
			
			return count;
		}
	}
	
	/**
	 * Returns one Annot instance per native handle for this page, so repeated lookups of the same
	 * annotation return the same object. A zero handle yields null and nothing is cached.
	 */
	private Annot createAnnot(Long annotHandle) {
		Annot annot = null;

		// Cache reads and writes are guarded by the map's own monitor. empty() and removeAnnot()
		// take the same lock before changing the map.
		synchronized (this.mAnnots) {
			if (annotHandle.longValue() != 0L) {
				annot = (Annot) this.mAnnots.get(annotHandle);
				if (annot == null) {
					{
						// Annot.create is not public, so it is invoked through reflection
						Class<Annot> clazz = Annot.class;
						try {
							// Annot is created through its static create(long) method by
							// reflection; invoke is given a null target because the method is
							// static.
							Method method = clazz.getDeclaredMethod("create",
									new Class[] { long.class });
							method.setAccessible(true);
							Object object = null;
							try {
								object = method
										.invoke(object, annotHandle);
								annot = (Annot) object;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
							// Accessibility is reset after the call, but only when no exception
							// escaped the inner try.
							method.setAccessible(false);
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
					}
					
					// If reflection failed, annot is still null and a null is cached under this
					// handle. Later lookups of the same handle then return null until the cache is
					// cleared.
					this.mAnnots.put(annotHandle, annot);
				}
			}
			return annot;
		}
	}
	
	/**
	 * To retrieve the annotation of the specified index.
	 * @param annotFilter The filter of annotation type.
	 * @param index the index of the wanted annotation.
	 * @return a PDFAnnot Object. 
	 * @throws PDFException
	 */
	public Annot getAnnot(String annotFilter, int index) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) {
				throw new PDFException(9999);
			}

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			Annot annot = null;
			// A negative index returns null without a native call. Other out-of-range indices are
			// handled natively and come back as -14, which also gives null.
			if (index < 0) {
				annot = null;
			} else {
				Long annotHandle = new Long(0);
	
				int ret = Na_getAnnot(mPageHandle, annotFilter, index, annotHandle);
				if (0 != ret && -14 != ret) {
					throw new PDFException(ret);
				}
				if (ret == -14) {
					annot = null;
				} else {
					annot = createAnnot(annotHandle);
				}
			}
			return annot;
		}
	}
	
	/**
	 * To retrieve the annotation at the specified position of the page.
	 * @param annotFilter [in] The filter of annotation type.
	 * @param pos [in] The specified position in the page coordinate system.
	 * @param tolerance [in] The tolerance for hit-testing.
	 * @return An object of PDFAnnot. 
	 * @throws PDFException
	 */
	public Annot getAnnotAtPos(String annotFilter, PointF pos, float tolerance) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) {
				throw new PDFException(9999);
			}

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			// Tolerance must lie in [0, 30]. For example, 30f is accepted and 30.1f throws -9.
			if (pos == null || tolerance < 0f || tolerance > 30f) {
				throw new PDFException(-9);
			}

			Annot annot = null;
			Long annotHandle = new Long(0);

			int ret = Na_getAnnotAtPos(mPageHandle, annotFilter, pos.x, pos.y, tolerance, annotHandle);
			if (0 != ret && -14 != ret) {
				throw new PDFException(ret);
			}
			if (ret == -14) {
				annot = null;
			} else {
				annot = createAnnot(annotHandle);
			}

			return annot;
		}
	}

	/**
	 * To retrieve the annotation at the specified position of the page.
	 * @param annotFilter [in] : The filter of the annotation type.
	 * @param matrix [in] : The matrix to calculate device coordinates from page coordinates.
	 * @param pos [in] : The specified position in device coordinate system.
	 * @param tolerance [in] : The tolerance to hit-test.
	 * @return An object of PDFAnnot.
	 * @throws PDFException
	 */
	public Annot getAnnotAtDevicePos(String annotFilter, Matrix matrix, Point pos, float tolerance) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) {
				throw new PDFException(9999);
			}

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			// Same tolerance range as getAnnotAtPos. Here the position is in integer device
			// pixels, mapped through the given matrix.
			if (matrix == null || pos == null || tolerance < 0f || tolerance > 30f) {
				throw new PDFException(-9);
			}
			
			Annot annot = null;
			Long annotHandle = new Long(0);

			int ret = Na_getAnnotAtDevicePos(mPageHandle, annotFilter, matrix, pos.x, pos.y, tolerance, annotHandle);
			if (0 != ret && -14 != ret) {
				throw new PDFException(ret);
			}
			if (ret == -14) {
				annot = null;
			} else {
				annot = createAnnot(annotHandle);
			}

			return annot;
		}
	}

	/**
	 * To add a new annotation into the page.
	 * @param rect : A rectangle tells the position and size of the annotation.
	 * @param annotationType : The type of the annotation. Currently can be one of: ANNOTNAME_TEXT, ANNOTNAME_LINK, ANNOTNAME_FREETEXT, 
	 * 							ANNOTNAME_LINE, ANNOTNAME_SQUARE, ANNOTNAME_CIRCLE, ANNOTNAME_POLYGON, ANNOTNAME_POLYLINE, ANNOTNAME_HIGHLIGHT,
	 * 							ANNOTNAME_UNDERLINE, ANNOTNAME_SQUIGGLY, ANNOTNAME_STRIKEOUT, ANNOTNAME_STAMP, ANNOTNAME_INK, ANNOTNAME_FILEATTACHMENT, ANNOTNAME_SOUND.
	 * @param annotFilter : The filter of the annotation type.
	 * @param index : The index at which the annotation is added.
	 * @return An object of PDFAnnot.
	 * @throws PDFException
	 */
	public Annot addAnnot(RectF rect, String annotationType, String annotFilter, int index) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) {
				throw new PDFException(9999);
			}

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			// A type that is empty or only whitespace, such as "  ", is rejected before reaching
			// native code. annotFilter may be null.
			if (annotationType == null || annotationType.trim().length() == 0 || rect == null) {
				throw new PDFException(-9);
			}

			Annot annot = null;
			Long annotHandle = new Long(0);

			int ret = Na_addAnnot(mPageHandle, rect, annotationType, annotFilter, index, annotHandle);
			if (0 != ret) {
				throw new PDFException(ret);
			}

			// The new handle is registered in the cache, so a later lookup of the same annotation
			// returns this object.
			annot = createAnnot(annotHandle);

			return annot;
		}
	}
	
	/**
	 * Remove the annotation from the page.
	 * @param annot : The annotation to be removed.
	 * @throws PDFException
	 */
	public void removeAnnot(Annot annot) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) {
				throw new PDFException(9999);
			}

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			if (annot == null || annot.getHandle() == 0) {
				throw new PDFException(-9);
			}

			// Native removal happens first. The cache entry is dropped only if it succeeds, so on
			// failure the wrapper stays cached and valid.
			int ret = Na_removeAnnot(mPageHandle,annot.getHandle());
			if (0 != ret) {
				throw new PDFException(ret);
			}
			
			synchronized (this.mAnnots) {
				// The long returned by getHandle() is autoboxed to Long, which matches the map's
				// key type.
				this.mAnnots.remove(annot.getHandle());
			}
		}		
	}

	/**
	 * To render a specified set of annotations on the page.
	 * @param renderCtx : The rendering context.
	 * @param renderer: A renderer which be used to blend contents of the page with a background.
	 * @param annots : An array of the annotations need to be rendered.
	 * @return the progress object of rendering just specified annotations in the page.
	 * @throws PDFException 
	 */
	public Progress startRenderAnnots(RenderContext renderCtx, Renderer renderer, Annot[] annots) throws PDFException{
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);

			if (!isLoaded) {
				throw new PDFException(-18);
			}

			// Both the array and each element must be non-empty and hold a live handle. One bad
			// element rejects the whole call before anything is rendered.
			if (renderCtx == null || renderCtx.getHandle() == 0 || renderer == null || renderer.getHandle() == 0
					|| annots == null || annots.length <= 0){
				throw new PDFException(-9);
			}

			for (int i = 0; i < annots.length; i++) {
				if (annots[i] == null || annots[i].getHandle() == 0) {
					throw new PDFException(-9);
				}
			}

			Long progressHandle = new Long(0);
			Long annotssHandle = new Long(0);
			int ret = Na_startRenderAnnots(mPageHandle, renderCtx.getHandle(), renderer.getHandle(), annots, annots.length, progressHandle, annotssHandle);
			if (0 != ret)
				throw new PDFException(ret);

			Progress progress = new Progress(progressHandle);
			// The second handle returned natively is attached to the Progress alongside the
			// progress handle itself.
			progress.setAnnotHandle(annotssHandle);

			return progress;
		}
	}

	
	/**
	 * To render all annotations with normal appearances (after flatten) in the page.
	 * @param renderCtx : The rendering context.
	 * @param renderer: A renderer which be used to blend contents of the page with a background.
	 * @return the progress object of rendering all annotations in the page.
	 * @throws PDFException 
	 */
	public Progress startRenderPageAnnots(RenderContext renderCtx, Renderer renderer) throws PDFException{
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);

			if (!isLoaded){
				throw new PDFException(-18);
			}

			if (renderCtx == null || renderCtx.getHandle() == 0 || renderer == null || renderer.getHandle() == 0){
				throw new PDFException(-9);
			}

			Long progressHandle = new Long(0);
			int ret = Na_startRenderPageAnnots(mPageHandle, renderCtx.getHandle(), renderer.getHandle(), progressHandle);
			if (0 != ret) {
				throw new PDFException(ret);
			}

			Progress progress = new Progress(progressHandle);

			return progress;
		}
	}
	
	/**
	 * After you performed some Annotation Attribute(like color and so on) Operations, you can call this method to commit the annotation to the PDF file in memory.
	 * @param archive : The PDFArchive.
	 * @param annot : The Annotation need to serialize to the PDFArchive.
	 * @throws PDFException
	 */
	public void serializeAnnot(Archive archive, Annot annot) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);

			if (!isLoaded){
				throw new PDFException(-18);
			}

			if (archive == null || archive.getHandle() == 0 || annot == null || annot.getHandle() == 0) {
				throw new PDFException(-9);
			}

			int ret = Na_serializeAnnot(mPageHandle, archive.getHandle(), annot.getHandle());
			if (0 != ret) {
				throw new PDFException(ret);
			}
		}
	}
	
	/**
	 * To import an new annotation from a external PDF document.
	 * @param archive : The PDFArchive.
	 * @return If success, return the newly created PDFAnnot; otherwise, return null .
	 * @throws PDFException
	 */
	public Annot deserializeAnnot(Archive archive) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0)
				throw new PDFException(9999);

			if (!isLoaded){
				throw new PDFException(-18);
			}

			if (archive == null || archive.getHandle() == 0) {
				throw new PDFException(-9);
			}

			Long annotHandle = new Long(0);
			int ret = Na_deserializeAnnot(mPageHandle, archive.getHandle(), annotHandle);
			if (0 != ret) {
				throw new PDFException(ret);
			}
			
			// The deserialized annotation enters the cache like any other, so the same handle
			// later returns this instance.
			Annot annot = createAnnot(annotHandle);
			return annot;
		}
	}
	
	/**
	 * To render a set of specified form controls in a page .
	 * @param renderCtx : The rendering context.
	 * @param renderer : A renderer which be used to blend contents of page with background.
	 * @param formControls : An array of the form controls.
	 * @return the progress object of rendering a set of specified form fields.
	 * @throws PDFException
	 */
	public Progress startRenderFormControls(RenderContext renderCtx, Renderer renderer, PDFFormControl[] formControls) throws PDFException{
		// Unlike the annotation methods, form-control rendering does not require loadAnnots and
		// does not take the annotation lock.
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (renderCtx == null || renderCtx.getHandle() == 0 || renderer == null || renderer.getHandle() == 0 
				|| formControls == null || formControls.length <= 0){
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		// Controls are passed to native code as raw handles. Each one is validated as it is
		// copied, so a null or zero entry throws -9 partway through the copy.
		long[] annotHandles = new long[formControls.length];
		for (int i = 0; i < annotHandles.length; i++){
			if (formControls[i] == null || formControls[i].getHandle() == 0){
				throw new PDFException(-9);
			}
			annotHandles[i] = formControls[i].getHandle();
		}

		Long formControlsHandle = new Long(0);
		// The page handle is not passed; the controls' own handles identify what to render.
		int ret = Na_startRenderFormControls(renderCtx.getHandle(), renderer.getHandle(), annotHandles, progressHandle, formControlsHandle);
		if (0 != ret) {
			throw new PDFException(ret);
		}

		Progress progress = new Progress(progressHandle);
		// The extra native handle is attached to the Progress together with the progress handle.
		progress.setFormControlHandle(formControlsHandle);

		return progress;
	}	

	/**
	 * To render all form fields in the page.
	 * @param renderCtx : The rendering context.
	 * @param renderer: A renderer which be used to blend contents of page with background.
	 * @return the progress object of rendering all form fields in the page.
	 * @throws PDFException
	 */
	public Progress startRenderPageFormControls(RenderContext renderCtx, Renderer renderer) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (renderCtx == null || renderCtx.getHandle() == 0 || renderer == null || renderer.getHandle() == 0){
			throw new PDFException(-9);
		}

		Long handle = new Long(0);
		int ret = Na_startRenderPageFormControls(mPageHandle, renderCtx.getHandle(), renderer.getHandle(), handle);
		if (0 != ret) {
			throw new PDFException(ret);
		}
		
		Progress progress = new Progress(handle);

		return progress;
	}
	

	/**
	 * To count the actions on specified trigger for a page.
	 * @param trigger the trigger point of action of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @return the counts of action.
	 * @throws PDFException
	 */
	public int countActions(int trigger) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		// Triggers form the range TRIGGER_PAGE_PO (0) through TRIGGER_PAGE_PC (1). Any other value
		// throws -9.
		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}

		Integer count = new Integer(0);
		int ret = Na_countActions(mPageHandle, trigger, count);
		if (0 != ret) {
			throw new PDFException(ret);
		}
		
		return count;
	}
	
	/**
	 * To get an action of a page by index from specified trigger.
	 * @param trigger the trigger point of action of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @param index the index of the wanted action.
	 * @return the action on the page.
	 * @throws PDFException
	 */
	public PDFAction getAction(int trigger, int index) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}

		PDFAction action = null;
		// A negative index returns null without calling native code.
		if (index < 0) {
			action = null;
		} else {
			Long actionHandle = new Long(0);
			int ret = Na_getAction(mPageHandle, trigger, index, actionHandle);
			if (0 != ret && -14 != ret) {
				throw new PDFException(ret);
			}
			
			if (ret == -14) {
				action = null;
			} else {
				{	
					// PDFAction.getAction is not public, so it is invoked through reflection
					Class<PDFAction> clazz = PDFAction.class;
					try {
						// The action object comes from the static PDFAction.getAction(long)
						// through reflection. If that fails, the error is only printed and null is
						// returned, the same as the not-found case.
						Method method = clazz.getDeclaredMethod("getAction",
								new Class[] { long.class });
						method.setAccessible(true);
						Object object = null;
						try {
							object = method
									.invoke(object, actionHandle);
							action = (PDFAction) object;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						method.setAccessible(false);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					
				}				
			}
		}
		return action;
	}

	/**
	 * To set the index of the page in the document.
	 * @param index the new intended index to apply to page.
	 * @throws PDFException
	 */
	public void setIndex(int index) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (index < 0) {
			throw new PDFException(-9);
		}

		// The cached index is updated only after native code accepts the new position, so a
		// failure leaves getIndex() unchanged.
		int ret = Na_setIndex(mPageHandle, index);

		if (0 != ret) {
			throw new PDFException(ret);
		}

		mPageindex = index;
	}
	
	/**
	 * To change the size of page.
	 * @param width new width.
	 * @param height new height.
	 * @throws PDFException
	 */	
	public void setSize(float width, float height) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		// Zero width or height passes this check; only negative values are rejected here.
		if (width < 0 || height < 0) {
			throw new PDFException(-9);
		}

		int ret = Na_setSize(mPageHandle, width, height);

		if (0 != ret) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * To set the rotation for a page. Use of this method is only intended to change the page orientation of an existing PDF document.
	 * For more details about page rotation, please refer to PDF specification. 
	 * @param rotation new rotation For xample: the rotation of the page is from 0-degree to 90-degree, so the parameter should be 1.
	 * @throws PDFException
	 */
	public void setRotation(int rotation) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// Takes the same 0..3 rotation codes as getRotation returns. For example, 2 means 180
		// degrees.
		if (rotation < ROTATION_0 || rotation > ROTATION_270)
			throw new PDFException(-9);
		
		int ret = Na_setRotation(mPageHandle, rotation);

		if (0 != ret) {
			throw new PDFException(ret);
		}
	}

	/**
	 * To set the box of a page. The page box should be one of MediaBox, CropBox, TrimBox, ArtBox, BleedBox.
	 * @param box the index of the box which user wants to set. Can be one of: PDFPage.BOX_MEDIABOX, PDFPage.BOX_CROPBOX, PDFPage.BOX_TRIMBOX, PDFPage.BOX_ARTBOX, PDFPage.BOX_BLEEDBOX.
	 * @param rect new page box rectangle.
	 * @throws PDFException
	 */
	public void setBox(int box, RectF rect) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		// A null rectangle or a box code outside 0..4 is rejected with -9.
		if (rect == null || box < BOX_MEDIABOX
				|| box > BOX_BLEEDBOX) {
			throw new PDFException(-9);
		}

		int ret = Na_setBox(mPageHandle, box, rect);

		if (0 != ret) {
			throw new PDFException(ret);
		}
	}

	/**
	 * To set an action to a specified trigger of the page.
	 * @param trigger the trigger point of action of the page. Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @param index the index of the action to be set
	 * @param action the action to be set
	 * @return true if success; otherwise false.
	 * @throws PDFException
	 */
	public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC || action == null || action.getHandle() == 0) {
			throw new PDFException(-9);
		}

		boolean ret = false;
		// A negative index returns false without a native call. -14 from native code also gives
		// false; 0 gives true.
		if (index < 0) {
			ret = false;
		} else {

			int retVal = Na_setAction(mPageHandle, trigger, index, action.getHandle());
			if (0 != retVal && -14 != retVal) {
				throw new PDFException(retVal);
			}
			if (retVal == -14) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * To insert an action at the specified trigger and the specified location of the page.
	 * @param trigger the trigger point of action of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @param index the index at which the action is inserted
	 * @param action the action to be inserted
	 * @throws PDFException
	 */
	public void insertAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC || action == null || action.getHandle() == 0) {
			throw new PDFException(-9);
		}

		// Unlike setAction and removeAction, the index is not checked here and -14 is treated as
		// an error.
		int ret = Na_insertAction(mPageHandle, trigger, index, action.getHandle());
		if (0 != ret) {
			throw new PDFException(ret);
		}
	}

	/**
	 * To remove an action at the specified idrigger of the page.
	 * @param trigger the trigger point of action of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @param index the index of action to be removed
	 * @return true if success; otherwise false.
	 * @throws PDFException
	 */
	public boolean removeAction(int trigger, int index) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}

		boolean ret = false;
		if (index < 0) {
			ret = false;
		} else {
			int retVal = Na_removeAction(mPageHandle, trigger, index);
			if (0 != retVal && -14 != retVal) {
				throw new PDFException(retVal);
			}

			if (retVal == -14) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * To remove all actions at the specified trigger of the page.
	 * @param trigger the trigger point of actions of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @return true if success; otherwise false.
	 * @throws PDFException
	 */
	public boolean removeAllActions(int trigger) throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		if (trigger < TRIGGER_PAGE_PO || trigger > TRIGGER_PAGE_PC) {
			throw new PDFException(-9);
		}

		boolean ret = false;
		// -14 from native code gives false instead of throwing.
		int retVal = Na_removeAllActions(mPageHandle, trigger);
		if (0 != retVal && -14 != retVal) {
			throw new PDFException(retVal);
		}

		if (retVal == -14) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Flatten the entire PDF page. Certain contents may be flaten to page content if flatten flags are specified.
	 * @param flag the flatten flags. Currently can be FLATTENFLAG_DISPLAY, FLATTENFLAG_PRINT, FLATTENFLAG_NOANNOT or FLATTENFLAG_NOFORMCONTROL.
	 * @throws PDFException
	 */
	public void flatten(int flag) throws PDFException {
		if (0 == mPageHandle)
			throw new PDFException(9999);

		// flag is checked only as a range from 0 to 7 (1 | 2 | 4 = 7). Any combination of the
		// three bit flags fits, and FLATTENFLAG_DISPLAY (0) means no bits are set.
		if (flag < FLATTENFLAG_DISPLAY || flag > (FLATTENFLAG_PRINT | FLATTENFLAG_NOANNOT | FLATTENFLAG_NOFORMCONTROL))
			throw new PDFException(-9);

		int ret = Na_flatten(mPageHandle, flag);
		if (0 != ret)
			throw new PDFException(ret);

		return;
	}
	

	/**
	 * To do the JavaScript action of the page.
	 * @param trigger the trigger point of JavaScriptAction of the page.Currently can be TRIGGER_PAGE_PO or TRIGGER_PAGE_PC.
	 * 		TRIGGER_PAGE_PO stands for "Actions to be performed when the page is opened".
	 * 		TRIGGER_PAGE_PC stands for "Actions to be performed when the page is closed".
	 * @return true if success; otherwise false.
	 * @throws PDFException
	 */
	public boolean doJavaScriptAction(int trigger) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);

		// Only the two trigger values are accepted. A -14 result means false, not an exception.
		if (trigger != TRIGGER_PAGE_PC && trigger != TRIGGER_PAGE_PO) {
			throw new PDFException(-9);
		}

		boolean ret = false;
		int retVal = Na_doJavaScriptAction(mPageHandle, trigger);

		if (0 != retVal && -14 != retVal) {
			throw new PDFException(retVal);
		}

		if (retVal == -14) {
			ret =  false;
		} else {
			ret =  true;
		}
		return ret;
	}
	
	/**
	 * To get the pageobjects of the page.
	 * @return the pageobjects which is associated with this PDFPage. 
	 * @throws PDFException
	 */
	public PageObjects getPageObjects() throws PDFException {
		if (mPageHandle == 0)
			throw new PDFException(9999);

		// The first successful result is cached. empty() resets it so a reloaded page builds fresh
		// objects.
		if (this.pageObjects != null) {
			return this.pageObjects;
		}

		Long objectsHandle = new Long(0);
		int ret = Na_getPageObjects(mPageHandle, objectsHandle);
		if (0 != ret) {
			throw new PDFException(ret);
		}

		PageObjects pageObjects = null;
		try {
			// A failure here is printed and leaves pageObjects null, so the next call retries the
			// native lookup instead of returning a cached object.
			pageObjects = this.createPageObjects(this, objectsHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.pageObjects = pageObjects;
		
		return this.pageObjects;
	}
	
	/**
	 * To remove all watermarks in a page, watermarks include PageObjects and Annots with flag RDOnly or PrintOnly set
	 * @throws PDFException
	 */
	public void removeWatermarks() throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		int ret = Na_removeWatermarks(mPageHandle);
		if (0 != ret)
			throw new PDFException(ret);
		
		return;
	}
	
	/**
	 * To remove watermark with specified index, watermarks include PageObjects and Annots with flag RDOnly or PrintOnly set in a page
	 * @param index, watermark index
	 * @return true if success; otherwise false.
	 * @throws PDFException
	 */
	public boolean removeWatermark(int index) throws PDFException{
		if (mPageHandle == 0)
			throw new PDFException(9999);
		
		// A negative index returns false before any native call.
		if (index < 0)
			return false;
		
		int ret = Na_removeWatermark(mPageHandle, index);
		// -14 is checked before the general error test, so it becomes false instead of an
		// exception.
		if (-14 == ret)
			return false;
		
		if (0 != ret)
			throw new PDFException(ret);
		
		return true;
	}
	
	/**
	 * Get the count of WaterMarks in a page
	 * @return the count of WaterMarks in a page
	 * @throws PDFException
	 */
	public int countWatermarks() throws PDFException{
		if (0 == mPageHandle)
			throw new PDFException(9999);

		Integer count = new Integer(0);
		int ret = Na_countWatermarks(mPageHandle, count);
		
		if (0 != ret)
			throw new PDFException(ret);

		return count;		
	}

	protected native int Na_getPageObjects(long page, Long objectsHandle);
	protected native int Na_removeWatermarks(long page);
	protected native int Na_removeWatermark(long page, int index);
	protected native int Na_countWatermarks(long page, Integer count);
	protected native int Na_getSize(long pageHandle, SizeF pageSize);
	protected native int Na_getRotation(long pageHandle, Integer rotation);
	protected native int Na_getBox(long pageHandle, int box, RectF pageBox);
	protected native int Na_startParse(long pageHandle, int flag, Long progressHandle);
	protected native int Na_isParsed(long pageHandle, Boolean isParsed);
	protected native int Na_closeParseProgess(long pageHandle, long progressHandle);
	protected native int Na_getDisplayMatrix(long pageHandle, int startX, int startY, int sizeX, int sizeY, int rotate, Matrix matix);
	protected native int Na_Render_StartPage(long pageHandle, long contextHandle, long rendererHandle, int flag, Long refProgressHandle);
	protected native int Na_continueParse(long progressHandle, int ispause);
	protected native int Na_loadAnnots(long pageHandle);
	protected native int Na_unloadAnnots(long pageHandle);
	protected native int Na_countAnnots(long pageHandle, String annotFilter, Integer count);
	protected native int Na_getAnnot(long pageHandle, String annotFilter, int index, Long annotHandle);
	protected native int Na_getAnnotAtPos(long pageHandle, String annotFilter, float x, float y, float tolerance, Long annotHandle);
	protected native int Na_getAnnotAtDevicePos(long pageHandle, String annotFilter, Matrix matrix, int x, int y, float tolerance, Long annotHandle);
	protected native int Na_addAnnot(long pageHandle, RectF pRect, String annotType, String strSubType, int iIndex, Long annotHandle);
	protected native int Na_removeAnnot(long pageHandle, long annotHandle);
	protected native long[] Na_getAllAnnotsByTabOrder(long pageHandle, String annotFilter, Integer ret);
	protected native int Na_startRenderAnnots(long page, long graphicscontext, long renderer, Annot[] annots, int count, Long handle, Long annotsHandle);
	protected native int Na_startRenderPageAnnots(long page, long graphicscontext, long renderer, Long handle);
	protected native int Na_startRenderFormControls(long graphicscontext, long renderer, long[] annots, Long handle, Long formControlsHandle);
	protected native int Na_startRenderPageFormControls(long page, long graphicscontext, long renderer, Long handle);
	protected native int Na_serializeAnnot(long page, long ar, long annot);
	protected native int Na_deserializeAnnot(long page, long ar, Long annot);
	protected native int Na_countActions(long pageHandle, int trigger, Integer count);
	protected native int Na_getAction(long pageHandle, int trigger, int index, Long actionHandle);
	protected native int Na_setIndex(long pageHandle, int index);
	protected native int Na_setSize(long pageHandle, float width, float height);
	protected native int Na_setRotation(long pageHandle, int rotation);
	protected native int Na_setBox(long pageHandle, int box, RectF pageBox);
	protected native int Na_setAction(long pageHandle, int trigger, int index, long actionHandle);
	protected native int Na_insertAction(long pageHandle, int trigger, int index, long actionHandle);
	protected native int Na_removeAction(long pageHandle, int trigger, int index);
	protected native int Na_removeAllActions(long pageHandle, int trigger);
	protected native int Na_flatten(long pageHandle, int flag);
	protected native int Na_doJavaScriptAction(long pageHandle, int trigger);
	protected native int Na_render(long pageHandle, Rect rect, Matrix matrix, Bitmap bitmap, int forceHalftone);
	
	private void setPageObjects(PageObjects object) {
		this.pageObjects = object;
	}
	
	/**
	 * PageObjects is built through its declared (PDFPage, long) constructor. Reflective exceptions
	 * propagate to the caller, unlike the Annot and Signature paths.
	 */
	private PageObjects createPageObjects(PDFPage mPage, long objectsHandle)
			throws Exception {
		Class<PageObjects> clazz = PageObjects.class;
		PageObjects object = null;
		
		Class[] Str = {PDFPage.class,long.class};
		Constructor<PageObjects> constructor = clazz.getDeclaredConstructor(Str);
		constructor.setAccessible(true);	
		Object[] o = {mPage,objectsHandle};
		object = constructor.newInstance(o);
		constructor.setAccessible(false);
		
		return object;
	}

	/**
	 * Start to render all the signatures.
	 * @param renderCtx : The rendering context.
	 * @param renderer: A renderer which be used to blend contents of page with background.
	 * @return the progress object of rendering all the signatures.
	 * @throws PDFException
	 */
	public Progress startRenderPageSignatures(RenderContext renderCtx,
			Renderer renderer) throws PDFException {
		if (0L == mPageHandle) {
			// Invalid handle
			throw new PDFException(9999);
		}
		// Both the context and the renderer must be present and have non-zero handles.
		if (renderCtx == null || 0L == renderCtx.getHandle() || renderer == null || 0L == renderer.getHandle()) {
			// Invalid context or renderer
			throw new PDFException(-9);
		}

		Long handle = new Long(0);
		int nRet = Na_startRenderPageSignatures(mPageHandle, renderCtx.getHandle(), renderer.getHandle(), handle);
		if (0 != nRet) {
			// Failed to render the signatures
			throw new PDFException(nRet);
		}
		
		// A zero result code is not enough here, because the native call can succeed without
		// filling in a progress handle. That case is reported as -1 so callers never get a
		// Progress wrapping handle 0.
		if (0L == handle) {
			// No progress handle was returned
			throw new PDFException(-1);
		}

		Progress progress = new Progress(handle);
		return progress;
	}

	protected native int Na_startRenderPageSignatures(long page, long graphicscontext, long renderer, Long handle);
	protected native int Na_addSignature(long pageHandle, RectF pRect, Long handle);

	/**
	 * Add a widget signature into the box region on the page.
	 * @param rect : widget signature rect
	 * @return the signture
	 * @throws PDFException
	 */
	public Signature addSignature(RectF rect) throws PDFException {
		if (0L == mPageHandle) {
			// Invalid handle
			throw new PDFException(9999);
		}
		
		if (null == rect) {
			// Invalid param
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
	    int nRet = Na_addSignature(mPageHandle, rect, handle);
	    if (0 != nRet) {
			// Failed to add signature
			throw new PDFException(nRet);
	    }
	    
	    // As with rendering, success with no handle is turned into -1 rather than wrapping a zero
	    // signature handle.
	    if (0L == handle) {
	    	// No signature handle was returned
			throw new PDFException(-1);
	    }

	    // An instance of signature should be generated
	    Signature sigField = null;
		// Signature is built through its declared (PDFDocument, long) constructor by reflection.
		// Any reflective failure is only printed, so this method can return null even after the
		// native add succeeded.
		Class<Signature> clazz = Signature.class;
		Class[] Str = {PDFDocument.class,long.class};
		Constructor<Signature> constructor = null;
		try {
			constructor = clazz.getDeclaredConstructor(Str);
			if (null != constructor) {
				constructor.setAccessible(true);
				// The signature is bound to the owning document rather than to this page, matching
				// the constructor signature looked up above.
				Object[] o = {mDocument, handle};
				try {
					sigField = constructor.newInstance(o);
				} catch (Exception e) {
					e.printStackTrace();
				}
				constructor.setAccessible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sigField;
	}
}
