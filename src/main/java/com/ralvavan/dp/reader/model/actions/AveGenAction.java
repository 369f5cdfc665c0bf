/*
 * Generic custom action identified by a free-form name and an optional XML body. It is built
 * either from a name alone or as a copy of another generic action.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * This class is the generic representation of customAction.
 */

public class AveGenAction extends AveActionDescription implements Serializable {

    private static final long serialVersionUID = 609120917445598102L;

    private String _actionName;
    private String _actionXml;

    public AveGenAction(String actionName) {
        super(ACTION_TYPE_GENERIC);
        this._actionName = actionName;
    }

    public AveGenAction(AveGenAction aveGenAction) {
        // Copies the name and XML from the source after the superclass copy. Both are immutable
        // strings, so sharing the references keeps the copy unaffected by later setter calls on
        // the source.
        super(aveGenAction);
        _actionName = aveGenAction._actionName;
        _actionXml = aveGenAction._actionXml;

    }

    @Override
    public String toString() {
        return "(AveGenAction contentID: " + getContentID() + ", name: " + _actionName + ", xml: " + _actionXml + ")";
    }

    public String getActionXml() {
        return _actionXml;
    }

    public void setActionXml(String actionXml) {
        this._actionXml = actionXml;
    }

    @Override
    public String getActionName() {
        return _actionName;
    }

    public void setActionName(String actionName) {
        this._actionName = actionName;
    }

}
