package com.ralvavan.utils.os;

/**
 * Interface to create your custom executor (Single Thread, AsyncTask, Pool, ...)
 */
public interface IExecutor
{
    /**
     * Queues the task to run on this executor's thread or threads.
     */
    public abstract void post(Task<?, ?> t);

    public abstract void clear();

    public abstract void terminate();

    public abstract String getExecutorName();

}
