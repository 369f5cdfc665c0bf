package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.IssueData;

/**
 * The options the reader was opened with that outlive a single view: the issue data
 * ("ExtraIssueData") the reader events carry. Set by {@link ReaderActivity} when it opens a
 * document.
 */
public class ReaderExtraOptions {

    private static ReaderExtraOptions _instance;

    private IssueData _issueData;

    /**
     * Created on the first call and kept from then on; synchronized so that concurrent first calls
     * get one instance, and so share one issue data.
     */
    public static synchronized ReaderExtraOptions getInstance() {
        if (_instance == null) {
            _instance = new ReaderExtraOptions();
        }
        return _instance;
    }

    /**
     * @return the data of the issue read, or null when the reader was opened without it
     */
    public IssueData getIssueData() {
        return _issueData;
    }

    public void setIssueData(IssueData issueData) {
        _issueData = issueData;
    }
}
