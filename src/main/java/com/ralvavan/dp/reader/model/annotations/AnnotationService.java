/*
 * Empty service class with only a no-argument constructor.
 */
package com.ralvavan.dp.reader.model.annotations;

public class AnnotationService {


	public AnnotationService() {
	}
}
