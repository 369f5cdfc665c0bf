/*
 * Runs posted Task objects on a ThreadPoolExecutor that takes them from a shared queue; clear
 * drops waiting tasks and terminate shuts the pool down.
 */
package com.ralvavan.utils.os;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultipleThreadExecutor implements IExecutor{

    public static String NAME = "multithread_pool_executor";

    BlockingQueue<Runnable> _blockingTileQueue = new LinkedBlockingQueue<Runnable>();

    ThreadPoolExecutor _executor;

    private String _name;

    public MultipleThreadExecutor(String name)
    {
        _name = name;

        // Core size one, up to ten threads; idle threads above the core end after 5000 ms.
        _executor = new ThreadPoolExecutor(1, 10, 5000, TimeUnit.MILLISECONDS, _blockingTileQueue);

    }

    public MultipleThreadExecutor()
    {
        this(NAME);
    }

    @Override
    public void post(Task<?, ?> t)
    {
        _executor.execute(t);
    }

    @Override
    public void clear()
    {
        // Removes only tasks still waiting in the queue; running tasks go on.
        _blockingTileQueue.clear();
    }

    @Override
    public void terminate()
    {
        // Queued tasks still run, but the pool rejects later post calls.
        _executor.shutdown();
    }

    public String getExecutorName()
    {
        return _name;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        terminate();
    }
}
