/*
 * Builds a page actions description, created once with an id from the document. It also overrides
 * how the LEParser base stores a parsed action, so each action goes into the page-appears actions
 * instead of the base's own handling.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

import java.util.Collections;

/**
 * Parses the actions of a page: every action of a pageActions element runs when the page appears,
 * none on a tap.
 */
public class LEPageActionsParser extends LEParser<LEPageActionsDescription> {

    public LEPageActionsParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEPageActionsDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEPageActionsDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    protected void addActionToLayoutElement(AveActionDescription action) {
        // Each action is wrapped in a one-element list and added as it is parsed, so the
        // page-appears actions keep the order of the document.
        _layoutElementDescription.addPageAppearsActions(Collections.singletonList(action));
    }
}
