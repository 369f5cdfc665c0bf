/*
 * Serves lists of featured items by key through two paths that share caches and merge duplicate
 * calls. getFeaturedItemsWithKey reads stored data through the controller on an AsyncTask, while
 * requestFeaturedItemsWithKey asks the controller for a server fetch and keeps the results when it
 * succeeds. Both paths build a task id from the key and the current user's crypted mail and keep a
 * listener list for that id. Each starts at most one task per id while its running flag is set,
 * then notifies every listener gathered meanwhile and clears the list and the flag. Fetched items
 * fill an item cache by id and a query cache from task id to id list, so a later local read can
 * reuse a server result.
 */
package com.ralvavan.dp.kioskkit.service.featureditem;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemServiceImpl implements FeaturedItemServiceInterface
{
    private Context _context;
    private KioskKitController _kkController;

    /**
     * Item cache by item id, built with 100 as its size argument. Both paths fill it and the local
     * rebuild reads from it.
     */
    private CacheService<String, FeaturedItem> _featuredItemsCache;
    /**
     * Maps a task id to the ordered item ids last stored for it. A hit lets the local path skip
     * the full lookup by key.
     */
    private CacheService<String, List<String>> _featuredItemsQueriesCache;

    /**
     * Task ids with a local read in flight. Any id found here makes later calls for it join the
     * existing read instead of starting another.
     */
    private List<String> _featuredItemsDBIsRunning;
    private List<String> _featuredItemsRequestIsRunning;
    /**
     * Listeners waiting on each task id. CopyOnWriteArrayList lets the stop methods remove a
     * listener while a completion loop iterates, without a ConcurrentModificationException.
     */
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>> _featuredItemsRequestServiceListener;
    /**
     * Records task ids whose server fetch succeeded. hasFeaturedItemsAlreadyBeenRequested checks
     * it through isUpToDate.
     */
    private CacheRequestTimer<String> _featuredItemsRequestedList;

    public FeaturedItemServiceImpl(Context context)
    {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);

        _featuredItemsCache = new CacheService<String, FeaturedItem>(100);
        _featuredItemsQueriesCache = new CacheService<String, List<String>>(10);

        _featuredItemsDBIsRunning = new ArrayList<String>();
        _featuredItemsRequestIsRunning = new ArrayList<String>();
        _featuredItemsRequestedList = new CacheRequestTimer<String>();

        _featuredItemsDBServiceListener = new HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>>();
        _featuredItemsRequestServiceListener = new HashMap<String, CopyOnWriteArrayList<FeaturedItemServiceListener>>();
    }

    @Override
    public void getFeaturedItemsWithKey(@NonNull final String key, final FeaturedItemServiceListener featuredItemServiceListener)
    {
        // The task id also carries the user, so key "home" with crypted mail "x1" gives "home x1".
        // Two accounts therefore never share listeners or cached id lists.
        final String taskId = getTaskId(key, getCryptedUserId());

        CopyOnWriteArrayList<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
        if (featuredItemServiceListenerList == null)
        {
            featuredItemServiceListenerList = new CopyOnWriteArrayList<FeaturedItemServiceListener>();
            _featuredItemsDBServiceListener.put(taskId, featuredItemServiceListenerList);
        }

        // A listener registered twice for one task is kept once, so it is called once per
        // completion.
        if (!featuredItemServiceListenerList.contains(featuredItemServiceListener))
        {
            featuredItemServiceListenerList.add(featuredItemServiceListener);
        }

        // Read after the listener is registered, so a caller joining a running read is still
        // notified by that task's onPostExecute.
        final boolean isRunning = _featuredItemsDBIsRunning.contains(taskId);

        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>()
        {
            private List<FeaturedItem> _featuredItemList = new ArrayList<FeaturedItem>();

            @Override
            protected Void doInBackground(Void... params)
            {
                // Runs on a background thread. A query cache miss loads the full list by key and
                // fills both caches. A hit rebuilds the list from the stored ids, which either
                // path may have written.
                List<String> featuredItemIds = _featuredItemsQueriesCache.get(taskId);

                if (featuredItemIds == null)
                {
                    _featuredItemList = _kkController.getFeaturedItems(key);

                    featuredItemIds = new ArrayList<String>();
                    for (FeaturedItem featuredItem : _featuredItemList)
                    {
                        featuredItemIds.add(featuredItem.getId());
                        _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                    }

                    _featuredItemsQueriesCache.put(taskId, featuredItemIds);
                }
                else
                {
                    _featuredItemList = new ArrayList<FeaturedItem>();
                    setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(featuredItemIds, _featuredItemList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Runs on the main thread. Each listener gets the same list with a null error,
                // since this path makes no connection. The list is removed afterwards, so a later
                // call starts with fresh listeners.
                List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
                if (featuredItemServiceListenerList != null)
                {
                    for (FeaturedItemServiceListener featuredItemServiceListener : featuredItemServiceListenerList)
                    {
                        if (featuredItemServiceListener != null)
                        {
                            featuredItemServiceListener.onRequestFeaturedItemsWithKeyGot(_featuredItemList, null);
                        }
                    }
                    _featuredItemsDBServiceListener.remove(taskId);
                }

                // Clearing the flag lets the next call for this task id start a new read.
                _featuredItemsDBIsRunning.remove(taskId);
            }
        };

        // When a read for this id is already running, the new AsyncTask is built but never
        // executed, and the caller waits on the existing read.
        if (!isRunning)
        {
            _featuredItemsDBIsRunning.add(taskId);

            newAt.execute();
        }
    }

    /**
     * Fills featuredItemList in place, cached items first in id order, then the missing items
     * fetched in one controller call, each also put into the item cache. With ids [a, b, c] and
     * only b cached, the list becomes b followed by a and c in the order the controller returns
     * them. The HashSet drops repeated missing ids before the fetch.
     */
    private void setFeaturedItemListFromFeaturedItemIdsFromDBAndCache(List<String> featuredItemIds, List<FeaturedItem> featuredItemList)
    {
        Set<String> featuredItemIdsListNotInCache = new HashSet<String>();
        for (String featuredItemId : featuredItemIds)
        {
            FeaturedItem featuredItem = _featuredItemsCache.get(featuredItemId);
            if (featuredItem != null)
            {
                featuredItemList.add(featuredItem);
            }
            else
            {
                featuredItemIdsListNotInCache.add(featuredItemId);
            }
        }

        List<FeaturedItem> featuredItemListFromDB = _kkController.getFeaturedItemsWithIds(featuredItemIdsListNotInCache);
        for (FeaturedItem featuredItemFromDB : featuredItemListFromDB)
        {
            _featuredItemsCache.put(featuredItemFromDB.getId(), featuredItemFromDB);
        }

        featuredItemList.addAll(featuredItemListFromDB);
    }

    @Override
    public void requestFeaturedItemsWithKey(final String key, final FeaturedItemServiceListener featuredItemServiceListener)
    {
        // Built the same way as on the local path, so both paths read and write the same query
        // cache entry.
        final String taskId = getTaskId(key, getCryptedUserId());

        CopyOnWriteArrayList<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (featuredItemServiceListenerList == null)
        {
            featuredItemServiceListenerList = new CopyOnWriteArrayList<FeaturedItemServiceListener>();
            _featuredItemsRequestServiceListener.put(taskId, featuredItemServiceListenerList);
        }

        if (!featuredItemServiceListenerList.contains(featuredItemServiceListener))
        {
            featuredItemServiceListenerList.add(featuredItemServiceListener);
        }

        final boolean isRunning = _featuredItemsRequestIsRunning.contains(taskId);

        // The Runnable is invoked directly rather than posted, so the controller call starts on
        // the calling thread. Listeners are notified whenever the controller fires its callback.
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // The language code of the device's default locale, such as "fr", is sent along
                // with the key.
                _kkController.requestFeaturedItems(key, Locale.getDefault().getLanguage(), new KioskKitFeaturedItemListener()
                {
                    @Override
                    public void onFeaturedItemsRetrieved(@NonNull String key, @NonNull String languageCode, @NonNull List<FeaturedItem> featuredItems, @NonNull ConnectionError connectionError)
                    {
                        // Only a success replaces the query cache entry and marks the task id as
                        // requested. A failure leaves earlier cached data in place.
                        if (ConnectionError.isSuccess(connectionError))
                        {
                            List<String> featuredItemIds = new ArrayList<String>();
                            for (FeaturedItem featuredItem : featuredItems)
                            {
                                featuredItemIds.add(featuredItem.getId());
                                _featuredItemsCache.put(featuredItem.getId(), featuredItem);
                            }

                            _featuredItemsQueriesCache.put(taskId, featuredItemIds);
                            _featuredItemsRequestedList.add(taskId);
                        }

                        // Listeners are told on success and on failure alike, receiving the
                        // controller's items and error unchanged. The list and the running flag
                        // are then cleared so a retry can start.
                        List<FeaturedItemServiceListener> featuredItemsServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
                        if (featuredItemsServiceListenerList != null)
                        {
                            for (final FeaturedItemServiceListener featuredItemServiceListener : featuredItemsServiceListenerList)
                            {
                                if (featuredItemServiceListener != null)
                                {
                                    featuredItemServiceListener.onRequestFeaturedItemsWithKeyGot(featuredItems, connectionError);
                                }
                            }

                            _featuredItemsRequestServiceListener.remove(taskId);
                        }

                        _featuredItemsRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!isRunning)
        {
            _featuredItemsRequestIsRunning.add(taskId);

            task.run();
        }
    }

    /**
     * Only detaches this listener. The running read still finishes, clears its flag and notifies
     * any other listeners.
     */
    @Override
    public void stopGetFeaturedItemsWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener)
    {
        String taskId = getTaskId(key, getCryptedUserId());

        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsDBServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null)
        {
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public void stopRequestFeaturedItemWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener)
    {
        String taskId = getTaskId(key, getCryptedUserId());

        // Works on the server-path listener map only. Listeners waiting on the local path are not
        // affected.
        List<FeaturedItemServiceListener> featuredItemServiceListenerList = _featuredItemsRequestServiceListener.get(taskId);
        if (featuredItemServiceListenerList != null)
        {
            featuredItemServiceListenerList.remove(featuredItemServiceListener);
        }
    }

    @Override
    public boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String key)
    {
        String taskId = getTaskId(key, getCryptedUserId());

        // True only after a successful fetch for this key and user that CacheRequestTimer still
        // reports as up to date. A failed fetch adds no record.
        return _featuredItemsRequestedList.isUpToDate(taskId);
    }

    /**
     * Joins the parts with single spaces, so the id depends on each part's string form and on
     * their order.
     */
    private String getTaskId(Object... objItems)
    {
        return StringUtils.join(objItems, " ");
    }

    public String getCryptedUserId()
    {
        // Read again on every call, so if the account changes, new task ids follow the new
        // account.
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

}
