package com.ralvavan.afdptemplatemodule.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.tasks.TaskInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Controller retrieving and caching the issues of every title and of the user library.
 *
 */
@Deprecated
public class AllIssuesController extends IssueController {
    /**
     * Cached Title Id name in the library
     */
    private final static String LIBRARY_CACHE_ID = "LIBRARY_CACHE_ID";
    /**
     * Cache key used when no title is selected
     */
    private final static String ALL_ISSUE_CACHE_ID = "ALL_ISSUE_CACHE_ID";
    /**
     * Minimum interval between two issue requests for the same key, compared against
     * SystemClock.uptimeMillis(): 15 * 60 * 1000 = 900000 ms.
     */
    private static final long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;   //15 minutes

    /**
     * When null, the controller works on every title and caches its result under
     * ALL_ISSUE_CACHE_ID.
     */
    private Title _currentTitle;
    private TaskInfoPushFactory _taskInfoPushFactory;

    /**
     * Handles the result of one title request. Success and NoIssuesError both rebuild the cache
     * for that title; any other error resets its timestamp to 0 so that the next needUpdate call
     * asks again.
     */
    KioskKitIssuesListener _kioskKitIssuesListener = new KioskKitIssuesListener() {
        @Override
        public void onIssuesUpdated(Title title, final List<Issue> issues, final ConnectionError error) {
            // Captured before the background task starts so that onPostExecute logs and stamps the
            // same title.
            final String titleId = title.getId();
            if (ConnectionError.isSuccess(error) || error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError) {
                new AsyncTask<Void, Void, Boolean>() {
                    List<IssueKiosk> _titleIssues;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if (ConnectionError.isSuccess(error) || error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError) {
                            List<IssueKiosk> issuesFromDB = new ArrayList<>();
                            // Reuses an IssueKiosk already in _issuesList when the id matches, so
                            // observers attached to it keep receiving updates; unlike
                            // updateIssuesKioskFromDB, the existing instance is not refreshed from
                            // the new Issue.
                            for(Issue issue : issues) {
                                IssueKiosk issueKiosk = getIssueKioskFromCache(issue.getId());
                                if (issueKiosk == null) {
                                    issueKiosk = new IssueKiosk(issue);
                                    issuesFromDB.add(issueKiosk);
                                } else {
                                    issuesFromDB.add(issueKiosk);
                                }
                                bindIssue(issueKiosk);
                            }
                            if (issuesFromDB != null) {
                                // Handed to onPostExecute, which replaces the whole list for this
                                // title and rebuilds the merged _issuesList on the main thread.
                                _titleIssues = issuesFromDB;
                            }

                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (_titleIssues != null) {
                            _issuePerTitle.put(titleId, _titleIssues);
                            syncAllIssueList();
                        }
                        Log.d("IssueController", "update ended (" + titleId + ") " + (issues == null ? "null" : issues.size()));
                        // The request time is stamped again only once the cache has been filled,
                        // so the 15 minute window starts after the update completes.
                        _lastRequests.put(titleId, SystemClock.uptimeMillis());
                        performIssuesUpdated();
                    }
                }.execute();
            } else {
                // A 0 timestamp keeps the key present, so the completion check passes, while
                // needUpdate still sees it as expired.
                _lastRequests.put(titleId, 0l);
                performIssuesErrorOccurred(error);
            }

            // Runs straight away, before the background task finishes; completion here means a
            // request was stamped for this title, not that its cache is ready.
            checkUpdateFinished(titleId);
        }
    };

    /**
     * Time of the last issue request, per title id
     */
    private HashMap<String, Long> _lastRequests = new HashMap<String, Long>();
    /**
     * Cache of the issue per title.
     */
    private Map<String, List<IssueKiosk>> _issuePerTitle = new HashMap<String, List<IssueKiosk>>();
    /**
     * Cached titles
     */
    private List<Title> _titles = new ArrayList<Title>();

    /**
     * Constructor
     *
     * @param context Base context
     */
    public AllIssuesController(Context context) {
        super(context);
    }

    /**
     * Initialize the controller.
     *
     * @param listener
     */
    @Override
    public void initialize(Context context, IssueControllerListener listener, KioskDialogListener kioskDialogListener) {
        initialize(context, listener, false, kioskDialogListener);
    }

    /**
     * Initialize the controller.
     *
     * @param listener
     */
    public void initialize(Context context, IssueControllerListener listener, boolean showOneTitle, KioskDialogListener kioskDialogListener) {
        // The titles are loaded only once; later initialize calls keep the list already cached.
        if (_titles.isEmpty()) {
            _titles = _kkController.getTitles();
        }
        //get the first title if showOneTitle is enabled
        if (showOneTitle && !_titles.isEmpty()) {
            _currentTitle = _titles.get(0);
        }
        super.initialize(context, listener, kioskDialogListener);
    }

    //------------------------------------------------------
    //
    // Issue Retrieval
    //
    //------------------------------------------------------

    /**
     * Update the issue list.
     */
    @Override
    protected void updateIssues() {
        // A selected title triggers a single title request; otherwise every cached title is
        // requested.
        if (_currentTitle != null) {
            updateIssues(_currentTitle.getId());
        } else {
            updateIssuesForTitles(_titles);
        }
    }

    /**
     * Retrieve the issues list from the kioskKitController: the issues of the
     * current title if one is selected, otherwise the issues from all titles.
     *
     * @return a list of issues
     */
    @Override
    protected List<Issue> getIssues() {
        return _currentTitle != null ? _kkController.getIssueForTitleWithId(_currentTitle.getId()) : _kkController.getAllIssues();
    }

    protected List<Issue> getIssuesInLibrary() {
        return _kkController.getInLibraryIssues();
    }

    /**
     * set the current selected title
     *
     * @param titleID the id of the title to show
     */
    public void setSelectedTitle(final String titleID) {
        // Ids with no matching title leave the selection unchanged and trigger no update.
        for (Title currentTitle : _titles) {
            if (currentTitle.getId().equals(titleID)) {
                setSelectedTitle(currentTitle);
            }
        }
    }

    /**
     * set the current title selected
     *
     * @param title the title to show
     */
    public void setSelectedTitle(Title title) {
        _currentTitle = title;
        updateIssues();
    }

    @Override
    public void onReaderCalled(Activity caller, IssueKiosk issueKiosk, String readerPackageName, String openPageUrl, String dockModel, Map<String, Object> readerExtras) {
        KioskUtils.startReader(caller, issueKiosk, readerPackageName, openPageUrl, dockModel, readerExtras);
    }

    public void setTaskInfoPushFactory(TaskInfoPushFactory taskInfoFactory) {
        _taskInfoPushFactory = taskInfoFactory;
    }

    @Override
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) {
        // Without a factory no downloader is created, and null is returned.
        return _taskInfoPushFactory != null ? _taskInfoPushFactory.getTaskInfo(issue, _context) : null;
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
        // Resets every timestamp so the new login state is fetched straight away.
        forceUpdate();
    }

    //------------------------------------------------------
    //
    // Issue Binding
    //
    //------------------------------------------------------
    private void updateIssuesForTitles(Collection<Title> titles) {
        // Iterates over _titles rather than the titles argument.
        AtomicInteger titleCount = new AtomicInteger(titles.size());

        for (Title title : _titles) {
            final String titleID = title.getId();
            //Perform an update only if said update ask to be performed
            if (needUpdate(titleID)) {
                // Stamped before the request so that a second call within 15 minutes does not send
                // it again.
                _lastRequests.put(titleID, SystemClock.uptimeMillis());
                _kkController.requestIssuesForTitleWithId(titleID, _kioskKitIssuesListener, false);
            } else {
                checkUpdateFinished(titleID);
            }

        }
    }

    /**
     * perform an update if needed
     *
     * @param titleID the title id which the issues should be updated
     */
    private void updateIssues(final String titleID) {
        Log.d("IssueController", "update asked (" + titleID + ") titles)");
        if (needUpdate(titleID)) {
            _lastRequests.put(titleID, SystemClock.uptimeMillis());
            _kkController.requestIssuesForTitleWithId(titleID, _kioskKitIssuesListener);
        } else {
            checkUpdateFinished(titleID);
        }
    }


    public void updateIssuesForLibrary(int limit, int offset) {
        Log.d("IssueController", "update updateIssuesForLibrary asked (" + LIBRARY_CACHE_ID + ") titles)");
        if (needUpdate(LIBRARY_CACHE_ID)) {
            _kkController.requestUserLibrary(limit, offset);
            // The library timestamp is set to 0, so the next needUpdate call asks for the library
            // again.
            _lastRequests.put(LIBRARY_CACHE_ID, 0l);
            checkUpdateFinished(LIBRARY_CACHE_ID);
        } else {
            checkUpdateFinished(LIBRARY_CACHE_ID);
        }
    }


    /**
     * Rebuild the issue kiosk lists of the current title and of the library
     * from the issues known by the kioskKitController.
     *
     * @param onIssuesUpdated
     */
    @Override
    protected void updateIssuesKioskFromDB(@Nullable final OnIssuesUpdated onIssuesUpdated) {
        // Rebuilds both the current view list and the library list off the main thread; listeners
        // and observers are notified on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            String _currentTitleId;
            List<IssueKiosk> issuesList = new ArrayList<>();
            List<IssueKiosk> _issueInLibrary = new ArrayList<>();

            @Override
            protected Boolean doInBackground(final Void... params) {

                List<IssueKiosk> issuesFromDB = new ArrayList<>();


                long t1, t2, t3, t4;
                t1 = SystemClock.uptimeMillis();

                List<Issue> issues = getIssues();
                List<Issue> issuesInLibrary = getIssuesInLibrary();
                // Null selection maps to ALL_ISSUE_CACHE_ID, which syncAllIssueList then prefers
                // over the per-title lists.
                _currentTitleId = getCurrentTitleId();

                t2 = SystemClock.uptimeMillis();
                t3 = SystemClock.uptimeMillis();
                for (Issue issue : issues) {
                    IssueKiosk issueKiosk = getIssueKioskFromCache(issue.getId());
                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(issue);
                        issuesFromDB.add(issueKiosk);
                    } else {
                        // Existing instances are refreshed in place so that views bound to them
                        // see the new data when notifyObservers runs.
                        issueKiosk.updateFromIssue(issue);
                        issuesFromDB.add(issueKiosk);
                    }
                    bindIssue(issueKiosk);
                }

                for (Issue currentIssue : issuesInLibrary) {
                    IssueKiosk issueKiosk = getIssueKioskFromCache(currentIssue.getId());
                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(currentIssue);
                        _issueInLibrary.add(issueKiosk);
                    } else {
                        issueKiosk.updateFromIssue(currentIssue);
                        _issueInLibrary.add(issueKiosk);
                    }
                    bindIssue(issueKiosk);
                }

                if (issuesFromDB.size() != 0) {
                    issuesList.addAll(issuesFromDB);
                }

                t4 = SystemClock.uptimeMillis();
                sortIssueList(issuesList);
                sortIssueList(_issueInLibrary);

                Log.e("IssueController", "updateIssuesKioskFromDB " + (t4 - t1) + "ms (retreiving took " + (t2 - t1) + "ms, creation took " + (t3 - t2) + "ms,  binding took " + (t4 - t3) + "ms)" + "issues retreived :" + issuesList.size());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Writes both cache entries before syncAllIssueList so the merged list reflects
                // them; both run on the main thread, where the lists are read.
                _issuePerTitle.put(_currentTitleId, issuesList);
                _issuePerTitle.put(LIBRARY_CACHE_ID, _issueInLibrary);
                syncAllIssueList();
                if (onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(_issuesList);
                }
                // Notifies every issue in the merged list, not only those from this rebuild.
                for (IssueKiosk currentIssue : _issuesList) {
                    currentIssue.notifyObservers();
                }

                performIssuesUpdated();
            }
        }.execute();
    }


    /**
     * Retrieve the list of ordered issue for the title with titleID
     *
     * @param titleId The title id for which we want the issues
     * @return An ordered list of issue or null if the information are not yet cached
     */
    @Nullable
    public List<IssueKiosk> getIssuesForTitle(String titleId) {
        List<IssueKiosk> issueList = null;
        // A missing key starts a request and returns null; the caller gets the list on a later
        // call.
        if (_issuePerTitle.containsKey(titleId)) {
            issueList = _issuePerTitle.get(titleId);
        } else {
            updateIssues(titleId);
        }
        return issueList;
    }

    /**
     * Retrieve the list of ordered issue of the user library
     *
     * @return An ordered list of issue or null if the information are not yet cached
     */
    public List<IssueKiosk> getIssuesForLibrary() {
        List<IssueKiosk> issueList = null;
        if (_issuePerTitle.containsKey(LIBRARY_CACHE_ID)) {
            issueList = _issuePerTitle.get(LIBRARY_CACHE_ID);
        } else {
            // -1 is passed for both limit and offset.
            updateIssuesForLibrary(-1, -1);
        }
        return issueList;
    }

    private void checkUpdateFinished() {
        if (hadEveryRequestBeenPerformed()) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }

    private void checkUpdateFinished(String titleId) {
        // Only checks whether the given key has a request timestamp, whether valid or reset to 0.
        if (hadEveryRequestBeenPerformed(titleId)) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }

    /**
     * returns true if a request has been performed for the given title
     *
     * @return true if a request has been performed for the given title.
     */
    public boolean hadEveryRequestBeenPerformed(String titleID) {
        boolean res = true;
        if (!_lastRequests.containsKey(titleID)) {
            res = false;
        }
        return res;
    }

    /**
     * returns true if every title have been updated
     *
     * @return true if every title have been updated.
     */
    public boolean hadEveryRequestBeenPerformed() {
        // True only when every cached title has a timestamp; an empty title list gives true.
        boolean res = true;
        for (Title current : _titles) {
            if (!_lastRequests.containsKey(current.getId())) {
                res = false;
            }
        }
        return res;
    }

    public void forceUpdate() {
        // Existing keys only are reset; keys never requested are already missing and count as
        // needing an update.
        for (String key : _lastRequests.keySet()) {
            _lastRequests.put(key, 0l);
        }
        updateIssues();
    }

    //------------------------------------------------------
    //
    // Getter/Setter
    //
    //------------------------------------------------------

    @NonNull
    public List<IssueKiosk> getLibraryIssues() {
        List<IssueKiosk> libraryList = new ArrayList<IssueKiosk>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAcquired()) {
                libraryList.add(issue);
            }
        }
        return libraryList;
    }

    /**
     * get the list of issue in the market.
     *
     * @return IssueKiosk list containing all the issues in the market
     */
    @NonNull
    public List<IssueKiosk> getMarketIssues() {
        List<IssueKiosk> market = new ArrayList<IssueKiosk>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAvailable()) {
                market.add(issue);
            }
        }
        return market;
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean needUpdate(@NonNull final String titleId) {
        boolean res = true;


        if (_lastRequests.containsKey(titleId)) {
            // An absent key or an elapsed interval returns true. A reset value of 0 always counts
            // as elapsed once uptime exceeds 15 minutes.
            if (SystemClock.uptimeMillis() - _lastRequests.get(titleId) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS) {
                Log.w("IssueController", "Doesn't need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
                res = false;
            } else {
                Log.w("IssueController", "need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
            }
        }

        Log.w("IssueController", "need update, request already made " + 0 + " ms ago.");
        return res;
    }

    public List<Title> getTitles() {
        if (!_titles.isEmpty()) {
            return _titles;
        }
        // Assigns and returns the fetched list, which is cached from then on if it is not empty.
        return _titles = _kkController.getTitles();
    }

    public String getCurrentTitleId() {
        return _currentTitle != null ? _currentTitle.getId() : ALL_ISSUE_CACHE_ID;
    }

    public Title getCurrentTitle() {
        return _currentTitle;
    }


    /**
     * get the issueKiosk from the cache.
     *
     * @param issueID the ID of the issue procxured.
     * @return the issueKiosk from the cache.
     */
    private IssueKiosk getIssueKioskFromCache(final String issueID) {
        IssueKiosk result = null;
        // Iterates over a copy of _issuesList so that concurrent rebuilds do not change the list
        // during the scan; on duplicate ids the last match wins.
        List<IssueKiosk> list;
        synchronized (_issuesList) {
            list = new ArrayList<>(_issuesList);
        }
        for (IssueKiosk current : list) {
            if (current.getId().equals(issueID)) {
                result = current;
            }
        }
        return result;
    }


    /**
     * put all the issueKiosk into the issueList and sort the list.
     */
    private void syncAllIssueList() {
        synchronized (_issuesList) {
            _issuesList.clear();

            // A non-empty all-issues entry replaces the per-title merge entirely. The library entry is
            // always excluded, so library issues appear in _issuesList only through their titles.
            if (_issuePerTitle.containsKey(ALL_ISSUE_CACHE_ID)  && _issuePerTitle.get(ALL_ISSUE_CACHE_ID) != null && !_issuePerTitle.get(ALL_ISSUE_CACHE_ID).isEmpty()) {
                _issuesList.addAll(_issuePerTitle.get(ALL_ISSUE_CACHE_ID));
            } else {
                for (String key : _issuePerTitle.keySet()) {
                    if (key.equals(LIBRARY_CACHE_ID)) {
                        continue;
                    }
                    _issuesList.addAll(_issuePerTitle.get(key));
                }
            }

            sortIssueList(_issuesList);
        }
    }

    /**
     * Sort the list of issueKiosk according to their publication date.
     *
     * @param issues The list of issuekiosk to sort.
     */
    public void sortIssueList(List<IssueKiosk> issues) {
        Collections.sort(issues, new Comparator<IssueKiosk>() {
            @Override
            public int compare(final IssueKiosk lhs, final IssueKiosk rhs) {
                // Newest first. A null publication date makes the comparison throw.
                return rhs.getPublicationDate().compareTo(lhs.getPublicationDate());
            }
        });
    }
}
