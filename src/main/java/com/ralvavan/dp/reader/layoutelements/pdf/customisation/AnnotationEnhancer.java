/*
 * Contract for adding highlight, underline or cross-out decoration to a text annotation. Each
 * method takes the current annotation, a text helper and draw options, and returns the resulting
 * annotation; getDefaultOptions supplies options a caller can pass in.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

public interface AnnotationEnhancer {

    PDFTextAnnotation hilghlight(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options);

    PDFTextAnnotation underline(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options);

    PDFTextAnnotation crossOut(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options);

    AnnotationDrawOptions getDefaultOptions();
}
