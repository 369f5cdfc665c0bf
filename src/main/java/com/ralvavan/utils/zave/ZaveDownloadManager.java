/*
 * Downloads zaves into one directory per id and reports their state to registered listeners.
 * getZave builds a chain of tasks for each id: a URL download, then either a part builder for
 * multipart zaves or a step that writes a .downloaded marker, then an optional caller end task. It
 * hands the chain to the shared task manager. The chain's head carries a tag map with the id and
 * the caller's metadata, which the event handlers read to forward progress, first-part, cancel,
 * error and completion events, and to drop the id from the running map. The other queries answer
 * from disk: marker files, persisted part lists and the part folder.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton obtained through getInstance. The first Context passed fixes the cache
 * directory and the application context used for every later path lookup.
 */
public class ZaveDownloadManager {

    /**
     * Keys into the tag map carried by each chain's head task. The event handlers and the id-based
     * progress getters read the id, the caller metadata and the last computed progress from it.
     */
    private static final String TAG_KEY_IS_READABLE = "KeyIsReadable";
    private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();
    private static final String TAG_KEY_TASK_ID = "KeyId";
    private static final String TAG_KEY_METADATAS = "KeyMatadatas";
    private static final String TAG_KEY_GLOBAL_PROGRESS_ID = "KeyGlobalProgressID";
    private static final String TAG_KEY_FIRST_PART_PROGRESS_ID = "KeyFirstPartProgressID";
    public static final String TAG_KEY_ISSUE_ID = "KeyIssueID";
    public static final int PROGRESS_REFRESH_MIN_DELAY = 500;

    private static ZaveDownloadManager _instance;
    /**
     * Set only once, from the first context's external cache directory, because the field is
     * static. While it is null, the default path builder returns an empty string for every id.
     */
    private static File _cacheDir = null;
    /**
     * Maps a zave id to the head task of its running chain. getZave uses it to avoid starting a
     * second chain for the same id, and the cancel, exception and all-complete handlers remove the
     * entry.
     */
    private HashMap<String, Task<?, ?, ?>> _idToFirstLinkedTasksRunning;
    private ZaveDestinationPathBuilder _pathBuilder;
    private TasksManagerProxy _taskManagerProxy;
    /**
     * Copy-on-write lists, so a listener can add or remove itself while a perform method iterates.
     * Both lists receive every event, the deprecated one first.
     */
    private List<ZaveDownloadListener> _deprecatedListeners;
    private List<ZaveDownloadManagerListener> _listeners;

    /**
     * Subfolder of a zave directory holding one entry per downloaded part. The lowercase name is
     * the older spelling, which createZavePartFolder renames to this one.
     */
    public static final String ZAVE_PART_FOLDER = ".zavePart";
    public static final String ZAVE_PART_FOLDER_OLD = ".zavepart";
    private static final String LOG_TAG = "ZaveDownloadManager";

    private Context _context;

    /**
     * Creates the instance on the first call; later calls ignore their context. The default
     * builder maps an id to cacheDir/id.
     */
    public static ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new ZaveDownloadManager(context, new ZaveDestinationPathBuilder() {
                @Override
                public String buildPathFromId(Context context, String id) {
                    if (_cacheDir != null) {
                        return _cacheDir + File.separator + id;
                    }

                    return "";
                }
            });
        }
        return _instance;
    }

    private ZaveDownloadManager(final Context context, ZaveDestinationPathBuilder pathBuilder) {
        if (_cacheDir == null) {
            _cacheDir = context.getApplicationContext().getExternalCacheDir();
        }

        _context = context.getApplicationContext();
        _idToFirstLinkedTasksRunning = new HashMap<>();
        _deprecatedListeners = new CopyOnWriteArrayList<>();
        _listeners = new CopyOnWriteArrayList<>();
        _taskManagerProxy = TasksManagerProxy.getInstance(context);
        _pathBuilder = pathBuilder;
    }

    /**
     * Replaces the id-to-directory mapping for all later lookups, including isDownloaded and the
     * progress getters. Chains already built keep the path computed when they were created.
     */
    public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder builder) {
        this._pathBuilder = builder;
    }

    public void setTasksManagerNotifView(final TasksManagerNotifView notifView) {
        _taskManagerProxy.setNotifView(notifView);
    }

    @Deprecated
    public void addListener(ZaveDownloadListener listener) {
        // The contains check keeps a listener from being registered twice, so it is notified once
        // per event.
        if (!_deprecatedListeners.contains(listener)) {
            _deprecatedListeners.add(listener);
        }
    }

    @Deprecated
    public void removeListener(ZaveDownloadListener listener) {
        if (_deprecatedListeners.contains(listener)) {
            _deprecatedListeners.remove(listener);
        }
    }

    public void addListener(ZaveDownloadManagerListener zaveDownloadManagerListener) {
        if (!this._listeners.contains(zaveDownloadManagerListener)) {
            this._listeners.add(zaveDownloadManagerListener);
        }
    }

    public void removeListener(ZaveDownloadManagerListener zaveDownloadManagerListener) {
        if (this._listeners.contains(zaveDownloadManagerListener)) {
            this._listeners.remove(zaveDownloadManagerListener);
        }
    }

    /**
     * Sums the part sizes and stamps that total on every part as its zave size, so any single part
     * carries the whole size. For parts of 20, 30 and 50, each part gets 100.
     */
    private long computeZaveMultiPartSize(List<ZavePart> parts) {
        long size = getTotalSize(parts);

        for (ZavePart part : parts) {
            part.setZaveSize(size);
        }

        return size;
    }

    /**
     * The end task takes a String[], which no task of the multipart chain gives, so this task is
     * linked after the builder to pass the chain on to it.
     */
    private Task<String, SimpleProgress, String[]> endTaskLink(Task<String[], ?, ?> endTask) {
        Task<String, SimpleProgress, String[]> link = new Task<String, SimpleProgress, String[]>() {
            @Override
            protected String[] process(String params) throws Exception {
                return null;
            }
        };
        link.linkedTo(endTask, true);
        return link;
    }

    private long getTotalSize(List<ZavePart> parts) {
        long size = 0;

        for (ZavePart part : parts) {
            size += part.getZavePartSize();
        }
        return size;
    }

    /**
     * Builds and posts the task chain for one zave, or reports its state at once when its
     * directory already exists. Existence is the switch: an absent directory means nothing was
     * fetched, a present one means only the remaining parts (multipart) or nothing (single part)
     * are left. Any exception while building goes to performException instead of propagating.
     */
    private void createNewTask(Context c, final String zaveId, String url, final String drm, final TaskInfo taskInfo, ZaveType zaveType,
                               String startPart, Task<?, ?, ?> endTask, List<ZavePart> parts, final HashMap<String, Object> tags) {
        final String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);

        try {
            // Unchecked cast: the end task must accept a String[] input, which the chain hands on.
            Task<String[], ?, ?> taskToAdded = null;
            if (endTask != null) {
                taskToAdded = (Task<String[], ?, ?>) endTask;
            }

            File destPath = new File(finalDestPath);

            // Tag map for the head task. The task id and the issue id are both the zave id, and
            // the metadata is the caller's map by reference, so listeners receive the same object
            // that was passed in.
            final HashMap<String, Object> taskTags = new HashMap<String, Object>() {
                private static final long serialVersionUID = 8011043291339396960L;

                {
                    put(TAG_KEY_TASK_INFO, taskInfo);
                    put(TAG_KEY_ISSUE_ID, zaveId);
                    put(TAG_KEY_METADATAS, tags);
                    put(TAG_KEY_TASK_ID, zaveId);
                }
            };

            if (!destPath.exists()) {
                DownloadUrlTask downloadTask = new DownloadUrlTask(c, url, finalDestPath);
                downloadTask.setTag(taskTags);

                if (zaveType.equals(ZaveType.MULTIPART)) {
                    ZavePartBuilderTask zavePartBuilder = new ZavePartBuilderTask(c, finalDestPath, url, drm);
                    // The builder gets a shallow clone. Entries put later into one copy do not
                    // appear in the other, but both still share the same metadata and task info
                    // objects.
                    zavePartBuilder.setTag(taskTags.clone());

                    if (!TextUtils.isEmpty(startPart)) {
                        zavePartBuilder.setFirstDownloadedPart(startPart);
                    }

                    downloadTask.linkedTo(zavePartBuilder, true);
                    if (endTask != null) {
                        zavePartBuilder.linkedTo(endTaskLink(taskToAdded), true);
                    }
                    // The builder fires _firstPartCompleteEvent when it reports its first part;
                    // the handler marks the zave readable and notifies listeners.
                    zavePartBuilder.addWeakCompleteListener(_firstPartCompleteEvent);

                    if (parts != null) {
                        List<ZavePart> partsWithoutFirstPart = new ArrayList<>(parts);
                        // remove(0) throws on an empty parts list, which ends in performException
                        // and posts no task.
                        ZavePart firstPart = partsWithoutFirstPart.remove(0);
                        long totalSize = computeZaveMultiPartSize(parts);
                        // Share of the whole zave (in percent) taken by the first part
                        double firstPartWeight = 100 * firstPart.getZavePartSize() / (totalSize * 1.0f);
                        zavePartBuilder.setParts(partsWithoutFirstPart);
                        downloadTask.setProgressWeight(0.99 * firstPartWeight);
                        zavePartBuilder.setProgressWeight(0.01 * firstPartWeight);
                        zavePartBuilder.setTotalProgress((int) (100 - firstPartWeight));
                    } else {
                        // Without a part list, a fixed 15/85 split applies: 14 for the download, 1
                        // for the builder step and 85 for the remaining parts.
                        downloadTask.setProgressWeight(14);
                        zavePartBuilder.setProgressWeight(1);
                        zavePartBuilder.setTotalProgress(85);
                    }

                } else {

                    downloadTask.setProgressWeight(100);

                    // Single-part completion step. It writes the .downloaded marker that
                    // isDownloaded checks first, creating it only when missing.
                    Task<String, SimpleProgress, String[]> taskCompleted = new Task<String, SimpleProgress, String[]>() {
                        @Override
                        protected String[] process(String params) throws Exception {
                            File downloadedCheck = new File(finalDestPath + File.separator + ".downloaded");
                            if (!downloadedCheck.exists()) {
                                downloadedCheck.createNewFile();
                            }

                            return null;
                        }
                    };
                    taskCompleted.setProgressWeight(0.1);
                    downloadTask.linkedTo(taskCompleted, true);

                    if (endTask != null) {
                        taskCompleted.linkedTo(taskToAdded, true);
                    }
                }

                // Size 100 is the denominator getGlobalProgress divides by when it scales each
                // task's weighted progress.
                downloadTask.getGlobalProgress().setSize(100);
                bindTask(downloadTask);
                // Registered before posting, so a later getZave for the same id finds this chain
                // and only reprioritises it.
                _idToFirstLinkedTasksRunning.put(zaveId, downloadTask);
                // Queued serially and then moved to the front; getZave repeats the same putFirst
                // call when the id is already running.
                _taskManagerProxy.postSerial(downloadTask);
                _taskManagerProxy.putFirst(downloadTask);
            } else {
                // The directory already exists. For a multipart zave only the builder runs,
                // starting with the first part's share counted as done.
                if (zaveType.equals(ZaveType.MULTIPART)) {
                    ZavePartBuilderTask zavePartBuilder = new ZavePartBuilderTask(c, finalDestPath, url, drm);
                    zavePartBuilder.getGlobalProgress().setSize(100);
                    if (parts != null) {
                        List<ZavePart> partsWithoutFirstPart = new ArrayList<>(parts);
                        ZavePart firstPart = partsWithoutFirstPart.remove(0);
                        long totalSize = computeZaveMultiPartSize(parts);
                        double firstPartWeight = 100 * firstPart.getZavePartSize() / (totalSize * 1.0f);
                        zavePartBuilder.setParts(partsWithoutFirstPart);
                        // Pre-credits the first part's weight as progress, for example 20 for
                        // parts of 20, 30 and 50. Without a part list, 15 is credited and 85 is
                        // left to the builder.
                        zavePartBuilder.getGlobalProgress().addGlobalProgress(firstPartWeight);
                    } else {
                        zavePartBuilder.setTotalProgress(85);
                        zavePartBuilder.getGlobalProgress().addGlobalProgress(15);
                    }
                    if (endTask != null) {
                        zavePartBuilder.linkedTo(endTaskLink(taskToAdded), true);
                    }
                    bindTask(zavePartBuilder);

                    zavePartBuilder.setTag(taskTags.clone());
                    if (!TextUtils.isEmpty(startPart)) {
                        zavePartBuilder.setFirstDownloadedPart(startPart);
                    }
                    _idToFirstLinkedTasksRunning.put(zaveId, zavePartBuilder);

                    _taskManagerProxy.postSerial(zavePartBuilder);
                    _taskManagerProxy.putFirst(zavePartBuilder);

                    // Listeners hear at once that the first part is ready, with hasMultiplePart
                    // true, while the builder is still queued.
                    performFirstPartCompleted(zaveId, tags, true);
                } else {
                    // A single-part zave already on disk: completion is reported synchronously and
                    // the marker written, with no task posted and no entry added to the running
                    // map.
                    performCompleted(zaveId, tags);
                    File downloadedCheck = new File(finalDestPath + File.separator + ".downloaded");
                    if (!downloadedCheck.exists()) {
                        downloadedCheck.createNewFile();
                    }

                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            performException(zaveId, tags, e);
        } catch (Exception e) {
            e.printStackTrace();
            performException(zaveId, tags, e);
        }
    }

    /**
     * Lists the child names of path that hold a documentInfo.proj or documentInfo.xml file and
     * pass isDownloaded. That check resolves each name through the path builder, not through path,
     * so both must point to the same place for a name to be listed. A missing, empty or unlistable
     * path yields an empty list.
     */
    public List<String> getDownloadedZaves(String path) {
        List<String> zavesDownloaded = new ArrayList<>();

        if (!TextUtils.isEmpty(path)) {
            File zaveDir = new File(path);

            if (zaveDir.exists()) {
                String[] zaveDirList = zaveDir.list();
                if (zaveDirList != null) {
                    List<String> zaves = new ArrayList<>(Arrays.asList(zaveDirList));

                    for (String zaveFileName : zaves) {
                        if (!TextUtils.isEmpty(zaveFileName)) {
                            File f = new File(path + File.separator + zaveFileName + File.separator + "documentInfo.proj");
                            if (!f.exists()) {
                                f = new File(path + File.separator + zaveFileName + File.separator + "documentInfo.xml");
                            }

                            if (f.exists()) {
                                if (isDownloaded(zaveFileName)) {
                                    zavesDownloaded.add(zaveFileName);
                                }
                            }
                        }
                    }
                }
            }
        }
        return zavesDownloaded;
    }

    /**
     * Total size on disk of the zave's directory, as measured by FileUtils.dirSize.
     */
    public long getSize(String zaveId) {
        String issuePath = _pathBuilder.buildPathFromId(_context, zaveId);
        File file = new File(issuePath);
        return FileUtils.dirSize(file);
    }

    /**
     * Checks with no DRM value, which reaches ZavePartPersistor as null.
     */
    public boolean isDownloaded(String issueID) {
        return isDownloaded(issueID, _pathBuilder.buildPathFromId(_context, issueID), null);
    }

    public boolean isDownloaded(String zaveId, String drm) {
        return isDownloaded(zaveId, _pathBuilder.buildPathFromId(_context, zaveId), drm);
    }

    /**
     * Decides completeness from disk. A .downloaded marker settles it. Otherwise the persisted
     * part list must load, the directory must exist, and either the list is empty or every part id
     * is an entry of the .zavePart folder. A true result writes the marker, so the next call stops
     * at the first check. An empty id or path, a null list or a missing part folder gives false.
     */
    public boolean isDownloaded(String zaveId, String pathDirectory, String drm) {
        boolean res = false;

        if (!TextUtils.isEmpty(zaveId) && !TextUtils.isEmpty(pathDirectory)) {
            if (TextUtils.isEmpty(pathDirectory)) {
                res = false;
            } else {
                File downloadedFile = new File(pathDirectory + File.separator + ".downloaded");
                if (downloadedFile.exists()) {
                    res = true;
                } else {
                    List<ZavePart> parts = ZavePartPersistor.getParts(pathDirectory, drm);
                    if (parts != null) {
                        File destPath = new File(pathDirectory);
                        if (destPath.exists()) {
                            if (parts.size() == 0) {
                                res = true;
                            } else {
                                File partsDir = new File(pathDirectory + File.separator + ZAVE_PART_FOLDER + File.separator);
                                if (partsDir.exists()) {
                                    String[] partsList = partsDir.list();
                                    if (partsList != null) {
                                        List<String> partFolder =
                                                new ArrayList<>(Arrays.asList(partsList));
                                        Collections.reverse(parts);
                                        res = true;
                                        for (ZavePart part : parts) {
                                            if (!partFolder.contains(part.getId())) {
                                                res = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Remember the complete state with a marker file
                    if (res) {
                        // A failed marker write is only logged; the method still returns true.
                        try {
                            downloadedFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Validity is delegated to ZaveMemoryService on the zave's directory.
     */
    public boolean isValid(String issueId) {
        String finalDestPath = _pathBuilder.buildPathFromId(_context, issueId);
        File destPath = new File(finalDestPath);
        return ZaveMemoryService.isValid(destPath);
    }

    /**
     * True as soon as the zave directory exists, which createNewTask also treats as the first
     * download being finished.
     */
    public boolean isFirstPartDownloaded(String issueId) {
        boolean res = false;
        String finalDestPath = _pathBuilder.buildPathFromId(_context, issueId);
        File destPath = new File(finalDestPath);
        if (destPath.exists()) {
            res = true;
        }
        return res;
    }

    public String getFinalDestPath(String id) {
        return _pathBuilder.buildPathFromId(_context, id);
    }

    @Deprecated
    public void getZave(Context c, String issueId, String url, TaskInfo taskInfo, ZaveType zaveType,
                        String startPart, Task<?, ?, ?> endTask, List<ZavePart> parts) {
        HashMap<String, Object> tags = new HashMap<>();
        getZave(c, issueId, url, null, taskInfo, zaveType, startPart, endTask, parts, tags);
    }

    public void getZave(Context c, String zaveId, String url, TaskInfo taskInfo,
                        ZaveType zaveType, String startPart, Task<?, ?, ?> endTask,
                        List<ZavePart> parts, HashMap<String, Object> tags) {
        getZave(c, zaveId, url, null, taskInfo, zaveType, startPart, endTask, parts, tags);
    }

    /**
     * Entry point for all getZave overloads. A null tags map becomes an empty one, so listeners
     * and tag lookups never get null metadata. When a chain for the id is still in the running
     * map, the request only moves it to the front, and the new url, end task, parts and tags are
     * ignored.
     */
    public void getZave(Context c, String zaveId, String url, String drm, TaskInfo taskInfo,
                        ZaveType zaveType, String startPart, Task<?, ?, ?> endTask,
                        List<ZavePart> parts, HashMap<String, Object> tags) {

        if (tags == null) {
            tags = new HashMap<>();
        }

        Task<?, ?, ?> _pendingTask = _idToFirstLinkedTasksRunning.get(zaveId);
        if (_pendingTask == null) {
            createNewTask(c, zaveId, url, drm, taskInfo, zaveType, startPart, endTask, parts, tags);
        } else {
            _taskManagerProxy.putFirst(_pendingTask);
        }
    }

    @Deprecated
    public long getDownloadTaskIDForIssueID(String issueId) {
        return getDownloadTaskIdForZaveId(issueId);
    }

    /**
     * Returns -1 when no chain is running for the id.
     */
    public long getDownloadTaskIdForZaveId(String zaveId) {
        long taskId = -1;
        Task<?, ?, ?> t = _idToFirstLinkedTasksRunning.get(zaveId);
        if (t != null) {
            taskId = t.getId();
        }

        return taskId;
    }

    /**
     * Scales the reporting task's own SimpleProgress by its weight over the global size, then adds
     * the progress already accumulated by earlier tasks. It rounds by adding 0.5 and caps the
     * result at 100. For a download weighted 19.8 at progress 50, with size 100 and nothing
     * accumulated, this gives 9.9 + 0.5, truncated to 10. A cancelled task or a non-simple
     * progress gives -1, which makes the progress handler skip the event.
     */
    private int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int taskProgress = -1;

        if (!task.isCancelled() && (globalProgress.getProgress() instanceof SimpleProgress)) {
            taskProgress = (int) Math.min(100, (((SimpleProgress) globalProgress.getProgress()).getProgress() * task.getProgressWeight() / globalProgress.size() + globalProgress.getGlobalProgress() * (100 / globalProgress.size())) + 0.5);
        }

        return taskProgress;
    }

    /**
     * First-part progress is the reporting task's own progress while getPosition() returns 1, and
     * 100 once a later task in the chain reports. It gives -1 under the same conditions as
     * getGlobalProgress.
     */
    private int getFirstPartProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int taskProgress = -1;

        if (!task.isCancelled() && globalProgress.getProgress() instanceof SimpleProgress) {
            SimpleProgress simple = (SimpleProgress) globalProgress.getProgress();
            int taskPosition = task.getPosition() - 1;
            if (taskPosition == 0) {
                taskProgress = simple.getProgress();
            } else {
                taskProgress = 100;
            }

            taskProgress = Math.min(100, taskProgress);
        }

        return taskProgress;
    }

    /**
     * Snapshot of the ids whose chains are still running; later changes to the map do not affect
     * it.
     */
    public List<String> getBindedIssues() {
        List<String> res = new ArrayList<>();
        res.addAll(_idToFirstLinkedTasksRunning.keySet());
        return res;
    }

    @Deprecated
    public Task<?, ?, ?> getTaskFromIssueId(String issueId) {
        return getTaskFromZaveId(issueId);
    }

    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _idToFirstLinkedTasksRunning.get(zaveId);
    }

    public Iterator<Task<?, ?, ?>> getTasks() {
        return _taskManagerProxy.getTasks();
    }

    /**
     * Attaches the four handlers to the chain's head. Removing them before adding keeps a second
     * bindTask call on the same chain from registering them twice.
     */
    public void bindTask(Task<?, ?, ?> task) {
        Task<?, ?, ?> rootTask = task.head();

        rootTask.removeWeakCancelListener(_cancelListener);
        rootTask.removeWeakExceptionListener(_exceptionListener);
        rootTask.removeWeakGlobalProgressListener(_globalProgressListener);
        rootTask.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);
        rootTask.addWeakCancelListener(_cancelListener);
        rootTask.addWeakExceptionListener(_exceptionListener);
        rootTask.addWeakGlobalProgressListener(_globalProgressListener);
        rootTask.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
    }

    /**
     * Each perform method notifies the deprecated listeners first, then the current ones, on the
     * calling thread.
     */
    private void performException(String zaveId, HashMap<String, Object> tags, Exception e) {

        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onExceptionOccurred(zaveId, e);
        }

        for (ZaveDownloadManagerListener l : _listeners) {
            l.onExceptionOccurred(zaveId, tags, e);
        }

    }

    private void performCanceled(String zaveId, HashMap<String, Object> tags) {

        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onCanceled(zaveId);
        }

        for (ZaveDownloadManagerListener l : _listeners) {
            l.onCanceled(zaveId, tags);
        }

    }

    private void performProgress(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {

        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onProgressChanged(zaveId, globalProgress, firstPartProgress);
        }

        for (ZaveDownloadManagerListener l : _listeners) {
            l.onProgressChanged(zaveId, tags, globalProgress, firstPartProgress);
        }
    }

    private void performFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) {

        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onFirstPartCompleted(zaveId, hasMultiplePart);
        }

        for (ZaveDownloadManagerListener l : _listeners) {
            l.onFirstPartCompleted(zaveId, tags, hasMultiplePart);
        }

    }

    private void performCompleted(String zaveId, HashMap<String, Object> tags) {

        for (ZaveDownloadListener l : _deprecatedListeners) {
            l.onCompleted(zaveId);
        }

        for (ZaveDownloadManagerListener l : _listeners) {
            l.onCompleted(zaveId, tags);
        }

    }

    /**
     * The sender may be any task of the chain. The id and metadata are read from its head's tag
     * map, so every chain bound here needs a head tagged the way createNewTask does it.
     */
    private SimpleEvent _cancelListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String id = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            // Dropping the id lets the next getZave build a fresh chain instead of reprioritising
            // this one.
            _idToFirstLinkedTasksRunning.remove(id);
            performCanceled(id, tags);
        }
    };

    private GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> exception) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String id = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            _idToFirstLinkedTasksRunning.remove(id);
            performException(id, tags, exception.getValue1());
        }
    };

    /**
     * Stores the computed values in the head's tags, so the id-based getters can return them
     * between events, then notifies listeners. An event giving -1, or one whose head has no tag,
     * is dropped.
     */
    GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args) {

            GlobalProgress globalProgress = args.getValue1();
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;

            int globalTaskProgress = getGlobalProgress(currentTask, globalProgress);
            int firstPartProgress = getFirstPartProgress(currentTask, globalProgress);

            if (globalTaskProgress != -1) {
                Task<?, ?, ?> rootTask = currentTask.head();
                if (rootTask.getTag() != null) {
                    HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) rootTask.getTag();
                    String id = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
                    HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);
                    currentTaskTags.put(TAG_KEY_GLOBAL_PROGRESS_ID, globalTaskProgress);
                    currentTaskTags.put(TAG_KEY_FIRST_PART_PROGRESS_ID, firstPartProgress);
                    performProgress(id, tags, globalTaskProgress, firstPartProgress);
                }

            }
        }
    };

    SimpleEvent _allTasksCompletedListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String id = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);

            _idToFirstLinkedTasksRunning.remove(id);
            performCompleted(id, tags);
        }
    };

    /**
     * Runs when the builder reports its first part. It sets the readable flag in the head's tags
     * and tells listeners whether a task follows the sender, which is the case when an end task
     * was linked.
     */
    GenericEvent<String> _firstPartCompleteEvent = new GenericEvent<String>() {

        @Override
        public void performed(Object sender, EventArgs<String> args) {
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
            HashMap<String, Object> currentTaskTags = (HashMap<String, Object>) currentTask.head().getTag();
            String id = (String) currentTaskTags.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tags = (HashMap<String, Object>) currentTaskTags.get(TAG_KEY_METADATAS);
            currentTaskTags.put(TAG_KEY_IS_READABLE, true);

            boolean hasLinkedTask = currentTask.getLinkedTask() != null;
            performFirstPartCompleted(id, tags, hasLinkedTask);
        }
    };

    @Deprecated
    public interface ZaveDownloadListener {

        @Deprecated
        void onProgressChanged(String zaveId, int globalProgress, int firstPartProgress);

        @Deprecated
        void onExceptionOccurred(String zaveId, Exception e);

        @Deprecated
        void onFirstPartCompleted(String zaveId, boolean hasLinkedTask);

        @Deprecated
        void onCanceled(String zaveId);

        @Deprecated
        void onCompleted(String zaveId);
    }

    /**
     * Current callback interface; each method receives the metadata map that was passed to
     * getZave.
     */
    public interface ZaveDownloadManagerListener {

        void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress);

        void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e);

        void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasLinkedTask);

        void onCanceled(String zaveId, HashMap<String, Object> tags);

        void onCompleted(String zaveId, HashMap<String, Object> tags);
    }

    public interface TasksListener {
        void onAllTasksBinded(List<String> idIssues);
    }

    /**
     * Maps a zave id to its directory; the default builder returns an empty string when no cache
     * directory exists.
     */
    public interface ZaveDestinationPathBuilder {
        String buildPathFromId(Context context, String id);
    }

    public enum ZaveType {SINGLEPART, MULTIPART}

    /**
     * For a running chain, returns the last value stored by the progress handler, or 0 before any
     * event. Otherwise, if the directory exists, it estimates from disk. The remaining parts'
     * share is their summed size over the zave size of the first listed part, the first part gets
     * the rest, and a fresh builder's completion percent is added. With a zave size of 100 and
     * remaining parts totalling 80, the first part counts 20 and the builder covers 80. Without a
     * non-empty part list the 15/85 split applies, and a missing directory gives 0.
     */
    public int getGlobalProgress(String id) {
        int progress = 0;
        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(id);

        if (task != null) {
            HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();
            if (tags != null) {
                Integer progressInteger = (Integer) tags.get(TAG_KEY_GLOBAL_PROGRESS_ID);
                if (progressInteger != null) {
                    progress = progressInteger;
                }
            }
        } else {
            String finalDestPath = _pathBuilder.buildPathFromId(_context, id);
            File destPath = new File(finalDestPath);
            if (destPath.exists()) {
                List<ZavePart> parts = ZavePartPersistor.getParts(finalDestPath, null);
                double firstPartProgress = 15;
                double partsTotalProgress = 85;
                if (parts != null && parts.size() > 0) {
                    long partsSize = getTotalSize(parts);
                    partsTotalProgress = 100 * partsSize / (parts.get(0).getZaveSize() * 1.0f);
                    firstPartProgress = 100 - partsTotalProgress;
                }
                // Built only to measure completion and never posted, so a null context and an
                // empty url are passed.
                ZavePartBuilderTask zavePartBuilder = new ZavePartBuilderTask(null, finalDestPath, "", null);
                zavePartBuilder.setTotalProgress((int) partsTotalProgress);
                progress = (int) (zavePartBuilder.getCompletionPercent() + firstPartProgress + 0.5);
            }
        }

        return progress;
    }

    /**
     * For a running chain, returns the last stored first-part value, or 0 before any event.
     * Otherwise it returns 100 when the directory exists and 0 when it does not.
     */
    public int getFirstPartProgress(String zaveId) {
        int progress = 0;
        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);

        if (task != null) {
            HashMap<String, Object> tags = (HashMap<String, Object>) task.head().getTag();
            if (tags != null) {
                Integer progressInteger = (Integer) tags.get(TAG_KEY_FIRST_PART_PROGRESS_ID);
                if (progressInteger != null) {
                    progress = progressInteger;
                }
            }
        } else {
            String finalDestPath = _pathBuilder.buildPathFromId(_context, zaveId);
            File destPath = new File(finalDestPath);
            if (destPath.exists()) {
                progress = 100;
            }
        }

        return progress;
    }

    /**
     * Returns the absolute path of sourceDir/.zavePart. If only the old lowercase folder exists,
     * it is renamed so that its parts are kept; otherwise the folder is created when missing.
     */
    public static String createZavePartFolder(String sourceDir) {
        File oldDir = new File(sourceDir + File.separator + ZAVE_PART_FOLDER_OLD + File.separator);
        File newDir = new File(sourceDir + File.separator + ZAVE_PART_FOLDER + File.separator);
        if (oldDir.exists() && !newDir.exists()) {
            oldDir.renameTo(newDir);
        }

        if (!newDir.exists()) {
            newDir.mkdir();
        }

        return newDir.getAbsolutePath();
    }
}
