/*
 * A PDF layout element shown as a background, which adds a preview image path and its pixel size.
 * It also swaps in a background-specific status object.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;

public class LEBackgroundPDFDescription extends LEPDFDescription {
	
	private static final long serialVersionUID = -6159188163914673781L;	
	private String _pdfPreviewPath = null;
	private int _previewHeight;
	private int _previewWidth;
	
	/**
	 * Gives this description an LEBackgroundPDFStatus bound to itself, instead of whatever status
	 * the parent class would create.
	 */
	@Override
	protected void initStatus() {
		_status = new LEBackgroundPDFStatus(this);
	}
	
	public void setPDFPreviewPath(String path){
		this._pdfPreviewPath = path;
	}
	
	public String getPDFPreviewPath(){
		return this._pdfPreviewPath;
	}

	public int getPreviewHeight() {
		return _previewHeight;
	}

	public void setPreviewHeight(int _previewHeight) {
		this._previewHeight = _previewHeight;
	}

	public int getPreviewWidth() {
		return _previewWidth;
	}

	public void setPreviewWidth(int _previewWidth) {
		this._previewWidth = _previewWidth;
	}
}
