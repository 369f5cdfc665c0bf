package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayDeque;

/**
 * A service with priority
 * It will be executed in a background thread.
 * The priority is set with PRIORITY_REQUEST key in intent parameter. (default priority is PRIORITY_LOW)
 * Subclass must implements {@link #onHandleIntent(Intent)}
 *
 * This base is mainly taken from IntentService, the difference in this case is the possibility
 * to define the treatment priority.
 */
public abstract class AFPriorityService extends Service {
    /**
     * One FIFO queue per priority level; addMessageInQueue drains high, then medium, then low.
     */
    protected ArrayDeque<Message> _highMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _mediumMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _lowMessages = new ArrayDeque<Message>();

    /**
     * Number of messages handed to the handler and not yet finished; addMessageInQueue never takes
     * it below zero.
     */
    private int _countSendMessage = 0;
    /**
     * The message being processed, or null when idle; a non-null value means another request is
     * already running.
     */
    private Message _lastMessage;
    private int _startId;

    private String _name;
    private boolean _serviceLauched;
    private boolean _redelivery;
    protected boolean _highRequestReceived = false;

    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_LOW = 3;

    /**
     * Priority Key
     */
    public static final String PRIORITY_REQUEST = "AndroidRalvavan.SearchRequest_Priority";

    private volatile Looper _serviceLooper;
    private volatile ServiceHandler _serviceHandler;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
        }

        public void stopHandler(int startId) {
            stopSelf(startId);
        }
    }

    public AFPriorityService(String name) {
        _name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + _name + "]");

        // Installs a default handler that applies to all threads, not only this one.
        HandlerThread.setDefaultUncaughtExceptionHandler(new NoCrashBoxException(this));

        thread.start();

        _serviceLooper = thread.getLooper();
        _serviceHandler = new ServiceHandler(_serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = _serviceHandler.obtainMessage();
        msg.arg1 = startId;
        // default priotity low
        msg.arg2 = intent.getIntExtra(PRIORITY_REQUEST, PRIORITY_LOW);
        msg.obj = intent;

        ResultReceiver searchResultReceiver = intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
        if(searchResultReceiver != null) {
            if(_lastMessage != null) {
                // Code 3 tells the caller that another request is already running.
                searchResultReceiver.send(KioskSearchIntentService.INDEXATION_ALREADY_IN_PROGRESS,null);
            }
        }


        // The first request goes straight to the handler; later ones go through the priority
        // queues.
        if (!_serviceLauched) {
            _serviceLauched = true;
            _startId = msg.arg1;
            _lastMessage = msg;
            ++_countSendMessage;
            _serviceHandler.sendMessage(msg);
        } else {
            // Enqueued before the idle check, so an idle service sends the highest-priority
            // pending message, which may be a different one.
            checkAndAddPriority(msg);

            if (_countSendMessage == 0) {
                addMessageInQueue();
            } else {
                Message copyCurrentMsg = Message.obtain(_lastMessage);

                // re-queue a copy of the current message at the front of its priority queue
                int lastRequestPriority = _lastMessage.arg2;
                // Compares numbers, so this is true when the new request has a higher
                // priority (smaller number). The running request is then queued again at the
                // front of its own level.
                if (msg.arg2 < lastRequestPriority){
                    _highRequestReceived = true;
                    if(lastRequestPriority == PRIORITY_LOW){
                        _lowMessages.addFirst(copyCurrentMsg);
                    } else if(lastRequestPriority == PRIORITY_MEDIUM){
                        _mediumMessages.addFirst(copyCurrentMsg);
                    } else if(lastRequestPriority == PRIORITY_HIGH){
                        _highMessages.addFirst(copyCurrentMsg);
                    }
                }
            }
        }
    }

    /**
     * Subclass use <code>onHandleIntent</code>
     * @see Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return _redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the worker thread; anything still queued in the handler is dropped.
        _serviceLooper.quit();
    }

    /**
     * Unused in current implementation
     *
     * @see Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets intent redelivery preferences.  Usually called from the constructor
     * with your preferred semantics.
     *
     * <p>If enabled is true,
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_REDELIVER_INTENT}, so if this process dies before
     * {@link #onHandleIntent(Intent)} returns, the process will be restarted
     * and the intent redelivered.  If multiple Intents have been sent, only
     * the most recent one is guaranteed to be redelivered.
     *
     * <p>If enabled is false (the default),
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_NOT_STICKY}, and if the process dies, the Intent
     * dies along with it.
     */
    public void setIntentRedelivery(boolean enabled) {
        _redelivery = enabled;
    }

    /**
     * This method invokes on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same service, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * Must be called after each request has been handled, to start the next one. When every queue
     * is empty, the service stops.
     */
    protected void addMessageInQueue() {
        if (_countSendMessage > 0) {
            --_countSendMessage;
        }
        _lastMessage = null;


        // get message with the higher priority
        Message addedMessage = null;
        // get the first messsage
        if (_highMessages != null && _highMessages.size() > 0) {
            addedMessage = _highMessages.pollFirst();
        } else if (_mediumMessages != null && _mediumMessages.size() > 0) {
            addedMessage = _mediumMessages.pollFirst();
        } else if (_lowMessages != null && _lowMessages.size() > 0) {
            addedMessage = _lowMessages.pollFirst();
        } else {
            _serviceHandler.stopHandler(_startId);
        }
        if (addedMessage != null) {
            // This copies arg2, which holds the priority, not arg1, which holds the start id.
            _startId = addedMessage.arg2;
            _lastMessage = addedMessage;
            ++_countSendMessage;
            _serviceHandler.sendMessage(addedMessage);
        } else {
            stopSelf();
        }
    }

    public void checkAndAddPriority(Message msg) {
        if (msg.arg2 == PRIORITY_HIGH) {
            _highMessages.add(msg);
        } else if (msg.arg2 == PRIORITY_MEDIUM) {
            _mediumMessages.add(msg);
        } else  {
            _lowMessages.add(msg);
        }
    }

    /**
     * Checks only the medium queue. The request must carry a document path, or equals will throw.
     */
    public boolean alreadyInQueue(Intent request) {
        boolean exists = false;
        String currentDocPath = request.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
        for (Message m: _mediumMessages) {
            String docPath = ((Intent)m.obj).getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
            if (!TextUtils.isEmpty(docPath)) {
                if (currentDocPath.equals(docPath)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }
}
