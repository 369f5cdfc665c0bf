/*
 * Collects reading and store analytics events and sends them to pluggable stat back ends. Callers
 * report activity through methods such as isAtPage, triggerAction or loginUser; while at least one
 * settings type is registered, each builds a StatEvent, and sendStatEvent asks
 * StatOperationFactory for one operation per registered type and posts it to a TasksManager.
 * Failed operations that ask to be restored hand back a map, which is queued in stats, saved by
 * storeStats to a private file and replayed by sendPendingEvents after the next success or at
 * construction. The open page stays in currentPageEvent and is sent, with its elapsed duration,
 * only when it is sealed. StatOperationListener instances are told of page, sub-page, link, media
 * and action calls whether or not tracking is registered.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.TasksManager;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsController {

    /**
     * Shared instance created lazily by getInstance and cleared by releaseInstance.
     */
    private static StatsController sStatsController = null;
    /**
     * Registered settings keyed by their type; an empty array means isRegisteredForStats is false
     * and no event is built.
     */
    private SparseArray<StatSettings> _currentSettings;
    /**
     * Id attached as issue id to page, link, media and action events; changing it in register
     * drops all earlier settings.
     */
    private String _statsId;
    /**
     * Page event that is open but not yet sent; sealEvent sends it with a "dur" value measured
     * from its date.
     */
    private StatEvent currentPageEvent;
    private Context _context;
    private TasksManager _tasksManager;
    private CopyOnWriteArrayList<StatOperationListener> _statOperationListener;
    /**
     * Parameter maps of operations that could not be delivered, waiting for sendPendingEvents;
     * this is the object written to and read from "statistics.stat".
     */
    private ConcurrentLinkedQueue<HashMap<String, Object>> stats;
    private String _applicationName;

    private static String sUserIdentifier = null;
    /**
     * Global switch checked by isRegisteredForStats; false stops event building but not listener
     * notification.
     */
    public static boolean sAppTrackingEnable = true;

    /**
     * The context from the first call is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static StatsController getInstance(Context context) {
        if (sStatsController == null) {
            sStatsController = new StatsController(context);
        }
        return sStatsController;
    }

    public static void releaseInstance() {
        if (sStatsController != null) {
            StatOperation statOperation;
            // Builds one operation per registered type with a null event only so that each back
            // end can release what it holds.
            for (int i = 0, size = sStatsController._currentSettings.size(); i < size; i++) {
                int key = sStatsController._currentSettings.keyAt(i);
                statOperation = StatOperationFactory.create(sStatsController._context, key, null, sStatsController._currentSettings.get(key));
                if (statOperation != null) {
                    statOperation.release();
                }
            }
            // The context is dropped before the instance, so any reference to the old controller
            // kept elsewhere can no longer reach files or resources.
            sStatsController._context = null;
        }
        sStatsController = null;
    }

    public static String getUserIdentifier() {
        return sUserIdentifier;
    }

    public static void setUserIdentifier(String userIdentifier) {
        sUserIdentifier = userIdentifier;
    }

    /**
     * Returns "" for a null or empty user id; otherwise the user id and publication id are placed
     * between two fixed strings and the whole is hashed with MD5, so the same pair always gives
     * the same value.
     */
    public static String getAnonymisedUserLogin(@Nullable String userId, @Nullable String publicationId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String anonymisedUserId = "Gug0naT3aB7tauT3xEaJMsXatx4DgiTwLpxWvpoHT2" + userId + "ciRj1oK3gHef7jOpUXX9PhChDxmVunJTjqGpXaRaq9" + publicationId;
        return MD5.getHashString(anonymisedUserId);
    }

    public StatsController(Context context) {
        _currentSettings = new SparseArray<StatSettings>();

        // Built before restoreStats and sendPendingEvents run, because sendPendingEvents attaches
        // this listener to every operation it posts.
        completeListener = new GenericEvent<Boolean>() {
            @Override
            public void performed(Object sender, EventArgs<Boolean> e) {
                StatOperation statOperation = (StatOperation) sender;
                boolean success = e.getValue1();
                // A success is taken as a sign the service is reachable again, so the queued maps
                // are replayed.
                if (success) {
                    // Ok so lets send stored stats here...
                    sendPendingEvents();
                } else if (statOperation.restoreIfNoService()) {
                    // Stats will be send later... first time the app log to internet the content will then be sent...
                    HashMap<String, Object> restoredData = statOperation.restoredData();
                    // Add offline key only on event with connection number
                    if (restoredData.get("cn") != null) {
                        // The "cn" value is replaced, not added, so only maps that already carry
                        // that key are marked as sent offline.
                        restoredData.put("cn", "offline");
                    }
                    // Kept in memory only; the map reaches the file the next time storeStats is
                    // called.
                    stats.add(restoredData);
                }
            }
        };

        exceptionListener = new GenericEvent<Exception>() {
            @Override
            public void performed(Object sender, EventArgs<Exception> e) {
                StatOperation statOperation = (StatOperation) sender;
                // The operation decides whether its data is worth keeping; if it answers false the
                // event is dropped.
                if (statOperation.restoreIfNoService()) {
                    // Stats will be send later... first time the app log to
                    // internet the content will then be sent...
                    stats.add(statOperation.restoredData());
                }
            }
        };

        _context = context;
        this._tasksManager = new TasksManager();
        _applicationName = "";
        // Must run before the size check below, since restoreStats is what assigns the stats
        // queue.
        restoreStats();

        if (stats.size() > 0) {
            // Runs before the factory classes below are registered, so a stored map is rebuilt
            // here only if its factory is already registered; other maps stay queued.
            sendPendingEvents();
        }

        // A copy-on-write list lets the perform methods iterate while listeners are added or
        // removed.
        this._statOperationListener = new CopyOnWriteArrayList<StatOperationListener>();

        // dynamically load classes implementing the StatOperationFactory interface
        String[] strings = context.getResources().getStringArray(R.array.analytics_reader_classes);
        if (strings != null) {
            for (String clazz : strings) {
                // you could argue the loading/instantiating logic should be taken out of the StatsController,
                // but for now that'll do
                try {
                    // Each entry must name a StatOperationFactory class with a public no-argument
                    // constructor; it is registered under the type it reports.
                    Class<?> claz = Class.forName(clazz);
                    Constructor<?> c = claz.getConstructor();
                    StatOperationFactory factory = (StatOperationFactory) c.newInstance();
                    StatOperationFactory.register(factory.getStatType(), factory);
                } catch (Exception e) {
                    Log.e("ReaderActivity", "Problem loading this Analytics controller (" + clazz + "), did you link" +
                            " your app against it? (it's probably in 'com.ralvavan:afdpstats')");
                }

            }
        }
    }

    public StatEvent getCurrentPageEvent() {
        return currentPageEvent;
    }

    public void setCurrentPageEvent(StatEvent currentPageEvent) {
        this.currentPageEvent = currentPageEvent;
    }

    public void addStatOperationListener(StatOperationListener statOperationListener) {
        // The contains check keeps a listener from being added twice, so each one is notified once
        // per call.
        if (!this._statOperationListener.contains(statOperationListener)) {
            this._statOperationListener.add(statOperationListener);
        }
    }

    public void removeStatOperationListener(StatOperationListener statOperationListener) {
        if (this._statOperationListener.contains(statOperationListener)) {
            this._statOperationListener.remove(statOperationListener);
        }
    }

    /***********************************************************************************************
     ************************************** Local storage methods **********************************
     */

    public void restoreStats() {
        // Without a saved file the queue starts empty; with one, its serialized queue is read back
        // whole.
        File f = _context.getFileStreamPath("statistics.stat");
        if (!f.exists()) {
            stats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
        } else {

            FileInputStream fi = null;
            ObjectInputStream oi = null;

            try {
                fi = _context.openFileInput("statistics.stat");
                oi = new ObjectInputStream(fi);
                // The unchecked cast relies on storeStats having written this exact queue type.
                stats = (ConcurrentLinkedQueue<HashMap<String, Object>>) oi.readObject();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (oi != null) {
                        oi.close();
                    }
                } catch (IOException e) {
                    Log.e("DPStats", "Can not store data");
                }
            }
            // an unreadable file must not leave the queue unset
            if (stats == null) {
                stats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            }
        }
    }

    public void storeStats() {
        FileOutputStream fo = null;
        ObjectOutputStream os = null;

        // store only if stats collection isn't empty
        if (stats.size() > 0) {
            try {
                // Mode 0 is the private mode, and the file is overwritten with the whole current
                // queue.
                fo = _context.openFileOutput("statistics.stat", 0);
                os = new ObjectOutputStream(fo);
                os.writeObject(stats);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (fo != null) {
                        fo.close();
                    }
                } catch (IOException e) {
                    Log.e("DPStats", "Can not store data");
                }
            }
        }
        // Otherwise clean the old version of the file
        else {
            // Deleting the file and resetting the queue keeps memory and disk agreeing that
            // nothing is pending.
            cleanStats();
        }
    }

    /**
     * Replaces the queue object instead of clearing it, so an iterator already taken over the old
     * queue still sees its items.
     */
    public void cleanStats() {
        _context.deleteFile("statistics.stat");
        stats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
    }

    /***********************************************************************************************
     ***************************************** End of local storage ********************************
     */

    private void sendStatEvent(StatEvent statEvent) {
        StatOperation statOperation;
        // One operation is posted per registered type, so an event goes to every back end
        // currently registered.
        for (int i = 0, size = _currentSettings.size(); i < size; i++) {
            int key = _currentSettings.keyAt(i);
            statOperation = StatOperationFactory.create(_context, key, statEvent, _currentSettings.get(key));
            if (statOperation == null) {
                Log.d("StatsController", "Can't create StatOperation from factories for: " + statEvent);
                // The loop stops at the first type whose factory returns null, so types after it
                // in the array get no operation for this event.
                break;
            }
            // Attaching both listeners is what lets a failed or unreachable send be queued for a
            // later attempt.
            statOperation.addWeakCompleteListener(completeListener);
            statOperation.addWeakExceptionListener(exceptionListener);
            _tasksManager.post(statOperation);
        }
    }

    /**
     * Carries the issue id and the open page's id, with duration, ratio and media id in the extras
     * under "dur", "rat" and "media"; unlike the other builders it sets no user id or application
     * name.
     */
    public void watchMedia(String mediaId, StatEventType statEventType, long duration, double ratio, String info) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setIssueId(_statsId);
            statEvent.setPageId(currentPageEvent.getPageId());
            statEvent.setStatsInfo(info);
            statEvent.setDate(new Date());
            statEvent.setType(statEventType);
            HashMap<String, Object> extraInfos = new HashMap<String, Object>();
            extraInfos.put("dur", duration);
            extraInfos.put("rat", ratio);
            extraInfos.put("media", mediaId);
            statEvent.setExtraInfos(extraInfos);
            sendStatEvent(statEvent);
        }
    }


    /**
     * Each kiosk method below sends at once; none touches currentPageEvent, so they work outside
     * any open reading session.
     */
    public void launchApp(String appId) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setAppId(appId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKLAUNCHAPP);
            sendStatEvent(statEvent);
        }
    }

    public void readIssue(String issueId, String issueName) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(issueId);
            statEvent.setIssueName(issueName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKREADISSUE);
            sendStatEvent(statEvent);
        }
    }

    public void downloadIssue(String issueId, String issueName) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(issueId);
            statEvent.setIssueName(issueName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKDOWNLOADISSUE);
            sendStatEvent(statEvent);
        }
    }

    public void removeIssue(String issueId, String issueName) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(issueId);
            statEvent.setIssueName(issueName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKREMOVEISSUE);
            sendStatEvent(statEvent);
        }
    }

    /**
     * The product id is carried in the issue id field, with the purchase details in their own
     * fields.
     */
    public void validateBuyOrder(String productId, String transactionId, String sku, String store, String itemName, String price) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(productId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKBUYCOMPLETED);
            statEvent.setTransactionId(transactionId);
            statEvent.setSku(sku);
            statEvent.setStoreName(store);
            statEvent.setItemName(itemName);
            statEvent.setPrice(price);
            sendStatEvent(statEvent);
        }
    }

    public void cancelBuyOrder(String productId, String transactionId) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(productId);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKBUYCANCELED);
            statEvent.setTransactionId(transactionId);
            sendStatEvent(statEvent);
        }
    }

    /**
     * When a video is played by user.
     *
     * @param idVideo  the video id
     * @param duration duration the video was played
     * @param ratio    the percentage the video was viewed (duration / duration the video should play to be
     *                 considered as viewed)
     * @param viewId   the id of the reading view where the video is played (for example the document id)
     */

    public void watchVideo(String idVideo, long duration, double ratio, String viewId) {
        watchMedia(idVideo, StatEventType.VIDEO, duration, ratio, viewId);
        // Listeners are notified even when tracking is off, because this call sits outside any
        // registration check.
        performWatchVideo(idVideo, duration, ratio, viewId);
    }

    /**
     * When a podcast is played by user.
     *
     * @param idPodcast the podcast id
     * @param duration  duration the podcast was played
     * @param ratio     the percentage the podcast was viewed (duration / duration the podcast should play to be
     *                  considered as viewed)
     * @param viewId    the id of the reading view where the podcast is played
     */
    public void listenPodcast(String idPodcast, long duration, double ratio, String viewId) {
        watchMedia(idPodcast, StatEventType.PODCAST, duration, ratio, viewId);
        // As with video, the event is built only when registered, but listeners are always
        // notified.
        performListenPodcast(idPodcast, duration, ratio, viewId);
    }

    /**
     * When a link is touched by user.
     *
     * @param target the link target
     * @param viewId the id of the reading view where the link is touched (for example the document id)
     */
    public void selectLink(String target, String viewId) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(_statsId);
            // This method also dereferences currentPageEvent without a null check. The link
            // target is sent in the extraInfos map.
            statEvent.setPageId(currentPageEvent.getPageId());
            statEvent.setStatsInfo(viewId);
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.LINK);
            HashMap<String, Object> extraInfos = new HashMap<String, Object>();
            extraInfos.put("link", target);
            statEvent.setExtraInfos(extraInfos);
            sendStatEvent(statEvent);
        }
        // Runs whether or not the event was sent, so listeners see every link selection.
        performSelectLink(target, viewId);
    }

    /**
     * This method should be called whenever a significant action is made by user. For example when a product is ordered.
     * Many type of action can be called here.
     *
     * @param type the type of action
     * @param info an optionnal description of the action
     */
    public void triggerAction(StatEventType type, String info) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(_statsId);
            // The page id is added only when a page is open, so actions can be reported outside a
            // page.
            if (currentPageEvent != null) {
                statEvent.setPageId(currentPageEvent.getPageId());
            }
            statEvent.setStatsInfo(info);
            statEvent.setDate(new Date());
            statEvent.setType(type);
            sendStatEvent(statEvent);
        }
        performTriggerAction(type, info);
    }

    /***********************************************************************************************
     ************************************** Start/End of session methods ***************************
     */
    public boolean isRegisteredForStats() {
        // All three conditions are needed: the global switch, a settings array and at least one
        // registered type.
        return sAppTrackingEnable && _currentSettings != null && _currentSettings.size() > 0;
    }

    /**
     *
     * Use Settings which turn on tracking for reading events in the specified format
     * @see {@link StatOperationFactory StatOperationFactory} for other format available.
     *
     * @param uniqueId the id that will be stored with the read event
     * @param type the format you want the events to be stored
     */

    public void register(String uniqueId, int type) {
        // The anonymous settings object only reports the given type, so a type of 0 goes to
        // unregister through the other overload.
        register(uniqueId, new StatSettings() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getType() {
                return type;
            }
        });
    }


    public void register(String id, StatSettings statSettings) {
        // type 0 turns statistics off
        if (statSettings.getType() != 0) {
            // The open page is sealed first so it is sent under the settings in force when it was
            // read, before they change.
            sealCurrentPage();
            // Same id adds a type: register("A", 1) then register("A", 2) keeps both; a later
            // register("B", 1) clears them and keeps only type 1 under "B".
            if (_statsId == null || !_statsId.equals(id)) {
                _currentSettings.clear();
                _statsId = id;
            }
            // A second registration of the same type replaces the earlier settings for that type.
            _currentSettings.put(statSettings.getType(), statSettings);
        } else {
            unregister();
        }
    }

    /**
     * Unregister for stats. No reading go through until register id called again
     */
    public void unregister() {
        // Sealing must come before clearing, because sealEvent sends only while settings are
        // registered.
        sealCurrentPage();
        _currentSettings.clear();
        _statsId = null;
    }

    public void sealEvent(StatEvent statEvent) {
        // Nothing is sent without an open page, since the duration is measured from
        // currentPageEvent's date.
        if (currentPageEvent == null || statEvent == null) {
            return;
        }

        if (isRegisteredForStats()) {
            Date d = new Date();

            // Elapsed milliseconds since the open page began; for a page opened at 1000 ms and
            // sealed at 4000 ms, "dur" is 3000.
            long duration = d.getTime() - currentPageEvent.getDate().getTime();

            HashMap<String, Object> h = statEvent.getExtraInfos();
            if (h == null) {
                h = new HashMap<String, Object>();
                // Existing extras such as "out" are kept, and "dur" is added to them.
                statEvent.setExtraInfos(h);
            }
            h.put("dur", duration);

            sendStatEvent(statEvent);
        }
    }

    public void sealCurrentPage() {
        if (isRegisteredForStats()) {
            sealEvent(currentPageEvent);
            // Cleared only when registered, so unregistered calls leave the open page in place.
            currentPageEvent = null;
        }
    }
    /***********************************************************************************************
     *************************************** End of start/end session methods **********************
     */

    public void pageViewed(String title) {
        // Sent at once as a content view with the title as page id and no issue id; it does not
        // open or seal a page.
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.CONTENT_VIEW);
            statEvent.setPageId(title);
            sendStatEvent(statEvent);
        }
    }

    public void isAtPage(String pageId, String info, String title) {
        // A null title becomes "" so the event and the listeners get a non-null title.
        String t = title;
        if (t == null) {
            t = "";
        }
        if (isRegisteredForStats()) {

            // A repeat call for the page already open does nothing here, so the open page keeps
            // its start time.
            if (currentPageEvent == null || !currentPageEvent.getPageId().equals(pageId)) {
                String outcome = null;
                if (currentPageEvent != null) {
                    // The previous page id is taken before sealing, because sealing clears
                    // currentPageEvent.
                    outcome = currentPageEvent.getPageId();
                }
                // Sends the previous page with its duration; for p1 then p2, p1 goes out with
                // "dur" and p2 opens with "out" set to p1.
                sealCurrentPage();
                StatEvent statEvent = new StatEvent();
                statEvent.setUserId(StatsController.getUserIdentifier());
                statEvent.setApplicationName(_applicationName);
                statEvent.setIssueId(_statsId);
                statEvent.setPageId(pageId);
                statEvent.setTitle(t);
                statEvent.setStatsInfo(info);
                statEvent.setDate(new Date());
                statEvent.setType(StatEventType.READ);
                if (!TextUtils.isEmpty(outcome)) {
                    HashMap<String, Object> extraInfos = new HashMap<String, Object>();
                    extraInfos.put("out", outcome);
                    statEvent.setExtraInfos(extraInfos);
                }
                // The new page is held, not sent; it goes out only when the next page, a
                // registration change or an explicit seal closes it.
                currentPageEvent = statEvent;
            }
        }
        performIsAtPage(pageId, info, t);
    }

    public void isAtSubPage(String viewId) {
        // An empty view id is ignored for tracking, but listeners are still notified below.
        if (isRegisteredForStats() && !TextUtils.isEmpty(viewId)) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(StatsController.getUserIdentifier());
            statEvent.setApplicationName(_applicationName);
            statEvent.setIssueId(_statsId);
            statEvent.setPageId(currentPageEvent.getPageId());
            statEvent.setStatsInfo(viewId);
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.SUBLAYOUT);
            // The sub-page replaces the open page without sealing it, so the next seal sends this
            // SUBLAYOUT event and times it from the sub-page's start.
            currentPageEvent = statEvent;
        }
        performIsAtSubPage(viewId);
    }

    public void logoutUser(String anonymisedUserId) {
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            // The id passed in is used rather than the stored identifier, which is cleared only
            // after the event is built.
            statEvent.setUserId(anonymisedUserId);
            statEvent.setApplicationName(_applicationName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKUSERLOGOUT);
            sendStatEvent(statEvent);
        }

        // Cleared even when not registered, so later events carry "" as the user id.
        StatsController.setUserIdentifier("");
    }

    public void loginUser(String anonymisedUserId) {
        // Stored before the check, so later events carry this id even if tracking is registered
        // only afterwards.
        StatsController.setUserIdentifier(anonymisedUserId);
        if (isRegisteredForStats()) {
            StatEvent statEvent = new StatEvent();
            statEvent.setUserId(anonymisedUserId);
            statEvent.setApplicationName(_applicationName);
            statEvent.setStatsInfo("");
            statEvent.setDate(new Date());
            statEvent.setType(StatEventType.KIOSKUSERLOGIN);
            sendStatEvent(statEvent);
        }
    }

    /**
     * Passed to operations as weak listeners, so these fields keep the listener objects alive as
     * long as the controller lives.
     */
    GenericEvent<Boolean> completeListener;
    GenericEvent<Exception> exceptionListener;

    public void sendPendingEvents() {
        if (stats.size() > 0) {
            HashMap<String, Object> params;

            // The iterator is taken before cleanStats replaces the queue, so the loop walks the
            // old items while any re-queued or newly failed map lands in the new queue.
            Iterator<HashMap<String, Object>> iter = stats.iterator();
            // Deleting the file first means a map reappears on disk only if it fails again and
            // storeStats runs afterwards.
            cleanStats(); // clean the previous stored file...

            while (iter.hasNext()) {
                params = iter.next();

                // Each stored map is turned back into an operation by the factory; a map with no
                // matching registered factory is queued again for a later pass.
                StatOperation statOperation = StatOperationFactory.create(_context, params);
                if (statOperation == null) {
                    stats.add(params);
                    continue;
                }
                statOperation.addWeakCompleteListener(completeListener);
                statOperation.addWeakExceptionListener(exceptionListener);
                // Each replayed operation gets the same listeners, so a map that fails again
                // returns to the queue.
                _tasksManager.post(statOperation);
            }
        }
    }

    public String getApplicationName() {
        return _applicationName;
    }

    public void setApplicationName(String applicationName) {
        this._applicationName = applicationName;
    }

    private void performIsAtPage(String pageId, String info, String title) {
        // Listeners are called in the order they were added, on the caller's thread.
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.isAtPage(this, pageId, info, title);
        }
    }

    private void performIsAtSubPage(String viewId) {
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.isAtSubPage(this, viewId);
        }
    }

    private void performSelectLink(String target, String viewId) {
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.selectLink(this, target, viewId);
        }
    }

    private void performWatchVideo(String idVideo, long duration, double ratio, String viewId) {
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.watchVideo(this, idVideo, duration, ratio, viewId);
        }
    }

    private void performListenPodcast(String idPodcast, long duration, double ratio, String viewId) {
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.listenPodcast(this, idPodcast, duration, ratio, viewId);
        }
    }

    private void performTriggerAction(StatEventType type, String info) {
        for (StatOperationListener statOperationListener : _statOperationListener) {
            statOperationListener.triggerAction(this, type, info);
        }
    }
}
