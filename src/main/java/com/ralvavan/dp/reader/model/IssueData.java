/*
 * Serializable holder for four strings that identify an issue and its title, by id and by name.
 * Each getter returns exactly what the matching setter stored, with no validation or defaults.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Information of Issue data
 */
public class IssueData implements Serializable {

    private String _issueId;
    private String _titleID;
    private String _issueName;
    private String _titleName;

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    public String getTitleID() {
        return _titleID;
    }

    public void setTitleID(String titleID) {
        this._titleID = titleID;
    }

    public String getIssueName() {
        return _issueName;
    }

    public void setIssueName(String issueName) {
        this._issueName = issueName;
    }

    public String getTitleName() {
        return _titleName;
    }

    public void setTitleName(String titleName) {
        this._titleName = titleName;
    }

    /**
     * Only the issue id is printed; the title id and both names are left out.
     */
    @Override
    public String toString() {
        return "IssueData{" +
                "_issueId='" + _issueId + "'" +
                '}';
    }
}
