package com.ralvavan.dp.kioskkit.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * One lookup of a service: how to read it from the database and how to ask the web service for
 * it. schedule() runs it as a Scheduler job, so the flags choose the sides that run.
 */
public abstract class Retrieval<T> {

    /**
     * Reads the local copy. Its result is always passed on with NO_ERROR, so nothing found is a
     * null or empty result, not an error.
     */
    public abstract T fromDB();

    /**
     * Asks the web service; the result, or the error, goes to answer (whose flags are not read).
     */
    public abstract void fromWS(@NonNull Callback<T> answer);

    public void schedule(@NonNull Scheduler<Callback<T>, T> scheduler, @NonNull String taskId, int flags, @NonNull Callback<T> callback) {
        // Both sides report through cacheAndNotify with the flags the scheduler hands in. That is
        // why answers from fromWS carry no flags of their own.
        Scheduler<Callback<T>, T>.Job job = scheduler.new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                cacheAndNotify(fromDB(), flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                fromWS(new Callback<T>() {
                    @Override
                    public void callback(@Nullable T result, int flags, @NonNull ConnectionError error) {
                        cacheAndNotify(result, flagsToNotify, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<T> cb, T result, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(result, outputFlags, error);
            }
        };
        scheduler.schedule(taskId, flags, job, callback);
    }
}
