/*
 * Tracks the download of an issue's resource parts for one document and copies progress and
 * availability onto its pages. The constructor finds the queued task whose tag carries the issue
 * id and asks the task manager to put it first. It then subscribes the two listener fields to that
 * task, maps each part id to a task in its linked chain and scans the parts folder on disk.
 * Progress events update page progress, document progress and the registered UpdateListeners, and
 * completion events count finished parts against the document's part count. _parts and _nbParts
 * are shared by the disk scan and the completion listener.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ZaveDownloadManager {

    private AVEDocument _document;
    private Context _context;
    private String _issueId;
    /**
     * The issue task found in the task manager, or null when no tag matches, which
     * isCurrentTaskValid reports and which turns changeCurrentPage into a no-op.
     */
    private Task<?, ?, ?> _currentTask;
    /**
     * Maps a part id to the linked task downloading it. Entries are dropped once the part is found
     * on disk or completes, so it holds only parts still pending.
     */
    private HashMap<String, Task<?, ?, ?>> _parts = new HashMap<>();
    /**
     * Count of finished parts, from the disk scan plus completion events, compared with the
     * document's part count.
     */
    private int _nbParts = 0;
    private List<UpdateListener> _listeners = new ArrayList<>();

    public interface UpdateListener {
        void onUpdate(String partId, double partProgress, int globalProgress);
    }

    public ZaveDownloadManager(Context context, AVEDocument document, String issueId) {
        _document = document;
        _context = context.getApplicationContext();
        _issueId = issueId;

        // Linear search that stops at the first task whose tag map has a matching "KeyIssueID".
        // Every task's tag is cast to a HashMap, so each must carry one.
        Iterator<Task<?, ?, ?>> iter = TasksManagerProxy.getInstance(context).getTasks();
        boolean isFound = false;
        Task<?, ?, ?> issueTask = null;
        while (iter.hasNext() && isFound == false) {
            issueTask = iter.next();
            String keyIssueId = (String) ((HashMap<?, ?>) issueTask.getTag())
                    .get("KeyIssueID");
            if (keyIssueId.equals(_issueId)) {
                _currentTask = issueTask;

                TasksManagerProxy.getInstance(_context).putFirst(_currentTask);
                isFound = true;
            }
        }

        if (_currentTask != null) {

            // Removing before adding keeps the listeners from being registered twice when this
            // task already carries them from an earlier manager.
            _currentTask.removeWeakGlobalCompleteListener(_globalCompleteListener);
            _currentTask.removeWeakGlobalProgressListener(_globalProgressListener);
            _currentTask.addWeakGlobalCompleteListener(_globalCompleteListener);
            _currentTask.addWeakGlobalProgressListener(_globalProgressListener);
            // Mapping runs before restoreState so the disk scan can remove parts that are already
            // present from _parts.
            mapPartsWithTasks(issueTask);
        }
        // Runs even when no task was found, so page availability still reflects what is on disk.
        restoreState();
    }

    public boolean isCurrentTaskValid() {
        return _currentTask != null;
    }

    public void updateProgress(String partId, double partProgress) {
        if (!TextUtils.isEmpty(partId)) {
            List<Page> pages = _document.getPart(partId);
            if (pages != null) {
                for (Page page : pages) {
                    // Progress is truncated to an int and applied to every page of the part.
                    page.getStatus().setResourcesProgress((int) partProgress);
                }
            }
        }
    }

    /**
     * Returns -1 for a cancelled task or a progress that is not a SimpleProgress. Example: part
     * progress 40, weight 1, size 4 and global progress 2 give 40*1/4 + 2*(100/4) + 0.5 = 60.5,
     * which becomes 60. The result is capped at 100.
     */
    public int getGlobalProgress(Task<?, ?, ?> issueTask, GlobalProgress globalProgress) {
        int globalProgressReturn = -1;
        if (issueTask.isCancelled() == false) {
            if (globalProgress.getProgress() instanceof SimpleProgress) {
                globalProgressReturn = (int) Math
                        .min(
                                100.0,
                                (((((SimpleProgress) globalProgress.getProgress()).getProgress().intValue() * issueTask.getProgressWeight()) / globalProgress
                                        .size())
                                        + (globalProgress.getGlobalProgress() * (100 / globalProgress.size())) + 0.5));
            }
        }
        return globalProgressReturn;
    }

    public void changeCurrentPage(Page currentPage) {
        if (currentPage != null) {
            String partId = currentPage.getResourceName();
            // Acts only when the page's resources are missing, a task exists and the page names a
            // part.
            if (currentPage.getStatus().isResourcesAvailable() == false && _currentTask != null && !TextUtils.isEmpty(partId)) {
                DownloadUrlTask downloadTask = (DownloadUrlTask) _parts.get(partId);
                if (downloadTask != null) {
                    // Moves the task's playback head to the download of the part the reader just
                    // opened.
                    _currentTask.setPlayBackHead(downloadTask);
                }
            }
        }
    }

    /**
     * Walks the linked-task chain from the issue task and skips tags without a partId. If a part
     * id repeats, the later task replaces the earlier one.
     */
    private void mapPartsWithTasks(Task<?, ?, ?> issueTask) {
        Task<?, ?, ?> task = issueTask;
        do {
            HashMap<String, Object> tag = (HashMap<String, Object>) task.getTag();
            if (tag != null) {
                String partId = (String) tag.get("partId");
                if (!TextUtils.isEmpty(partId)) {
                    _parts.put(partId, task);
                }
            }
            task = task.getLinkedTask();
        } while (task != null);
    }

    private void restoreState() {
        // restore the state of the parts already downloaded
        String partsFolder = com.ralvavan.utils.zave.ZaveDownloadManager.createZavePartFolder(_document.getDocumentPath());
        File partsDir = new File(partsFolder);
        // Set to true first and cleared only when the folder exists and the count falls short. If
        // there is no folder, it stays true.
        _document.getDocumentStatus().setResourcesAvailable(true);
        if (partsDir.exists()) {

            // Only directories are kept, and each directory's name is used as a part id.
            File[] parts = partsDir.listFiles(dirFilter);

            for (File p : parts) {
                String partId = p.getName();
                List<Page> pages = _document.getPart(partId);
                if (pages != null) {
                    boolean isPartOnDisk = false;

                    for (Page page : pages) {
                        File resourceDir = new File(page.getResourcesPath());
                        if (resourceDir.exists()) {
                            page.getStatus().setResourcesAvailable(true);
                            // Removing the part here keeps a later completion event for it from
                            // being counted a second time.
                            _parts.remove(partId);
                            isPartOnDisk = true;
                        }
                    }
                    // Counts each part folder that matches a document part once, only when
                    // resource folders of its pages exist.
                    if (isPartOnDisk) {
                        _nbParts++;
                    }
                }
            }

            // Example: a document with 5 parts and 3 counted folders is marked unavailable.
            if (_document.getParts().size() != _nbParts) {
                _document.getDocumentStatus().setResourcesAvailable(false);
            }
        }

    }

    public void addUpdateListener(@NonNull UpdateListener listener) {
        _listeners.add(listener);
    }

    public void removeUpdateListener(@NonNull UpdateListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor registers them. The sender is the task reporting progress.
     */
    GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args) {
            GlobalProgress globalProgress = args.getValue1();
            Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
            // Computed before the type check. For a cancelled task it is -1, and that value is
            // still written to the document status below.
            int globalProgressValue = getGlobalProgress(currentTask, globalProgress);
            double progress = -1;
            if (globalProgress.getProgress() instanceof SimpleProgress) {
                progress = ((SimpleProgress) globalProgress.getProgress()).getProgress().intValue();
                HashMap<String, Object> hashMap = (HashMap<String, Object>) currentTask.getTag();
                if (hashMap != null) {
                    String partId = (String) hashMap.get("partId");

                    updateProgress(partId, progress);
                    _document.getDocumentStatus().setResourcesProgress(globalProgressValue);

                    // Listeners hear only events whose progress is a SimpleProgress and whose task
                    // carries a tag map.
                    for (UpdateListener listener : _listeners) {
                        listener.onUpdate(partId, progress, globalProgressValue);
                    }

                }
            }
        }
    };

    SimpleEvent _globalCompleteListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> issueTask = (Task<?, ?, ?>) sender;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) issueTask.getTag();
            if (hashMap != null) {
                String partId = (String) hashMap.get("partId");
                // Each completion event of a part not yet counted counts one more part; once the count
                // equals the document's part count, the whole document is marked available and the map
                // is emptied.
                if (_parts.remove(partId) != null) {
                    _nbParts++;
                }
                if (_document.getParts().size() == _nbParts) {
                    _document.getDocumentStatus().setResourcesAvailable(true);
                    _parts.clear();
                }

                // Page flags are set separately from the count, and only for pages whose resource
                // folder now exists.
                List<Page> pages = _document.getPart(partId);
                if (pages != null) {
                    for (Page page : pages) {
                        File resourceDir = new File(page.getResourcesPath());
                        if (resourceDir.exists()) {
                            page.getStatus().setResourcesAvailable(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Used by restoreState during construction, so that scan sees only subfolders of the parts
     * folder.
     */
    FileFilter dirFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

}
