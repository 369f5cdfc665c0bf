package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Callback used to notify that an annotation has been deleted.
 */
public interface OnAnnotationsRefreshedRequest {
	/**
	 * The annotation has been deleted
	 * 
	 */
	void OnAnnotationsDeleted(IAnnotation annotations);
}
