/*
 * Lazily builds four shared executors (three single-thread ones for short, medium and long tasks,
 * and one multi-thread one) and hands them out through synchronized getters, so concurrent first
 * calls get the same instance. release() clears and terminates every executor built so far and
 * nulls its field, so the next getter call builds a fresh one. A reference fetched before
 * release() still points at the executor that was terminated.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.MultipleThreadExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

/**
 * The executors the reader runs its tasks on, by kind of work: short tasks (thumbnails, tiles),
 * medium tasks (loading the elements of a page), long tasks (opening a PDF) each have their own
 * thread so one kind never waits behind another; the multiple executor takes the rest (previews,
 * progressive downloads, search).
 * <p>
 * Each executor is built on first use; {@link #release()}, called when the reader closes, stops
 * them and the next use builds new ones.
 */
public final class Executors
{
    /**
     * Each field stays null until its getter is first called, and is null again after release().
     */
    private static IExecutor sShortTaskExecutor;
    private static IExecutor sMediumTaskExecutor;
    private static IExecutor sLongTaskExecutor;
    private static IExecutor sMultipleExecutor;

    private Executors()
    {
    }

    /**
     * Synchronized on the class, like release(), so a getter and a release never interleave on
     * these fields.
     */
    public static synchronized IExecutor getShortTaskExecutor()
    {
        if (sShortTaskExecutor == null)
        {
            sShortTaskExecutor = new SingleThreadExecutor("reader_short_tasks");
        }
        return sShortTaskExecutor;
    }

    public static synchronized IExecutor getMediumTaskExecutor()
    {
        if (sMediumTaskExecutor == null)
        {
            sMediumTaskExecutor = new SingleThreadExecutor("reader_medium_tasks");
        }
        return sMediumTaskExecutor;
    }

    public static synchronized IExecutor getLongTaskExecutor()
    {
        if (sLongTaskExecutor == null)
        {
            sLongTaskExecutor = new SingleThreadExecutor("reader_long_tasks");
        }
        return sLongTaskExecutor;
    }

    public static synchronized IExecutor getMultipleExecutor()
    {
        if (sMultipleExecutor == null)
        {
            // Unlike the other three, this one is built on MultipleThreadExecutor, so its tasks
            // are not serialized behind each other.
            sMultipleExecutor = new MultipleThreadExecutor("reader_multiple_tasks");
        }
        return sMultipleExecutor;
    }

    /**
     * Drops the waiting tasks and stops every executor built so far.
     */
    public static synchronized void release()
    {
        sShortTaskExecutor = release(sShortTaskExecutor);
        sMediumTaskExecutor = release(sMediumTaskExecutor);
        sLongTaskExecutor = release(sLongTaskExecutor);
        sMultipleExecutor = release(sMultipleExecutor);
    }

    /**
     * Clears the queued tasks first, then terminates the executor; it returns null in every case,
     * so each caller resets its field in the same assignment even when it was already null.
     */
    private static IExecutor release(IExecutor executor)
    {
        if (executor != null)
        {
            executor.clear();
            executor.terminate();
        }
        return null;
    }
}
