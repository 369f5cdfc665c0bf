/*
 * Keeps a list of titles loaded by a subclass and pushes it to registered listeners, and relays
 * title selections to a second set of listeners. Every load goes through retrieveTitles, which is
 * called from a background task in getTitles, by a kiosk update event, or when a listener is added
 * while no titles are cached. When retrieveTitles runs on the main thread it notifies listeners
 * directly; on any other thread it posts the notification to a handler. The controller subscribes
 * to kiosk title updates only between onResume and onPause.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TitlesController extends KioskController implements KioskKitTitlesListener, TitlesActionListener {

    /**
     * Holds the last list returned by getTitles. Each retrieval replaces the list rather than
     * changing it, and listeners receive the list itself.
     */
    protected List<Title> _titles = new ArrayList<>();
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop is iterating over
     * them.
     */
    protected CopyOnWriteArrayList<TitlesControllerListener> _titlesControllerlisteners = new CopyOnWriteArrayList<>();
    protected CopyOnWriteArrayList<SelectTitleActionListener> _selectTitleActionListeners = new CopyOnWriteArrayList<>();

    /**
     * Used to post listener notifications when retrieval runs off the main looper.
     */
    protected Handler _handler;

    protected TitlesController(Context context) {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
    }

    public Title getTitle(String identifier) {
        return _kkController.getTitleWithId(identifier);
    }

    /**
     * Loads titles on a background task, then hands the resulting list to the given callback in
     * onPostExecute. The callback may be null, and registered listeners are notified through
     * retrieveTitles either way.
     */
    public void getTitles(final OnTitlesUpdatedListener onTitlesUpdatedListener) {
        BaseAsyncTask<Void, Void, Void> updateTitleAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                retrieveTitles();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (onTitlesUpdatedListener != null) {
                    onTitlesUpdatedListener.onTitlesUpdated(_titles);
                }
            }
        };
        updateTitleAsyncTask.submit();
    }

    public void retrieveTitles() {
        _titles = getTitles();

        // Listeners are notified directly only on the main thread; from any other thread the
        // notification goes through the handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            performTitlesUpdated();
        } else {
            postPerformTitlesUpdated();
        }
    }

    public void addTitlesControllerListener(TitlesControllerListener titlesControllerListener) {
        // This call runs every time, even when the listener is already in the list.
        titlesControllerListener.addTitlesActionListener(this);
        if (!_titlesControllerlisteners.contains(titlesControllerListener)) {
            _titlesControllerlisteners.add(titlesControllerListener);
        }
        // An empty cache starts a load that notifies every listener. Otherwise all listeners, not
        // only the new one, receive the cached list immediately.
        if (_titles.isEmpty()) {
            retrieveTitles();
        } else {
            performTitlesUpdated();
        }
    }

    public void removeTitlesControllerListener(TitlesControllerListener titlesControllerListener) {
        titlesControllerListener.removeTitlesActionListener(this);
        if (_titlesControllerlisteners.contains(titlesControllerListener)) {
            _titlesControllerlisteners.remove(titlesControllerListener);
        }
    }

    /**
     * Unlike removeTitlesControllerListener, this does not call removeTitlesActionListener on the
     * listeners it drops.
     */
    public void removeAllTitlesControllerListener() {
        _titlesControllerlisteners.clear();
    }

    public void addSelectTitleActionListener(SelectTitleActionListener selectTitleActionListener) {
        if (!_selectTitleActionListeners.contains(selectTitleActionListener)) {
            _selectTitleActionListeners.add(selectTitleActionListener);
        }
    }

    public void removeSelectTitleActionListener(SelectTitleActionListener selectTitleActionListener) {
        _selectTitleActionListeners.remove(selectTitleActionListener);
    }


    /**
     * Kiosk callback, received only while registered between onResume and onPause; it reloads the
     * titles and sends them out again.
     */
    @Override
    public void onTitlesUpdated(KioskKitController kkController) {
        retrieveTitles();
    }

    protected void performTitlesUpdated() {
        for (TitlesControllerListener titlesControllerListener : _titlesControllerlisteners) {
            titlesControllerListener.onTitlesUpdated(_titles);
        }
    }

    protected void postPerformTitlesUpdated() {
        _handler.post(new Runnable() {

            @Override
            public void run() {
                performTitlesUpdated();
            }
        });
    }

    /**
     * Reached through the listeners this controller registered itself with; it passes the selected
     * title to every select listener.
     */
    @Override
    public void onTitlesSelected(Title title) {
        for (SelectTitleActionListener selectTitleActionListener : _selectTitleActionListeners) {
            selectTitleActionListener.onTitleSelected(title);
        }
    }

	/**
	 * Must return the titles synchronously, because getTitles may call it on a background thread.
	 */
	protected abstract List<Title> getTitles();

    /**
     * Called on each resume, right after subscribing to kiosk updates.
     */
    protected abstract void updateTitles();

    public interface SelectTitleActionListener {
        void onTitleSelected(Title title);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        _kkController.addKioskKitTitlesListener(this);
        updateTitles();
    }

    @Override
    public void onPause() {
        _kkController.removeKioskKitTitlesListener(this);
    }

    @Override
    public void onStop() {

    }
}
