package com.ralvavan.dp.reader.services.rendering;

/**
 * Additional, separately declared instance of the PDF renderer service.
 */
public class PdfRendererService2nd extends PdfRendererService {

}
