/*
 * Receives notifications from JavaScript in a WebView as a JSON array whose first element names
 * the event. Only "setCurrentArticleOk" is acted on, and it is forwarded to every registered
 * listener.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JSONUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsReflowInterface {
    private static final String SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME = "setCurrentArticleOk";

    /**
     * Copy-on-write lets listeners be added or removed from the UI thread while the bridge thread
     * iterates.
     */
    protected CopyOnWriteArrayList<ReflowListener> _reflowListeners = new CopyOnWriteArrayList<>();

    @JavascriptInterface
    public synchronized void handleNotification(String message) {
        // An empty array or any other event name is ignored.
        List<String> params = JSONUtils.createListFromJsonArray(message);
        if (!params.isEmpty()) {
            String notificationName = params.get(0);

            if (SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME.equals(notificationName)) {
                for (ReflowListener listener : _reflowListeners) {
                    listener.onSetCurrentArticleOk();
                }
            }
        }
    }

    public void addReflowListener(ReflowListener listener) {
        _reflowListeners.add(listener);
    }

    public void removeReflowListener(ReflowListener listener) {
        _reflowListeners.remove(listener);
    }

    public interface ReflowListener {
        void onSetCurrentArticleOk();
    }
}
