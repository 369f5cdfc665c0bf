/*
 * Bridge whose onMutation, exposed to page JavaScript, forwards each call to every registered
 * listener. The copy-on-write list lets listeners be added or removed from other threads, or
 * during dispatch. WebView calls bridge methods off the UI thread.
 */
package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CopyOnWriteArrayList;

public class JsInterface {

    protected CopyOnWriteArrayList<MutationListener> _mutationsListeners = new CopyOnWriteArrayList<>();

    @JavascriptInterface
    public void onMutation() {
        for (MutationListener l : _mutationsListeners) {
            l.onMutation();
        }
    }

    public interface MutationListener {
        void onMutation();
    }

    public void addMutationListener(MutationListener l) {
        _mutationsListeners.add(l);
    }

    public void removeMutationListener(MutationListener l) {
        _mutationsListeners.remove(l);
    }
}
