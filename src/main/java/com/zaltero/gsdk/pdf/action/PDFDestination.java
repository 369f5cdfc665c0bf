package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Class <CODE>PDFDestination</CODE> represents the information about PDF page
 * destination and some other information/view status after a jump.
 */
public class PDFDestination {
	
	/** Zoom factor mode */
	public static final int ZOOM_FACTOR = 1;
	
	/** FitPage mode */
	public static final int ZOOM_FITPAGE = 2;
	
	/** FitWidth mode */
	public static final int ZOOM_FITWIDTH = 3;
	
	/** FitHeight mode */
	public static final int ZOOM_FITHEIGHT = 4;
	
	/** FitRect mode */
	public static final int ZOOM_FITRECT = 5;
	
	/** FitContent mode */
	public static final int ZOOM_FITCONTENT = 6;

	/** FitContentHeight mode */
	public static final int ZOOM_FITCONTENTHEIGHT = 8;

	/** FitContentWidth mode */
	public static final int ZOOM_FITCONTENTWIDTH = 7;
	
	private int pageIndex = 0;
	private int zoomMode = 0;
	/**
	 * Stays null for FITPAGE and FITCONTENT; the other modes hold a fixed-length array.
	 */
	private float params[] = null;

	protected PDFDestination() {
	}

	/**
	 * A constructor.
	 * 
	 * @param pageIndex
	 *            page index
	 * @param zoomMode
	 *            Currently specified zoom mode
	 * @param params
	 *            the array for the destination params
	 */
	protected PDFDestination(int pageIndex, int zoomMode, float[] params) {
		this.pageIndex = pageIndex;
		this.zoomMode = zoomMode;
		// The caller's array is kept as given, so later changes to it show in this destination.
		this.params = params;
	}

	/**
	 * Create an <CODE>PDFDestination</CODE> object. 
	 * 
	 * @param pageIndex <CODE>pageIndex</CODE> represents the zero-based index of the page for the destination. 
	 * @param zoomMode 
	 * <CODE>ZOOM_FITPAGE</CODE> or <CODE>ZOOM_FITCONTENT</CODE> zoom mode 
	 * there should be no parameters.
	 * <CODE>ZOOM_FACTOR</CODE> there are three elements in the array.
	 * <CODE>ZOOM_FITHEIGHT</CODE>,<CODE>ZOOM_FITWIDTH</CODE>,
	 * <CODE>ZOOM_FITCONTENTHEIGHT</CODE> or <CODE>ZOOM_FITCONTENTWIDTH</CODE>
	 * there is only one element in the array corresponds to the value top or left, respectively. 
	 * <CODE>ZOOM_FITRECT</CODE>the four elements in the array are array[0],array[1],array[2],array[3]. 
	 * @param params 
	 * Values to assign to the parameters.
	 * @return A destination object. 
	 * @throws PDFException
	 *             if the return value is not e_errSuccess, it means something
	 *             is wrong.
	 */
	public static PDFDestination create(int pageIndex, int zoomMode,
			float[] params) throws PDFException {
		
		// Null params are allowed only for FITPAGE and FITCONTENT; any other mode needs an array.
		if (params == null && zoomMode != ZOOM_FITPAGE && zoomMode != ZOOM_FITCONTENT){
			throw new PDFException(-9);
		}

		switch (zoomMode) {
		case ZOOM_FACTOR:
			if (params == null){
				throw new PDFException(-9);
			}
			// FACTOR takes three values, the FIT height and width modes take one, and FITRECT
			// takes four.
			if (params.length != 3){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITHEIGHT:
		case ZOOM_FITWIDTH:
		case ZOOM_FITCONTENTHEIGHT:
		case ZOOM_FITCONTENTWIDTH:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 1){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITRECT:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 4){
				throw new PDFException(-9);
			}
			break;
		default:
			// Remaining valid modes (FITPAGE, FITCONTENT) accept any params or null; for those
			// modes a non-null array of any length is kept.
			if(zoomMode<1||zoomMode>8){
				throw new PDFException(-16);
			}	
			break;
	}
		
		return new PDFDestination(pageIndex, zoomMode, params);
	}

	/**
	 * Get the page index. 
	 * 
	 * @return <CODE>pageIndex</CODE> the index of the page. 
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Set the zero-based page index of the destination. 
	 * 
	 * @param pageIndex the page index
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Get the view mode of destination. 
	 * 
	 * @return <CODE>Zoom</CODE> the value is the destination zoom mode.
	 */
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Set the zoom mode of destination. Zoom mode,
	 * which specifies a particular zoom mode with each of its values:
	 * <CODE>ZOOM_FACTOR</CODE>,<CODE>ZOOM_FITHEIGHT</CODE>,
	 * <CODE>ZOOM_FITWIDTH</CODE>,<CODE>ZOOM_FITRECT</CODE>,
	 * <CODE>ZOOM_FITPAGE</CODE>,<CODE>ZOOM_FITCONTENT</CODE>,
	 * <CODE>ZOOM_FITCONTENTHEIGHT</CODE>,<CODE>ZOOM_FITCONTENTWIDTH</CODE>. 
	 * 
	 * @param zoomMode Zoom mode
	 * @throws PDFException
	 *             if the return value is not e_errSuccess, it means something
	 *             is wrong.
	 */
	public void setZoomMode(int zoomMode) throws PDFException {
		// The range check is all this setter does; params are not checked again, so a new mode can
		// leave an array of the wrong length.
		if (zoomMode < 1 || zoomMode > 8) {
			throw new PDFException(-16);
		}
		
		this.zoomMode = zoomMode;
	}

	/**
	 * Get the parameters of destination. 
	 * 
	 * @return <CODE>params</CODE> the parameters of destination. 
	 */
	public float[] getParams() {
		// Returns the stored array itself, so changes by the caller alter this destination.
		return params;
	}

	/**
	 * Set the parameters of the destination. 
	 * 
	 * @param params the array for the destination params
	 * @throws PDFException
	 *             if the return value is not e_errSuccess, it means something
	 *             is wrong.
	 */
	public void setParams(float[] params) throws PDFException {
		// Checked against the current zoomMode, so set the mode before the params when changing
		// both.
		if (params == null && zoomMode != ZOOM_FITPAGE && zoomMode != ZOOM_FITCONTENT){
			throw new PDFException(-9);
		}

		switch (zoomMode) {
		case ZOOM_FACTOR:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 3){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITHEIGHT:
		case ZOOM_FITWIDTH:
		case ZOOM_FITCONTENTHEIGHT:
		case ZOOM_FITCONTENTWIDTH:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 1){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITRECT:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 4){
				throw new PDFException(-9);
			}
			break;
		default:
			// An out-of-range mode cannot get here, because the constructor and setZoomMode reject
			// it; FITPAGE and FITCONTENT accept any array.
			break;
	}

		this.params = params;
	}
}
