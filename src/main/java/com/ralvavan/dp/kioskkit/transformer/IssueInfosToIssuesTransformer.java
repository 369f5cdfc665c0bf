/*
 * Turns connection-layer IssueInfo records into Issue models that all belong to one Title.
 * transform fills three lists for the caller to save: the issues, their sources and the SKUs to
 * update. The getters return null until transform has run, and each further call to transform
 * replaces the lists with new ones.
 */
package com.ralvavan.dp.kioskkit.transformer;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.ArrayList;
import java.util.List;

public class IssueInfosToIssuesTransformer {

    private List<Issue> _issuesToSave;
    private List<Source> _sourcesToSave;
    private List<String> _skusToUpdate;
    private List<IssueInfo> _issueInfoList;
    private Title _title;

    public IssueInfosToIssuesTransformer(Title title, List<IssueInfo> issueInfoList) {
        _title = title;
        _issueInfoList = issueInfoList;
    }

    public List<Issue> getIssuesToSave() {
        return _issuesToSave;
    }

    public List<Source> getSourcesToSave() {
        return _sourcesToSave;
    }

    public List<String> getSkusToUpdate() {
        return _skusToUpdate;
    }

    public void transform() {
        _issuesToSave = new ArrayList<Issue>();
        _sourcesToSave = new ArrayList<Source>();
        _skusToUpdate = new ArrayList<String>();

        // With null or empty input the three lists are still created, so the getters return empty
        // lists rather than null.
        if (_issueInfoList == null || _issueInfoList.isEmpty())
            return;

        for (IssueInfo issueInfo : _issueInfoList) {
            Issue issue = Issue.getIssueFromIssueInfo(issueInfo);
            issue.setTitle(_title);
            _issuesToSave.add(issue);
            List<Source> sourcesOfIssue = new ArrayList<Source>();
            // Each SourceInfo becomes a Source linked back to its issue; for example, three infos
            // with 2, 2 and 0 sources give 3 issues and 4 sources.
            for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                sourcesOfIssue.add(new Source(issue, sourceInfo));
            }
            // setSourcesList is not called for an issue that has no source infos.
            if (!sourcesOfIssue.isEmpty()) {
                issue.setSourcesList(sourcesOfIssue);
                _sourcesToSave.addAll(sourcesOfIssue);
            }
            // SKUs that are null or empty are skipped, and duplicates are kept; infos with SKUs
            // "a", "" and "a" add "a" twice.
            if (!TextUtils.isEmpty(issueInfo.getSku())) {
                _skusToUpdate.add(issueInfo.getSku());
            }
        }
    }
}
