/*
 * Runs tile decoding off the UI thread through a lazily created singleton that owns a fixed array
 * of worker threads, here one. startLoading puts a tile on a worker's queue and wakes it. The
 * worker takes the head of the queue, decodes it through Tile.load, reports back through
 * Tile.onTileLoaded, and waits on itself while its queue is empty. Each worker's queue and current
 * tile are the shared state that isLoading and cancel read from other threads. stopAnyTask clears
 * the singleton so workers leave their loop, and the next getInstance builds a new loader with new
 * threads.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.util.Log;

import com.ralvavan.utils.Debug;

import java.util.ArrayList;

public class TileLoader {

    private static TileLoader _instance = null;

    private static final int N_OF_THREAD = 1;

    private LoadingThread[] _loadingThreads = new LoadingThread[N_OF_THREAD];

    private static int LAST_THREAD_INDEX = 0;

    private String TAG = "AFTileLoad";

    private TileLoader() {
    }

    public static TileLoader getInstance() {
        if (_instance == null) {
            _instance = new TileLoader();
            _instance.initThreads();
        }
        return _instance;
    }

    private void initThreads() {
        for (int iTh = 0; iTh < N_OF_THREAD; iTh++) {
            LoadingThread lt = new LoadingThread();
            lt.setPriority(Thread.NORM_PRIORITY - 1);
            lt.start();
            _loadingThreads[iTh] = lt;
        }

    }

    /**
     * try to start a loading for a tile loading
     *
     * @param tile a tile to load
     * @return false if failed to start, true else
     */
    public boolean startLoading(Tile tile) {
        boolean startedLoading = false;
        // A tile that is already queued or being decoded is refused, so no tile is queued twice.
        if (!isLoading(tile) && _loadingThreads != null) {
            int threadIndex = getThreadIndex();

            if (isLoading(tile) || _loadingThreads[threadIndex] == null) {
                startedLoading = false;
            }
            else {
                // The lock is the worker itself, the same monitor it waits on when idle, so this
                // notify wakes it only after the tile is in the queue.
                synchronized (_loadingThreads[threadIndex]) {
                    _loadingThreads[threadIndex].addTileToLoad(tile);
                    startedLoading = true;
                    _loadingThreads[threadIndex].notify();
                }
            }
        }
        return startedLoading;
    }

    private int getThreadIndex() {
        // Round robin over the workers; with one worker the index is always 0.
        LAST_THREAD_INDEX += 1;
        LAST_THREAD_INDEX %= N_OF_THREAD;
        return LAST_THREAD_INDEX;
    }

    /**
     * Only the queues are checked, so a tile currently being decoded does not make this false.
     */
    public boolean isDone() {
        boolean done = true;
        for (int iTh = 0; iTh < N_OF_THREAD; iTh++) {
            if (!_loadingThreads[iTh].toLoad.isEmpty()) {
                done = false;
            }
        }
        return done;
    }

    /**
     * True when the tile is waiting in any queue or is the tile a worker is decoding at this
     * moment.
     */
    public boolean isLoading(Tile tile) {
        boolean result = false;
        for (int iTh = 0; iTh < N_OF_THREAD && !result && _loadingThreads[iTh] != null
                && _loadingThreads[iTh].toLoad != null; iTh++) {

            if (_loadingThreads[iTh].toLoad.contains(tile)) {
                result = true;
            }
            else if (_loadingThreads[iTh].currentLoadingTile != null
                    && _loadingThreads[iTh].currentLoadingTile == tile) {
                result = true;
            }

        }
        return result;
    }

    /**
     * Returns true when the tile was removed from a queue or was not found at all. Returns false
     * only when a worker is decoding it now.
     */
    public boolean cancel(Tile tile) {
        boolean result = true;
        for (int iTh = 0; iTh < N_OF_THREAD; iTh++) {
            synchronized (_loadingThreads[iTh].toLoad) {
                if (_loadingThreads[iTh].toLoad.contains(tile)) {
                    _loadingThreads[iTh].toLoad.remove(tile);
                    break;
                }
                else if (_loadingThreads[iTh].currentLoadingTile == tile) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public interface TileLoaderObserver {
        public void onTileLoaderWaiting();
    }

    public void stopAnyTask() {
        // Clearing the singleton is what ends each worker's loop; the notify wakes workers waiting
        // on an empty queue so they see the change and exit.
        if (_instance != null) {
            _instance = null;
            for (int iTh = 0; iTh < N_OF_THREAD; iTh++) {
                synchronized (_loadingThreads[iTh]) {
                    _loadingThreads[iTh].notify();
                }
            }
        }
    }

    private class LoadingThread extends Thread {

        ArrayList<Tile> toLoad;
        Tile currentLoadingTile;

        public LoadingThread() {
            super();
            toLoad = new ArrayList<Tile>();

        }

        public void addTileToLoad(Tile tile) {
            synchronized (toLoad) {
                // High-priority tiles go to the front, so the most recently requested one is
                // decoded first; low-priority tiles keep their order at the back.
                if (tile.getLoadingPriority() >= Tile.HIGH_PRIORITY) {
                    toLoad.add(0, tile);
                }
                else {
                    toLoad.add(tile);
                }
            }
        }

        @Override
        public void run() {
            while (_instance != null) {
                synchronized (toLoad) {
                    if (!toLoad.isEmpty()) {
                        // The head is removed and made current inside the queue lock, so cancel,
                        // which locks the same list, finds the tile either queued or current.
                        currentLoadingTile = toLoad.remove(0);
                    }
                }

                // Canceled tiles are not decoded, but they still reach onTileLoaded below, which
                // recycles any bitmap and keeps them from being shown.
                if (currentLoadingTile != null && !currentLoadingTile.hasLoadingCanceled()) {

                    try {
                        if (!currentLoadingTile.load()) {
                            // A decode that gives no bitmap cancels the tile, so onTileLoaded
                            // discards it instead of marking it ready.
                            currentLoadingTile.cancelLoading();
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, "error while loading tile : " + e.toString());
                        e.printStackTrace();
                        currentLoadingTile.cancelLoading();
                    }

                    if (Debug.LOGENABLED) {
                        Log.i(TAG, " loading end. still need to load : " + toLoad.size());
                    }
                }

                if (currentLoadingTile != null) {
                    currentLoadingTile.onTileLoaded(toLoad.isEmpty());
                    // Cleared so the next pass does not hand the same tile to onTileLoaded again
                    // when the queue is empty.
                    currentLoadingTile = null;
                }

                synchronized (this) {
                    // startLoading adds and notifies while holding this same monitor, so a tile
                    // added between this emptiness check and wait cannot be missed.
                    if (toLoad.isEmpty()) {
                        try {
                            wait();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

}
