/*
 * Removes duplicate loads and spreads each result across the waiting callers, all keyed by a task
 * ID. schedule answers from the in-memory results map when it can. It starts at most one database
 * run and one web-service run per task at a time, and queues each caller's callback on the
 * matching list. A Job subclass does the loading in runDB or runWS and finishes through
 * cacheAndNotify. That call stores good results, notifies and clears the queued callbacks, and
 * records the task in the request timers after a successful web-service run. Each running list is
 * the lock for its callback map.
 */
package com.ralvavan.dp.kioskkit.service;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.cache.CacheRequestTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scheduler<CallbackType, CacheType>
{
    /**
     * Last good result for each task ID, written by Job.cacheAndNotify.
     */
    private Map<String, CacheType> _cache = new HashMap<String, CacheType>();
    /**
     * Holds the task IDs whose web-service run succeeded. Its isUpToDate answer decides whether a
     * cached entry is fresh.
     */
    private final CacheRequestTimer<String> _requestTimers = new CacheRequestTimer<String>();
    /**
     * Task IDs with a run in flight. Each list is synchronised together with its callback map.
     */
    private final List<String> _dbRunning = new ArrayList<String>();
    private final List<String> _wsRunning = new ArrayList<String>();
    /**
     * Callbacks waiting on a task's pending run. A task's list exists only until that run
     * completes or stop is called.
     */
    private Map<String, CopyOnWriteArrayList<CallbackType>> _dbCallbacks = new HashMap<String, CopyOnWriteArrayList<CallbackType>>();
    private Map<String, CopyOnWriteArrayList<CallbackType>> _wsCallbacks = new HashMap<String, CopyOnWriteArrayList<CallbackType>>();
    
    /**
     * With FLAG_CACHE|FLAG_WEBSERVICE and a stale cached entry, cb gets the stale result at once
     * with FLAG_MORE_CALLS set. cb is then queued for a single web-service run.
     */
    public void schedule(@NonNull String taskID, int flags, @NonNull Job request, CallbackType cb) {
        // 0x2 requests the web service, 0x1 the cache, 0x2000 skips the database
        boolean shouldRequestWS = (flags & Callback.FLAG_WEBSERVICE) > 0;
        boolean shouldRequestCache = (flags & Callback.FLAG_CACHE) > 0;
        boolean ignoreDB = (flags & Callback.FLAG_OPTION_IGNORE_DATABASE) > 0;
        if (shouldRequestCache)
        {
            // 0x10000 tells the callback that a web service answer will follow
            int currentFlags = Callback.FLAG_CACHE | (shouldRequestWS ? Callback.FLAG_MORE_CALLS : 0);
            CacheType cache = _cache.get(taskID);
            if (cache != null)
            {
                // With a fresh cache, the web-service request goes ahead only when it is forced or
                // already pending. If it is pending, cb joins that run's listeners below.
                if (_requestTimers.isUpToDate(taskID)) {
                    // 0x1000 forces the web service request even with an up-to-date cache
                    shouldRequestWS = ((flags & Callback.FLAG_OPTION_FORCE_WEBSERVICE) > 0 || _wsRunning.contains(taskID)) && shouldRequestWS;
                    // Recomputed because shouldRequestWS may have just become false, and
                    // FLAG_MORE_CALLS must not promise a second answer.
                    currentFlags = Callback.FLAG_CACHE | (shouldRequestWS ? Callback.FLAG_MORE_CALLS : 0);
                    request.notifyCB(cb, cache, currentFlags, ConnectionError.NO_ERROR);
                } else {
                    // The stale entry's timer record is dropped. The web-service request, if asked
                    // for, still proceeds below.
                    _requestTimers.remove(taskID);
                    // 0x800 drops the outdated cached results
                    if ((flags & Callback.FLAG_OPTION_IGNORE_OUTDATED_CACHE) == 0) {
                        request.notifyCB(cb, cache, currentFlags, ConnectionError.NO_ERROR);
                    }
                }
            } else if (!ignoreDB) {
                // On a cache miss only the first caller for a task starts runDB. Later callers
                // queue until cacheAndNotify with FLAG_CACHE, or stop, clears the entry. With the
                // ignore-database flag a miss gives no cache answer at all.
                synchronized (_dbRunning) {
                    final boolean shouldTriggerDB = !_dbRunning.contains(taskID);
                    addCallback(_dbCallbacks, taskID, cb);
                    if (shouldTriggerDB)
                    {
                        _dbRunning.add(taskID);
                        request.runDB(currentFlags);
                    }
                }
            }
        }

        if (shouldRequestWS) {
            synchronized (_wsRunning){
                // The same one-run-per-task rule applies to the web service. runWS receives
                // FLAG_WEBSERVICE alone, not the caller's flags.
                final boolean shouldTriggerWS = !_wsRunning.contains(taskID);
                addCallback(_wsCallbacks, taskID, cb);
                if (shouldTriggerWS) {
                    _wsRunning.add(taskID);
                    request.runWS(Callback.FLAG_WEBSERVICE);
                }
            }
        }
    }

    /**
     * Reflects only successful web-service completions, because only they add the task to the
     * timers.
     */
    public boolean hasBeenRequested(String taskId){
        return _requestTimers.isUpToDate(taskId);
    }

    /**
     * Forgets pending callbacks and running marks without cancelling the Job. If that Job still
     * finishes, its results are cached but nobody is notified. The next schedule call starts a new
     * run.
     */
    public void stop(String taskId) {
        synchronized (_dbRunning) {
            _dbCallbacks.remove(taskId);
            _dbRunning.remove(taskId);
        }
        synchronized (_wsRunning) {
            _wsCallbacks.remove(taskId);
            _wsRunning.remove(taskId);
        }
    }

    private void addCallback(final Map<String, CopyOnWriteArrayList<CallbackType>> store, final String taskID, final CallbackType cb ){
        CopyOnWriteArrayList<CallbackType> listeners = store.get(taskID);
        if(listeners == null) {
            listeners = new CopyOnWriteArrayList<CallbackType>();
            store.put(taskID, listeners);
        }

        // A callback already queued for the task, by equals, is not added again, so it is notified
        // once per run.
        if(!listeners.contains(cb)){
            listeners.add(cb);
        }
    }
    
    public void clearQueriesCache() {
        _cache.clear();
    }

    public void clearRequestsCache() {
        _cache.clear();
    }

    /**
     * Both helpers clear the same results map. The request timers are left untouched.
     */
    public void clearCache() {
        clearQueriesCache();
        clearRequestsCache();
    }

    /**
     * A non-static inner class, so cacheAndNotify can reach this scheduler's maps and locks. It
     * keeps the task ID and the flags it was created with.
     */
    public abstract class Job
    {
        String _taskID;
        int _originalFlags;

        public Job(final String taskID, final int originalFlags) {
            _taskID = taskID;
            _originalFlags = originalFlags;
        }

        public final void cacheAndNotify(final CacheType results, final int flags, @NonNull final ConnectionError error) {
            final boolean resultNotNull = results != null;
            // Only non-null, error-free results replace the cached entry. A failed load keeps the
            // previous value for later cache hits.
            if (resultNotNull && error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                _cache.put(_taskID, results);
            }
            if ((flags & Callback.FLAG_CACHE) > 0) {
                synchronized (_dbRunning) {
                    // With 0x100 in the original flags, empty database results are not notified
                    if (resultNotNull || (_originalFlags & Callback.FLAG_OPTION_IGNORE_NULL_CACHE) == 0) {
                        CopyOnWriteArrayList<CallbackType> listeners = _dbCallbacks.get(_taskID);
                        if (listeners != null) {
                            for (CallbackType cb : listeners) {
                                notifyCB(cb, results, flags, error);
                            }
                        }
                    }
                    // Clearing these lets the next schedule call trigger runDB again. It happens
                    // even when notification was skipped.
                    _dbRunning.remove(_taskID);
                    _dbCallbacks.remove(_taskID);
                }
            }

            // Flags that carry both FLAG_CACHE and FLAG_WEBSERVICE pass through both branches.
            if ((flags & Callback.FLAG_WEBSERVICE) > 0) {
                synchronized (_wsRunning) {
                    CopyOnWriteArrayList<CallbackType> listeners = _wsCallbacks.get(_taskID);
                    if (listeners != null) {
                        for (CallbackType cb : listeners) {
                                notifyCB(cb, results, flags, error);
                        }
                    }
                    _wsRunning.remove(_taskID);
                    _wsCallbacks.remove(_taskID);
                    // Only a successful run refreshes the timer that schedule and hasBeenRequested
                    // consult.
                    if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                        _requestTimers.add(_taskID);
                    }
                }
            }
        }
        
        /**
         * Adapts the results to CallbackType's own call. schedule calls it for direct cache
         * answers, and cacheAndNotify calls it for each queued listener.
         */
        public abstract void notifyCB(final CallbackType delegateCallback, final CacheType results, final int flags, @NonNull final ConnectionError error);
        
        /**
         * Receives FLAG_CACHE, plus FLAG_MORE_CALLS when a web-service call will follow. The run
         * must end with cacheAndNotify carrying FLAG_CACHE; otherwise the task stays marked
         * running and later callers only queue.
         */
        public abstract void runDB(int originalFlag);

        public abstract void runWS(int originalFlag);
        
    }
}
