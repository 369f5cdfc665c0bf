/*
 * Measures and ranks the zave files kept under one cache directory, so that callers can see how
 * much space issues and sources take and pick files to remove. The static helpers take the cache
 * path as an argument, and the instance methods do the same work against the path given to the
 * constructor. ZaveMemoryService builds the file listings, and each entry is wrapped as an
 * IssueFileDescription that reads its issue and source ids from the file name. Every query method
 * builds a fresh listing on each call, so the results follow the directory's current contents.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.utils.AQFileMemoryService;
import com.ralvavan.utils.zave.ZaveMemoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZaveMemoryManager {

    /**
     * Description of one zave file that also exposes the issue id and source id parsed from its
     * file name.
     */
    public static class IssueFileDescription extends ZaveMemoryService.ZaveFileDescription {

        protected String _issueId;
        protected String _sourceId;

        public IssueFileDescription(File file) {
            super(file);
        }

        public IssueFileDescription(ZaveMemoryService.ZaveFileDescription zaveFileDescription) {
            super(zaveFileDescription);
        }

        /**
         * Parses the source id from the file name on first use and keeps it; if parsing gives an
         * empty value, the next call parses again.
         */
        public String getSourceId() {
            if (TextUtils.isEmpty(_sourceId)) {
                _sourceId = IssueKioskUtils.getSourceIdFromZaveId(getFileName());
            }
            return _sourceId;
        }

        /**
         * Parses and keeps the issue id in the same way as the source id, re-parsing while the
         * stored value is empty.
         */
        public String getIssueId() {
            if (TextUtils.isEmpty(_issueId)) {
                _issueId = IssueKioskUtils.getIssueIdFromZaveId(getFileName());
            }
            return _issueId;
        }
    }

    protected File _cachePath;

    public ZaveMemoryManager(String cachePath) {
        this(new File(cachePath));
    }

    public ZaveMemoryManager(File cachePath) {
        _cachePath = cachePath;
    }

    /**
     * Adds up the stored size of each of the issue's sources and returns 0 for a null issue.
     */
    public static long getIssueSize(String cachePath, @Nullable Issue issue) {
        long result = 0;

        if (issue != null) {
            for (Source currentSource : issue.getSources()) {
                result += getIssueAndSourceSize(cachePath, issue, currentSource);
            }
        }

        return result;
    }

    public static long getIssueAndSourceSize(String cachePath, @Nullable Issue issue, @Nullable Source source) {
        return getIssueAndSourceSize(new File(cachePath), issue, source);
    }

    public static long getIssueAndSourceSize(File cachePath, @Nullable Issue issue, @Nullable Source source) {
        // Builds a description for the zave id of this issue and source and returns its file size.
        return ZaveMemoryService.buildZaveDescription(cachePath, getZaveId(issue, source)).getFileSize();
    }

    @NonNull
    public static String getZaveId(@Nullable Issue issue, @Nullable Source source) {
        // The id is built by IssueKioskUtils from the issue and the source's id, and only when
        // both arguments are present.
        return issue != null && source != null ? IssueKioskUtils.getZaveId(issue, source.getId()) : null;
    }

    public static List<IssueFileDescription> getIssueFileDescriptionList(String cachePath) {
        return getIssueFileDescriptionList(new File(cachePath));
    }

    public static List<IssueFileDescription> getIssueFileDescriptionList(File cachePath) {
        // The transformer wraps each base description so that callers get the issue and source id
        // accessors.
        List<IssueFileDescription> issueFileDesc = ZaveMemoryService.buildZaveDescriptionList(cachePath, new ZaveMemoryService.ZaveDescTransformerInterface<IssueFileDescription>() {
            @Override
            public IssueFileDescription transformZaveDataDescription(ZaveMemoryService.ZaveFileDescription zaveDataDescription) {
                return new IssueFileDescription(zaveDataDescription);
            }
        });

        return issueFileDesc;
    }

    /**
     * Builds the description against this manager's own cache path.
     */
    public IssueFileDescription getIssueAndSourceDescription(@Nullable Issue issue, @Nullable Source source) {
        return new IssueFileDescription(ZaveMemoryService.buildZaveDescription(_cachePath, getZaveId(issue, source)));
    }

    public long getIssueAndSourceSize(@Nullable Issue issue, @Nullable Source source) {
        return getIssueAndSourceSize(_cachePath, issue, source);
    }

    public long getIssueSize(@Nullable Issue issue) {
        long result = 0;

        if (issue != null) {
            for (Source currentSource : issue.getSources()) {
                result += getIssueAndSourceSize(_cachePath, issue, currentSource);
            }
        }

        return result;
    }

    public List<IssueFileDescription> getIssueFileDescriptionList() {
        return getIssueFileDescriptionList(_cachePath);
    }

    /**
     * Returns null when the listing is null or empty.
     */
    @Nullable
    public IssueFileDescription getLargestSource() {

        IssueFileDescription result = null;

        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();
        if (issueFileDesc != null && !issueFileDesc.isEmpty()) {
            // Sort by descending size so the largest comes first
            Collections.sort(issueFileDesc, new Comparator<IssueFileDescription>() {
                @Override
                public int compare(IssueFileDescription lhs, IssueFileDescription rhs) {

                    long lhsSize = lhs.getFileSize();
                    long rhsSize = rhs.getFileSize();

                    // Larger sizes sort first, so index 0 holds the biggest file; equal sizes
                    // compare as 0.
                    return (lhsSize > rhsSize) ? -1 : ((lhsSize < rhsSize) ? 1 : 0);
                }
            });

            result = issueFileDesc.get(0);
        }

        return result;
    }

    /**
     * Totals file sizes per issue id while walking the listing and keeps the first issue whose
     * running total beats the best so far. For example, A(3), B(4), A(2) picks A at 3, then B at
     * 4, then A again at 5. The result is null when there are no files or every size is 0, because
     * the check is strictly greater.
     */
    public String getLargestIssue() {
        long resultSize = 0;
        String largestIssue = null;

        Map<String, Long> issueSizes = new HashMap<>();
        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();

        for (IssueFileDescription zaveData : issueFileDesc) {

            long newIssueSize = zaveData.getFileSize();

            if (issueSizes.containsKey(zaveData.getIssueId())) {
                newIssueSize += issueSizes.get(zaveData.getIssueId());
            }

            if (newIssueSize > resultSize) {
                largestIssue = zaveData.getIssueId();
                resultSize = newIssueSize;
            }

            issueSizes.put(zaveData.getIssueId(), newIssueSize);
        }

        return largestIssue;
    }

    /**
     * Keeps only files strictly bigger than the given byte count, in listing order.
     */
    public List<IssueFileDescription> getZaveLargerThan(long bytesLength) {
        List<IssueFileDescription> result = new ArrayList<>();

        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();

        for (IssueFileDescription currentFile : issueFileDesc) {

            if (currentFile.getFileSize() > bytesLength) {
                result.add(currentFile);
            }
        }

        return result;
    }

    public List<IssueFileDescription> getZaveOlderThan(Date date) {

        List<IssueFileDescription> result = new ArrayList<>();

        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();
        for (IssueFileDescription currentFile : issueFileDesc) {

            // A file downloaded at exactly the given time is not included.
            if (currentFile.getDownloadedDate().getTime() < date.getTime()) {
                result.add(currentFile);
            }
        }

        return result;
    }

    /**
     * Sorts by the descriptions' natural ordering and returns the first entry, or null when there
     * are no files.
     */
    public IssueFileDescription getBestSourceToDelete() {
        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();

        IssueFileDescription result = null;

        if (!issueFileDesc.isEmpty()) {
            Collections.sort(issueFileDesc);
            result = issueFileDesc.get(0);
        }

        return result;
    }

    /**
     * Same as the no-argument form, but the caller's comparator decides which entry comes first.
     */
    public IssueFileDescription getBestSourceToDelete(Comparator<? super IssueFileDescription> comparator) {
        List<IssueFileDescription> issueFileDesc = getIssueFileDescriptionList();

        IssueFileDescription result = null;

        if (!issueFileDesc.isEmpty()) {
            Collections.sort(issueFileDesc, comparator);
            result = issueFileDesc.get(0);
        }

        return result;
    }

    /**
     * Asks AQFileMemoryService for the size of the whole cache path rather than adding up the
     * described files.
     */
    public long getDownloadedZaveSize() {
        return AQFileMemoryService.getFileSize(_cachePath);
    }
}
