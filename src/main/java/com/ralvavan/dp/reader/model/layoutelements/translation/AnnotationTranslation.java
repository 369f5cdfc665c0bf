package com.ralvavan.dp.reader.model.layoutelements.translation;

/**
 * The translated text (HTML) of a comics annotation, keyed by the annotation's id.
 */
public class AnnotationTranslation {

	private final String _annotationId;
	private final String _translation;

	public AnnotationTranslation(String annotationId, String translation) {
		_annotationId = annotationId;
		_translation = translation;
	}

	/**
	 * The HTML as it was given to the constructor.
	 */
	public String getTranslation() {
		return _translation;
	}
}
