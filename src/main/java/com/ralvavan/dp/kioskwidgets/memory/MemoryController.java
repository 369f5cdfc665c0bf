package com.ralvavan.dp.kioskwidgets.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The {@link MemoryController} manage the downloaded issues. It will remove some issues to save space on the file system following your rules.
 * The space dedicated to the download is defined by the variable {@link #setMaxMemory(long)}.
 * To use, call {@link #checkMemoryAfterDownload()} method finishing a download in order to launch the control and removal of the file so to respect the value defined by {@link #setMaxMemory(long)}.
 * <br> You have to call {@link #addMemoryUpdateListener(MemoryUpdateListener)} to redraw the view when issues have been deleted.
 */
public class MemoryController extends KioskController implements ZaveDownloadManager.ZaveDownloadListener {

    private static final String LOG_TAG = "MemoryController";
    protected static MemoryController _instance;
    private static String MAX_MEMORY_KEY = "KioskMemoryMaxLimit";
    protected static IExecutor _executor = new SingleThreadExecutor();
    private static final String MEMORY_CONTROLLER_PREFERENCES = "KioskMemoryPreferences";
    protected MemoryControllerListener _memoryControllerListener;
    private boolean _isCleaning = false;

    private Comparator<Issue> _publicationDateIssueComparator;

    protected String _issueIdentifier;
    protected float _memoryDownlodedIssues;
    protected ZaveDownloadManager _zaveDownloadManager;
    protected Task<Void,Void> _task;
    protected List<Issue> _issuesAfterDownloadArray;
    protected HashMap<String, Float> _issuesSizeDictionary;
    protected List<MemoryUpdateListener> _memoryUpdateListeners;

    /**
     * Retrieve the {@link MemoryController} instance
     * @param context the Context to use; its application context is kept.
     */
    public static MemoryController getInstance(Context context)
    {
        // Not synchronized, so the first call should come from a single thread to get exactly one
        // instance.
        if (_instance == null)
        {
            _instance = new MemoryController(context.getApplicationContext());
        }

        return _instance;
    }

    protected MemoryController(Context context)
    {
        super(context);

        _zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        // onStart adds this listener again; whether that registers it twice depends on
        // ZaveDownloadManager.
        _zaveDownloadManager.addListener(this);
        _issuesAfterDownloadArray = new ArrayList<Issue>();
        _issuesSizeDictionary = new HashMap<String, Float>();
        _memoryUpdateListeners = new ArrayList<MemoryUpdateListener>();

        _publicationDateIssueComparator = new Comparator<Issue>() {
            @Override
            public int compare(Issue lhs, Issue rhs) {
                // Never returns 0, so two issues with equal publication dates are both kept as
                // distinct TreeMap keys instead of one replacing the other; the ordering is oldest
                // first.
                long sub = lhs.getPublicationDate().getTime() - rhs.getPublicationDate().getTime();
                int res;
                if (sub > 0) {
                    res = 1;
                } else {
                    res = -1;
                }
                return res;
            }
        };
    }

    /**
     * Set the MemoryControllerListener of the controller.
     * <br>Note:  Call before perform the {@link #checkMemoryAfterDownload()}
     * @param listener the {@link MemoryControllerListener} to set
     */
    public void setMemoryControllerListener(MemoryControllerListener listener) {
        _memoryControllerListener = listener;
    }

    /**
     * Add a new {@link MemoryUpdateListener} to update some view when a issue is deleted.
     * @param listener
     */
    public void addMemoryUpdateListener(MemoryUpdateListener listener)
    {
        // The contains check keeps each listener from being added twice, so it is notified only
        // once per update.
        if(_memoryUpdateListeners.contains(listener) == false)
            _memoryUpdateListeners.add(listener);
    }

    /**
     * Remove a added {@link MemoryUpdateListener}.
     * @param listener
     */
    public void removeMemoryUpdateListener(MemoryUpdateListener listener)
    {
        if(_memoryUpdateListeners.contains(listener) == true)
            _memoryUpdateListeners.remove(listener);
    }



    public void onStart()
    {
        ZaveDownloadManager.getInstance(_context).addListener(this);
    }

    public void onStop()
    {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    /**
     * Set the maxMemory you want for the file size you want with your app
     * @param maxMemory Maximum space for files, in Octets, dedicated for the app
     */
    public void setMaxMemory(long maxMemory)
    {
        SharedPreferences prefs = _context.getSharedPreferences(MEMORY_CONTROLLER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MAX_MEMORY_KEY, maxMemory);
        editor.commit();
    }

    /**
     * Retrieve the maxMemory you have defined by {@link #setMaxMemory(long)}
     * @return
     */
    public long getMaxMemory()
    {
        SharedPreferences prefs = _context.getSharedPreferences(MEMORY_CONTROLLER_PREFERENCES, Context.MODE_PRIVATE);
        // Returns -1 when no limit has been stored.
        long maxMemory = prefs.getLong(MAX_MEMORY_KEY, -1);
        return maxMemory;
    }

    /**
     * Retrieve the memory taken by all downloaded issues.
     * @return the memory in Bit
     */
    public float getMemoryDownlodedIssues()
    {
        return _memoryDownlodedIssues;
    }


    protected void checkMemoryWithIdentifier(final String identifier)
    {
        // _issueIdentifier is set inside the task, not before it is queued, so each queued check
        // sees its own identifier. The single-thread executor runs these checks one at a time.
        _task = new Task<Void,Void>(null) {
            @Override
            public Void doInBackground() {
                // checkMemoryAfterDownload reads this field to avoid deleting the issue just
                // downloaded.
                synchronized (MemoryController.this) {
                    _issueIdentifier = identifier;
                }
                checkMemoryAfterDownload();
                return null;
            }

            @Override
            public void postExecute(Void result) {
                synchronized (MemoryController.this) {
                    if (_issueIdentifier == identifier) {
                        _issueIdentifier = null;
                    }
                }
            }
        };
        _task.executeOnExecutor(_executor);
    }
    // Default return if no delegate define the case issue
    protected List<Issue> defaultArrayForCleanup()
    {

        // For saved issu sort by lastDate
        List<String> ids = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> issuesIds = new HashSet<String>();
        issuesIds.addAll(ids);
        // Asks for the issues sorted by read date, so the order inside each of the three groups
        // below follows that sort.
        HashMap<String, Boolean> sort = new HashMap<String, Boolean>();
        sort.put("readDate", true);
        List<Issue> allDownloadedIssues = _kkController.getIssuesWithIds(issuesIds, sort);

        // The array saved issu sort
        List<Issue> readingIssues = new ArrayList<Issue>();
        List<Issue> unreadingIssues = new ArrayList<Issue>();
        List<Issue> unreadingNullIssues = new ArrayList<Issue>();

        // Each issue falls into exactly one group, so no issue appears twice in the result.
        if (allDownloadedIssues != null  && allDownloadedIssues.size() >0) {

            for (Issue issue : allDownloadedIssues) {

                if (issue.isRead()) // Reading Issues
                {
                    readingIssues.add(issue);
                }
                else if (issue.isRead() == false && issue.getReadDate() != null) //Unreading issues
                {
                    unreadingIssues.add(issue);
                }
                else if (issue.isRead() == false && null == issue.getReadDate()) // Null issues
                {
                    unreadingNullIssues.add(issue);
                }

            }
        }

        List<Issue> finalIssues = new ArrayList<Issue>();
        finalIssues.addAll(readingIssues);
        finalIssues.addAll(unreadingIssues);
        finalIssues.addAll(unreadingNullIssues);
        return finalIssues;
    }
    /**
     * Checks if the size of the downloaded issues taken on the file system is greater than {@link #setMaxMemory(long)} .
     * If yes,the Controller asks listeners using {@link MemoryControllerListener#askPermissionToRemoveOldIssues()} if the memory controller can removes old issue ?.
     * <ul>
     * <li>YES: the Controller calls listener {@link MemoryControllerListener#askRemoveWithOwnDialog()} to ask for the permission to remove some old issues and remove if necessary </li>
     * <li>NO: if no, the controller removes automatically the old issue. You need to use {@link #addMemoryUpdateListener(MemoryUpdateListener)} <br>to redraw views if the current issue has been deleted.</li>
     * </ul>
     */
    public void checkMemoryAfterDownload()
    {

        // A value of zero or less, including the -1 default when no value was ever stored, turns
        // memory checking off.
        final long memory = getMaxMemory();

        // Check if user not add or define memory
        if(memory > 0)
        {

            final List<Issue> removeIssues = new ArrayList<Issue>();
            final List<Issue> checkValidateRemoveIssues = new ArrayList<Issue>();
            final List<Issue> issuesArray = new ArrayList<Issue>();

            if (_memoryControllerListener != null) {
                // postAndWaitInUI blocks this background thread until the listener answers on the
                // UI thread; issuesArray must be final so the Runnable can fill it.
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        issuesArray.addAll(_memoryControllerListener.eligibleIssuesForCleanup());
                    }
                });
            }


            // An empty or absent listener list falls back to the default ordering: read issues
            // first, then unread issues that have a read date, then unread issues that have never
            // been opened.
            if(issuesArray != null && issuesArray.size() > 0)
            {
               removeIssues.addAll(issuesArray);
            }
            else
            {
                removeIssues.addAll(defaultArrayForCleanup());
            }

            // 1. Check if remove contain downloadedIssues the same issued OR approved by Delegate

            if(removeIssues.size() > 0)
            {

                // This can be null when the check was not started from a download, for example
                // when checkMemoryAfterDownload is called directly; in that case nothing is
                // exempted.
                final Issue downloadedIssue = _kkController.getIssue(_issueIdentifier);
                checkValidateRemoveIssues.addAll(removeIssues);

                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {

                        for (Issue issue : checkValidateRemoveIssues) {

                            // The issue just downloaded is skipped unless it is the only
                            // candidate, so a new download is not removed while older issues can
                            // still be removed instead. If it is the only candidate, it still goes
                            // through canSuppressIssue.
                            if ((downloadedIssue != null && (downloadedIssue == null || downloadedIssue.getId().equalsIgnoreCase(issue.getId())))
                                && checkValidateRemoveIssues.size() != 1) {

                                // Removing from removeIssues while iterating over the copy in
                                // checkValidateRemoveIssues avoids a
                                // ConcurrentModificationException.
                                removeIssues.remove(issue);
                            }
                            else {

                                // Check of could keep in Accord with delegate (canSuppressIssue)
                                if (_memoryControllerListener != null)
                                {
                                    boolean canDelete = _memoryControllerListener.canSuppressIssue(issue);
                                    if (!canDelete)
                                    {
                                        removeIssues.remove(issue);
                                    }
                                }
                            }

                        }

                    }
                });


                // 2. Set the final array to delete issue and save the array setting
                _issuesAfterDownloadArray.clear();
                _issuesAfterDownloadArray.addAll(removeIssues);
                // Cleared here because the exemption was already applied above;
                // removeIssuesAfterCheckMemory clears it again.
                _issueIdentifier = null; // No need of current issue


                // 3. Compute the weight of all issues use to compare to max memory
                List<String> ids = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
                Set<String> issuesIds = new HashSet<String>();
                issuesIds.addAll(ids);
                List<Issue> allIssues = _kkController.getIssuesWithIds(issuesIds);

                if (allIssues != null && allIssues.size() > 0)
                {
                    HashMap<String, Float> dictionnaryWithSize = new HashMap<String,Float>();
                    float totalSize = 0;
                    for (Issue issue : allIssues) {
                        // Sizes of zero or less are left out of both the total and the map.
                        float sizeOfIssue = ZaveDownloadManager.getInstance(_context).getSize(issue.getId());

                        if (sizeOfIssue > 0)
                        {
                            dictionnaryWithSize.put(issue.getId(), sizeOfIssue);
                            totalSize += sizeOfIssue;
                        }

                    }
                    // _issuesAfterDownloadArray and _issuesSizeDictionary are kept here so that
                    // removeIssuesAfterCheckMemory can act on them later, including after the
                    // listener's own dialog has been shown.
                    _issuesSizeDictionary.clear();
                    _issuesSizeDictionary.putAll(dictionnaryWithSize);
                    _memoryDownlodedIssues = totalSize;


                    // 4. Either let the listener show its own dialog or remove issues directly
                    SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                        @Override
                        public void run() {

                            if (_memoryControllerListener != null
                                    && _memoryControllerListener.askPermissionToRemoveOldIssues())
                            {
                                // When the listener handles the dialog, it is shown only if
                                // something is left to delete and the limit has really been
                                // exceeded.
                                if (_issuesAfterDownloadArray.size() > 0
                                        && _memoryDownlodedIssues > memory)
                                {
                                        // The listener handles the removal with its own dialog
                                        _memoryControllerListener.askRemoveWithOwnDialog();
                                }

                            }
                            else
                            {

                                // No permission asked: remove issues until the limit is satisfied
                                removeIssuesAfterCheckMemory();
                            }
                        }
                    });

                }
            }

        }
        else
        {
            _issueIdentifier = null;
        }
    }

    public void checkDownloadIssueSize() {
        List<String> ids = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> issuesIds = new HashSet<String>();
        issuesIds.addAll(ids);
        List<Issue> allIssues = _kkController.getIssuesWithIds(issuesIds);

        if (allIssues != null && allIssues.size() > 0)
        {
            HashMap<String, Float> dictionnaryWithSize = new HashMap<String,Float>();
            float totalSize = 0;
            for (Issue issue : allIssues) {
                float sizeOfIssue = ZaveDownloadManager.getInstance(_context).getSize(issue.getId());

                if (sizeOfIssue > 0)
                {
                    dictionnaryWithSize.put(issue.getId(), sizeOfIssue);
                    totalSize += sizeOfIssue;
                }

            }
            _memoryDownlodedIssues = totalSize;

        }
        else{
            _memoryDownlodedIssues = 0;
        }

    }

    /**
     * Deletes the candidates stored by checkMemoryAfterDownload, in their stored order, until the
     * total is at or under the limit. The stored state is always cleared afterwards, so a second
     * call does nothing until another check has run.
     */
    public void removeIssuesAfterCheckMemory()
    {
        final long memory = getMaxMemory();
        List<Issue> deletesIssues = new ArrayList<Issue>();
        for (int countIssues = 0; countIssues<_issuesAfterDownloadArray.size(); countIssues++) {

            // Deletion stops at the first point where the running total is at or under the limit,
            // so the order of _issuesAfterDownloadArray decides which issues go first. For
            // example, with a limit of 100, a total of 130 and sizes 20, 15 and 40 in that order,
            // the first two are removed (130 to 110 to 95) and the third is kept.
            if(_memoryDownlodedIssues > memory)
            {
                final Issue issue = _issuesAfterDownloadArray.get(countIssues);

                //Remove data issue
                removeDataForIssue(issue);

                // The size map only holds issues whose reported size was above zero, so an issue
                // missing from it has no size to subtract; a listener-supplied issue that is not
                // among the downloaded zaves has no entry.
                Float issueSize = _issuesSizeDictionary.get(issue.getId());
                if (issueSize != null)
                    _memoryDownlodedIssues  -= issueSize;
                deletesIssues.add(issue);
            }
            else
            {
                break;
            }

        }

        performOnIssuesDeleted(deletesIssues);

        // Update listeners are notified even when nothing was deleted.
        performUpdateIssueAfterCheckMemory();

        //Clear The Array setting using in action
        _issueIdentifier = null;
        _issuesSizeDictionary.clear();
        _issuesAfterDownloadArray.clear();
    }

    protected void removeDataForIssue(final Issue issue)
    {
        // Removed Files
        Thread deletedIssueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context.getApplicationContext(), issue.getId()));
            }
        });
        deletedIssueThread.setPriority(Thread.NORM_PRIORITY - 1);
        deletedIssueThread.start();

    }

    protected  void performUpdateIssueAfterCheckMemory()
    {
        for (MemoryUpdateListener listener : _memoryUpdateListeners)
        {
            listener.onMemoryUpdateIssue();
        }
    }


    ///////////////////////////////////////////////////////////////

    public TreeMap<Issue, Long> getDownloadedIssuesAndSizes(String sourcePath, Comparator<Issue> comparator) {
        if (comparator == null) {

            // Comparator that returns 0 for all issues
            comparator = new Comparator<Issue>() {
                @Override
                public int compare(Issue lhs, Issue rhs) {
                    // With a comparator that always returns 0, the TreeMap treats every issue as
                    // the same key, so it ends up with a single entry: the first issue inserted,
                    // holding the last size.
                    return 0;
                }
            };
        }
        // Issue order in the map, and so which issues the callers delete, depends entirely on this
        // comparator.
        TreeMap<Issue, Long> sizesSorted = new TreeMap<Issue, Long>(comparator);


        Set<String> issues = new HashSet<String>(ZaveDownloadManager.getInstance(_context).getDownloadedZaves(sourcePath));

        List<Issue> issuesList = _kkController.getIssuesWithIds(issues);

        for (Issue issue : issuesList) {
            File destPath = new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(issue.getId()));
            sizesSorted.put(issue, FileUtils.dirSize(destPath));
        }

        Log.v(LOG_TAG, "--- issues --------------------------");
        Set<Map.Entry<Issue, Long>> entries = sizesSorted.entrySet();
        for (Map.Entry<Issue, Long> entry : entries) {
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).format(entry.getKey().getPublicationDate());
            Log.v(LOG_TAG, "  * " + entry.getKey().getId() + " " + date + " : " + " " + String.valueOf(entry.getValue()) + " bit");
        }
        Log.v(LOG_TAG, "");

        return sizesSorted;
    }

    /**
     * Execute the clean with old issues order.
     * @param sourcePath
     */
    public void cleanIssues(String sourcePath) {
        cleanIssues(sourcePath, _publicationDateIssueComparator);
    }

    /**
     * Execute the clean thanks to the comparator set.
     * @param sourcePath
     * @param keepFirstsIssuesComparator
     */
    public void cleanIssues(String sourcePath, Comparator<Issue> keepFirstsIssuesComparator) {
        // _isCleaning is set and cleared without synchronization, so it only prevents overlapping
        // runs when both cleanIssues methods are called from the same thread, such as the UI
        // thread. A call made while a run is in progress is dropped, not queued.
        if (!_isCleaning) {
            _isCleaning = true;

            new AsyncTask<Void, Void, Void>() {
                private List<Issue> _deletedIssues;

                @Override
                protected Void doInBackground(Void... params) {
                    // delete the issues once the cumulated size exceeds the limit
                    long maxMemory = getMaxMemory();

                    _deletedIssues = new ArrayList<Issue>();

                    if (maxMemory > 0) {
                        TreeMap<Issue, Long> issuesTreeMap = getDownloadedIssuesAndSizes(sourcePath, keepFirstsIssuesComparator);

                        long cumulatedSize = 0;
                        Set<Map.Entry<Issue, Long>> entries = issuesTreeMap.entrySet();
                        for (Map.Entry<Issue, Long> entry : entries) {
                            cumulatedSize += entry.getValue();
                            // The size accumulates in comparator order, so the first issues that
                            // fit under maxMemory are kept and every issue after the limit is
                            // crossed is deleted, even a small one that alone would still fit.
                            // With a limit of 100 and sizes 60, 50 and 10, the second and third
                            // are deleted.
                            if (cumulatedSize > maxMemory) {
                                FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context, entry.getKey().getId()));
                                _deletedIssues.add(entry.getKey());
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // This runs on the UI thread after doInBackground, so listeners receive the
                    // deleted list on the UI thread.
                    _isCleaning = false;
                    performOnIssuesDeleted(_deletedIssues);
                }
            }.execute();
        }
    }

    /**
     * Execute the clean with a IssueFilter.
     * @param sourcePath
     * @param issueFilter
     */
    public void cleanIssues(String sourcePath, IssueFilter issueFilter) {
        if (!_isCleaning) {
            _isCleaning = true;

            new AsyncTask<Void, Void, Void>() {
                private List<Issue> _deletedIssues;

                @Override
                protected Void doInBackground(Void... params) {
                    _deletedIssues = new ArrayList<Issue>();

                    if (issueFilter != null) {
                        TreeMap<Issue, Long> issuesTreeMap = getDownloadedIssuesAndSizes(sourcePath, _publicationDateIssueComparator);


                        Log.v(LOG_TAG, "--- deleting ------------------------");

                        Set<Map.Entry<Issue, Long>> entries = issuesTreeMap.entrySet();
                        for (Map.Entry<Issue, Long> entry : entries) {

                            if (issueFilter.accept(entry.getKey()))
                            {
                                // This branch deletes from the zave final destination path,
                                // whereas the size-based clean deletes from buildIssueFilePath,
                                // and only issues whose directory was actually deleted are
                                // reported.
                                if (FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(entry.getKey().getId())))
                                {
                                    _deletedIssues.add(entry.getKey());
                                    Log.v(LOG_TAG, "issue deleted : " + entry.getKey().getId());
                                }
                                else
                                {
                                    Log.w(LOG_TAG, "error when deleting issue : " + entry.getKey().getId());
                                }
                            }
                            else
                            {
                                Log.v(LOG_TAG, "issue ignored : " + entry.getKey().getId());
                            }
                        }
                        Log.v(LOG_TAG, "-------------------------------------");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    _isCleaning = false;
                    performOnIssuesDeleted(_deletedIssues);
                }
            }.execute();
        }
    }

    private void performOnIssuesDeleted(List<Issue> issuesDeleted)
    {
        if (_memoryControllerListener != null)
        {
            _memoryControllerListener.onIssuesDeleted(issuesDeleted);
        }
    }

    public interface IssueFilter
    {
        boolean accept(Issue issue);
    }

    ///////////////////////////////////////////////////////////////

    @Override
    public void onFirstPartCompleted(String issueID, boolean hasMultiplePart) {

    }

    @Override
    public void onProgressChanged(String issueId, int globalProgress, int firstPartProgress) {

    }

    @Override
    public void onCanceled(String isssueId) {

    }

    @Override
    public void onCompleted(final String issueID) {

        new AsyncTask<Void,Void,Void>(){
            Issue _issue;

            @Override
            protected Void doInBackground(Void... params) {
                // The issue lookup runs off the UI thread; the memory check is scheduled only if
                // the issue is known.
                _issue = _kkController.getIssue(issueID);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (_issue != null)
                {
                    checkMemoryWithIdentifier(issueID);
                }
            }
        }.execute(null,null,null);

    }

    @Override
    public void onExceptionOccurred(String issueID, Exception ex) {

    }

}
