/*
 * Cell view data that carries an IssueKiosk model and takes its id from that issue. It adds no
 * equals or hashCode of its own, so the wrapped issue is never compared.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class IssueCellViewDTO extends StoreKitCellViewDTO
{
    protected IssueKiosk _issueKiosk;

    public IssueCellViewDTO(String id)
    {
        super(id);
    }

    /**
     * A null issue throws NullPointerException at getId before the super constructor runs.
     */
    public IssueCellViewDTO(IssueKiosk issueKiosk)
    {
        super(issueKiosk.getId());
        _issueKiosk = issueKiosk;
        _id = issueKiosk.getId();
    }

    public IssueKiosk getIssueKiosk()
    {
        return _issueKiosk;
    }

    public void setIssueKiosk(IssueKiosk issueKiosk)
    {
        _issueKiosk = issueKiosk;
    }
}
