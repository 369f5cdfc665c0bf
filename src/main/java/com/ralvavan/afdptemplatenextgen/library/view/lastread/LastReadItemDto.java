/*
 * Pairs an issue with the string timestamp of its last access; LastReadListView keys its list
 * items and blurred background by the id, and LastReadItemView parses the timestamp into a
 * relative label.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class LastReadItemDto {

    private IssueKiosk _issueKiosk;
    private String _lastAccess;

    public LastReadItemDto(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public void setIssueKiosk(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    /**
     * With an issue present, the result is the issue's id alone, which is what LastReadListView
     * stores in _firstCoverId and compares against later.
     */
    public String getId() {
        return (_issueKiosk != null) ? _issueKiosk.getId() : null + getLastAccess();
    }

    public String getLastAccess() {
        return _lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        _lastAccess = lastAccess;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LastReadItemDto that = (LastReadItemDto) o;

        // compare issue and last access values
        return _issueKiosk.equals(that._issueKiosk) && that.getLastAccess().equals(this.getLastAccess());
    }

    @Override
    public int hashCode() {
        // Sums both hashes, counting a null issue or a null timestamp as zero.
        return ((_issueKiosk != null) ? _issueKiosk.hashCode() : 0)
                + ((this.getLastAccess() != null) ? this.getLastAccess().hashCode() : 0);
    }
}
