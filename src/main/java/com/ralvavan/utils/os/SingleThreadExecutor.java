package com.ralvavan.utils.os;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleThreadExecutor extends Thread implements IExecutor
{
    public static String NAME = "singlethread_name";

    LinkedBlockingQueue<Task<?, ?>> _blockingTileQueue = new LinkedBlockingQueue<Task<?, ?>>();

    AtomicBoolean _terminated = new AtomicBoolean(false);

    public SingleThreadExecutor(String name)
    {
        setName(name);
    }

    public SingleThreadExecutor()
    {
        this(NAME);
    }

    public void run()
    {
        super.run();

        // terminate() is checked only between tasks. A thread blocked in take() is woken by the
        // interrupt that terminate() sends.
        while (!_terminated.get() && !Thread.currentThread().isInterrupted())
        {
            try
            {
                Task<?, ?> t = _blockingTileQueue.take();
                if (t != null)
                    t.run();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // An InterruptedException from take() also lands here, and the loop goes on as
                // long as the interrupt flag is not set.
                continue;
            }
        }
    }

    @Override
    public synchronized void post(Task<?, ?> t)
    {
        // The thread starts lazily on the first post. After the thread has finished, start()
        // throws IllegalThreadStateException, so the executor cannot be reused once terminated.
        if (!isAlive())
        {
            setPriority(4);
            start();
        }

        _blockingTileQueue.add(t);
    }

    @Override
    public synchronized void clear()
    {
        _blockingTileQueue.clear();

    }

    /**
     * Remove the given tasks from the executor<br/>
     * Should ony be called by the TASK. Never send to call it manually integrators
     * 
     * @param tasks
     * @return the task removed size
     */
    public int removeTasks(List<Task<?, ?>> tasks)
    {
        int lastSize = _blockingTileQueue.size();
        _blockingTileQueue.removeAll(tasks);
        int currentSize = _blockingTileQueue.size();

        // Returns how many tasks were dequeued. Tasks already taken by the worker thread are not
        // counted.
        return lastSize - currentSize;
    }

    /**
     * Remove the given task from the executor<br/>
     * Should ony be called by the TASK. Never send to call it manually integrators
     * 
     * @param task
     * @return the task removed size
     */
    public int removeTask(Task<?, ?> task)
    {
        int lastSize = _blockingTileQueue.size();
        _blockingTileQueue.remove(task);
        int currentSize = _blockingTileQueue.size();

        return lastSize - currentSize;
    }

    public Iterable<Task<?, ?>> iterable()
    {
        // This returns the live queue, not a copy, so iterating over it while tasks are posted or
        // taken sees concurrent changes.
        return _blockingTileQueue;
    }

    public Iterator<Task<?, ?>> iterator()
    {
        return _blockingTileQueue.iterator();
    }

    public void terminate()
    {
        _terminated.set(true);
        interrupt();
    }

    public String getExecutorName()
    {
        return getName();
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
