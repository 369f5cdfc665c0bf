/*
 * Holds one text element's content in three separately stored forms (raw, styled HTML and plain
 * text) plus an optional text style. Nothing here converts between the forms, so each one must be
 * set on its own.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

public class LETextDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private String _brutContent;
    private TextStyle _textStyle;
    private String _htmlContentWithStyle;
    private String _contentText;

    public LETextDescription() {
        // The background colour is assigned after super() so that it overrides whatever the parent
        // set. A value of 0 as a packed ARGB int has zero alpha.
        super();

        // transparent background
        _backgroundColor = 0;
    }

    /**
     * Sets the brut content.
     * 
     * @param html The brut content.
     */
    public void setBrutContent(String html) {
        _brutContent = html;
    }

    /**
     * Gets the brut content.
     * 
     * @return The brut content.
     */
    public String getBrutContent() {
        return _brutContent;
    }

    public void setHTMLContentWithStyle(String html) {
        _htmlContentWithStyle = html;
    }

    public String getHTMLContentWithStyle() {
        return _htmlContentWithStyle;
    }

    public String getContentText() {
        return _contentText;
    }

    public void setContentText(String contentText) {
        this._contentText = contentText;
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    public void setTextStyle(TextStyle newTextStyle) {
        this._textStyle = newTextStyle;
    }

}
