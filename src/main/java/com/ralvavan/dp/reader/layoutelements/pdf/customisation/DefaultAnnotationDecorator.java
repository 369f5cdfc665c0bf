/*
 * Supplies the colour constants and a default way to decorate a text annotation. Each decoration
 * method wraps the annotation it receives in a new decorator built from the options passed in. The
 * underline, cross-out and highlight options stored here are not used by those methods and are
 * only exposed through getters and setters. The highlight options start as the same object as the
 * default options, so a change to either one's paint shows through the other until a setter
 * replaces one of the references.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

/**
 * Each decoration wraps the given annotation in a Zaltero decorator, unless that decorator type is
 * already somewhere in the chain.
 */
public class DefaultAnnotationDecorator
        implements AnnotationEnhancer {

    /**
     * Translucent fill colours at alpha 140 of 255, about 55% opaque, so the text underneath still
     * shows through.
     */
    public static final int BLUE = Color.argb(140, 115, 205, 255);

    public static final int GREEN = Color.argb(140, 195, 255, 75);

    public static final int PINK = Color.argb(140, 255, 160, 230);

    public static final int GREY = Color.argb(140, 119, 136, 153);

    public static final int BLACK = Color.argb(255, 0, 0, 0);

    /**
     * Yellow uses alpha 128, just over half opaque, which is slightly more see-through than the
     * other highlight colours.
     */
    public static final int YELLOW = Color.argb(128, 255, 255, 101);

    /**
     * Colour used for CustomisationColor values that have no mapping of their own, such as DEFAULT
     * and NONE.
     */
    public static final int DEFAULT = DefaultAnnotationDecorator.BLUE;



    /**
     * This initialiser runs before the constructor body, so the constructor can share this object
     * as the highlight options.
     */
    private AnnotationDrawOptions _defaultOptions = createDefault();

    private AnnotationDrawOptions _underlineOptions, _crossOutOptions, _highlightOptions;

    /**
     * Underline and cross-out both get a solid red stroke 2 pixels wide, but only the underline
     * options also get a margin of 2.
     */
    public DefaultAnnotationDecorator() {
        Paint up = new Paint();
        up.setColor(Color.argb(255, 255, 0, 0));
        up.setStyle(Paint.Style.STROKE);
        up.setStrokeWidth(2.0f);
        _underlineOptions = new AnnotationDrawOptions(up);
        _underlineOptions.setMargin(2);

        Paint cp = new Paint();
        cp.setColor(Color.argb(255, 255, 0, 0));
        cp.setStyle(Paint.Style.STROKE);
        cp.setStrokeWidth(2.0f);
        _crossOutOptions = new AnnotationDrawOptions(cp);

        // This is the same object, not a copy, so recolouring its paint also recolours the stored
        // default options.
        _highlightOptions = _defaultOptions;
    }

    @Override
    public PDFTextAnnotation hilghlight(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options) {
        PDFTextAnnotation highlight;
        // When nothing is added, the very same instance comes back, so a caller can compare by
        // identity to see whether anything changed.
        if (!current.has(ZalteroTextHighlight.class)) {
            highlight = new ZalteroTextHighlight(current, textHelper, options);
            return highlight;
        }
        return current;
    }

    @Override
    public PDFTextAnnotation underline(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options) {

        PDFTextAnnotation underline;
        if (!current.has(ZalteroTextUnderline.class)) {
            underline = new ZalteroTextUnderline(current, textHelper, options);
            return underline;
        }
        return current;
    }

    @Override
    public PDFTextAnnotation crossOut(PDFTextAnnotation current, PDFTextHelper textHelper, AnnotationDrawOptions options) {
        PDFTextAnnotation crossOut;
        if (!current.has(ZalteroTextCrossOut.class)) {
            crossOut = new ZalteroTextCrossOut(current, textHelper, options);
            return crossOut;
        }
        return current;
    }

    /**
     * Builds a new blue fill options object on each call, separate from the stored default
     * options, so a caller can change it without affecting anything else.
     */
    @Override
    public AnnotationDrawOptions getDefaultOptions() {
        return createDefault();
    }


    /**
     * FILL style paints solid areas, unlike the stroked paints used for underline and cross-out.
     */
    private AnnotationDrawOptions createDefault(){
        Paint d = new Paint();
        d.setColor(BLUE);
        d.setStyle(Paint.Style.FILL);
        return new AnnotationDrawOptions(d);
    }

    public AnnotationDrawOptions getHighlightOptions() {
        return _highlightOptions;
    }

    /**
     * Replacing this reference ends the sharing with the default options that the constructor set
     * up.
     */
    public void set_highlightOptions(AnnotationDrawOptions _highlightOptions) {
        this._highlightOptions = _highlightOptions;
    }

    public AnnotationDrawOptions getCrossOutOptions() {
        return _crossOutOptions;
    }

    public void set_crossOutOptions(AnnotationDrawOptions _crossOutOptions) {
        this._crossOutOptions = _crossOutOptions;
    }

    /**
     * Returns the stored instance, unlike getDefaultOptions, which builds a new one each time.
     */
    public AnnotationDrawOptions get_defaultOptions() {
        return _defaultOptions;
    }

    public void set_defaultOptions(AnnotationDrawOptions _defaultOptions) {
        this._defaultOptions = _defaultOptions;
    }

    public AnnotationDrawOptions getUnderlineOptions() {
        return _underlineOptions;
    }

    public void set_underlineOptions(AnnotationDrawOptions _underlineOptions) {
        this._underlineOptions = _underlineOptions;
    }
}
