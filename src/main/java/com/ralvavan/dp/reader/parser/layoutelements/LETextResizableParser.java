/*
 * Parses a textResizable element by reusing the web-view element parsing with a different tag name
 * and a different description type.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

public class LETextResizableParser extends LEWebViewParser {
    /**
     * Default constructor.
     * 
     * @param aveDocument the parsed document.
     */
    public LETextResizableParser(AVEDocument aveDocument) {
        super(aveDocument);
        // The tag name set here is the one the inherited web-view parsing handles.
        _tagName = "textResizable";
    }

    /**
     * Returns the layout element description, creating it if needed.
     * 
     * @see com.ralvavan.dp.reader.parser.layoutelements.LEParser#getLayoutElementDescription()
     * @return LEWebViewDescription
     */
    @Override
    public LEWebViewDescription getLayoutElementDescription() {

        if (_layoutElementDescription == null) {
            // The instance is a resizable-text description, returned through the web-view
            // description type so the inherited parsing can fill it.
            _layoutElementDescription = new LETextResizableDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

}
