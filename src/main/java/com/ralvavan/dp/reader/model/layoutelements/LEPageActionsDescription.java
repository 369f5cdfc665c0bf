package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents page actions, i.e. actions which are not bound to any LayoutElementDescription. <br/>
 * They are bound with the page.
 */
public class LEPageActionsDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private List<AveActionDescription> _pageAppearsActions = new ArrayList<AveActionDescription>();

    public List<AveActionDescription> getPageAppearsActions() {
        return _pageAppearsActions;
    }

    public void setPageAppearsActions(List<AveActionDescription> pageAppearsActions) {
        this._pageAppearsActions = pageAppearsActions;
    }

    /**
     * Appends to the current list. If setPageAppearsActions installed a caller's list, that list
     * is modified here.
     */
    public void addPageAppearsActions(List<AveActionDescription> pageAppearsActions) {
        this._pageAppearsActions.addAll(pageAppearsActions);
    }

}
