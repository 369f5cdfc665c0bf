package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Parser of a layout element tag that no other parser knows: it keeps the common attributes, actions
 * and animation in a plain {@link LayoutElementDescription}, which is shown as an empty element.
 */
public class UnknowLEParser extends LEParser<LayoutElementDescription> {

    public UnknowLEParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LayoutElementDescription getLayoutElementDescription() {
        // Made once, on the first call, with the document's next unique id, so every later call
        // gives back the same description and id.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LayoutElementDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        // The unknown tag's children are not parsed as layout elements.
        return false;
    }
}
