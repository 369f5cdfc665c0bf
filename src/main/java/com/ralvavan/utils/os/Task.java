package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.SafeHandler;

/**
 * Manage all type of Task the Android way.<br/>
 * To perform a task the Android way you need to define on what thread (EXECUTOR) you want to perform the task and needs a consumer (HANDLER) for extend
 * that will be executed in UI thread<br/>
 * 
 * You can use it like an Android ASyncTask class or AqLib Task class
 * 
 * 
 * @param <T>
 *            the data type used for the task (you can give Void.class if none)
 * @param <R>
 *            the result type from postExecute method (you can give Void.class if none)
 */
public abstract class Task<T, R> implements Runnable
{
    /**
     *The task status
     */
    public enum TaskStatus
    {
        PENDING, //Pending mean the task is failed or is not launched
        RUNNING,  //Running mean the task is being executed
        FINISHED, //Finished mean the task is successfully and has already executed its postExecute method
    }

    /**
     * This is the default executor that will be used
     */
    public static IExecutor sDefaultExecutor = new MultipleThreadExecutor("sDefaultExecutor");


    /**
     * The executor that will execute our task
     */
    protected IExecutor _executor = sDefaultExecutor;

    /**
     * For callback in good threading
     */
    protected Handler _handler;

    /**
     * The datas of the task
     */
    protected T _data;

    /**
     * To know if task is cancelled or not
     */
    protected volatile boolean _isCanceled;

    protected TaskStatus _status;

    public Task(T data)
    {
        _isCanceled = false;
        // The handler is created when the task is built, and results are delivered on that
        // handler's thread.
        _handler = SafeHandler.getInstance().createHandler();
        _data = data;

        setStatus(TaskStatus.PENDING);
    }

    public T getData()
    {
        return _data;
    }

    /**
     * Cancel task and trigger onCancelled if the task is not currently already running.<br/>
     */
    public synchronized void cancel()
    {
        _isCanceled = true;

        // A running task is only flagged. Its run() later reports onCancelled on the handler
        // instead of calling postExecute.
        if (getStatus() != TaskStatus.RUNNING)
        {
            onCancelled();
            setStatus(TaskStatus.PENDING);

        }
    }

    /**
     * Allow to know if your task is cancelled or not<br/>
     * Usually used in doInBackground
     * 
     * @return true if task is cancelled
     */
    public synchronized boolean isCancelled()
    {
        return _isCanceled;
    }

    /**
     * Return current status of the task
     * @return current status
     */
    public synchronized TaskStatus getStatus()
    {
        return _status;
    }

    /**
     * Set the current status of the task
     */
    private synchronized void setStatus(TaskStatus status)
    {
        _status = status;
    }


    @Override
    public void run()
    {
        // A task cancelled while still queued has already reported onCancelled from cancel(), so it
        // stops here. Otherwise the status is set to RUNNING, so a cancel() arriving now only sets the flag.
        synchronized (this)
        {
            if (_isCanceled)
                return;
            setStatus(TaskStatus.RUNNING);
        }

        R result = null;
        if (!isCancelled())
            result = doInBackground();

        // When run() is already on the main looper, the result is delivered straight away.
        // Otherwise it is posted to the handler.
        if (Looper.myLooper() != Looper.getMainLooper())
        {

            final R finalResult = result;
            _handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Cancellation is checked again at delivery, so a cancel() made after
                    // doInBackground finished still suppresses postExecute.
                    if (!isCancelled())
                    {
                        setStatus(TaskStatus.FINISHED);
                        postExecute(finalResult);
                    }
                    else
                    {
                        setStatus(TaskStatus.PENDING);
                        onCancelled();
                    }

                }
            });

        }
        else
        {
            if (!isCancelled())
            {
                setStatus(TaskStatus.FINISHED);
                postExecute(result);
            }
            else
            {
                setStatus(TaskStatus.PENDING);
                onCancelled();
            }

        }

    }

    /**
     * To execute your task on default executor
     */
    public void execute()
    {
        _executor.post(this);
    }

    /**
     * To execute your task on a specific executor
     */
    public void executeOnExecutor(IExecutor executor)
    {
    	if (_executor != executor)
    		_executor = executor;
        _executor.post(this);
    }

    /**
     * To execute your task with a time wait<br/>
     * Task will be post after the delay.
     */
    public void executeOnExecutor(IExecutor executor, int delay)
    {
    	if (_executor != executor)
    		_executor = executor;
        // The delay goes through the handler, so the task is only queued on the executor once the
        // delay has passed.
        _handler.postDelayed(_executeRunnable, delay);
    }

    /**
     * Cancel current TASK and remove every TASK awaiting in the executor queue
     */
    public void cancelAll()
    {
        cancel();

        // This clears the whole shared executor queue, including tasks that belong to other
        // callers.
        _executor.clear();
    }

    private final Runnable _executeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _executor.post(Task.this);
        }
    };

    /**
     * Implement this method to perform a task in background
     *
     * @return the result
     */
    public abstract R doInBackground();

    /**
     * Implement this method to perform a task in the UI thread
     *
     * @param result The result from the doInBackground method so you can call it like callback
     */
    public abstract void postExecute(R result);


    /**
     * Implement this method to perform a task when your are cancelled
     */
    public void onCancelled(){};

}
