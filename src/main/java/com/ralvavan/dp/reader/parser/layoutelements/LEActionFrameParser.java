/*
 * Supplies the description object for an action frame layout element and reads no attributes of
 * its own; getLayoutElementDescription creates the description on its first call, tags it with an
 * id from the document, and returns that same instance on every later call.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;

public class LEActionFrameParser extends LEParser<LEActionFrameDescription>
{
    public LEActionFrameParser(final AVEDocument aveDocument)
    {
        super(aveDocument);
    }
    
    @Override
    public LEActionFrameDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEActionFrameDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }
    
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
}
