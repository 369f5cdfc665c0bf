package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JSONUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Exposed to the page as "Android". The page calls handleNotification with a JSON array whose
 * first element names the event. For spreadDisplayed the second element is the index as a string,
 * for example ["spreadDisplayed","3"].
 */
public class JsTranslationRenderInterface {

    /**
     * Notification sent when the webview load.
     */
    private static final String ONLOAD_NOTIFICATION_NAME = "onload";

    /**
     * Notification sent when the pager is ready.
     */
    private static final String READY_NOTIFICATION_NAME = "ready";

    /**
     * Notification sent when spread display is done.
     */
    private static final String SPREAD_DISPLAYED_NOTIFICATION_NAME = "spreadDisplayed";

    /**
     * Translation render listener.
     */
    public interface TranslationRenderListener{

        /**
         * Triggered after the web view load.
         */
        void onLoad();

        /**
         * Triggered after the paging is loaded.
         */
        void ready();

        /**
         * Triggered after the paging loaded the spread.
         *
         * @param index spread index.
         */
        void spreadDisplayed(int index);
    }

    /**
     * List of Html render listener.
     */
    protected CopyOnWriteArrayList<TranslationRenderListener> _translationRenders;

    /**
     * Constructor.
     */
    public JsTranslationRenderInterface(){
        super();
        // A copy-on-write list lets listeners be added or removed while a notification is
        // iterating.
        _translationRenders = new CopyOnWriteArrayList<TranslationRenderListener>();
    }

    /**
     * Notification handler.
     *
     * @param jsonMsg the message who notify.
     */
    @JavascriptInterface
    public synchronized void handleNotification(final String jsonMsg) {
        // Synchronized so notifications are dispatched one at a time. An empty array or an unknown
        // name is ignored.
        List<String> params = JSONUtils.createListFromJsonArray(jsonMsg);
        if (!params.isEmpty()){
            String notificationName = params.get(0);
            if (ONLOAD_NOTIFICATION_NAME.equals(notificationName)){
                for (TranslationRenderListener currentChapterListener : _translationRenders) {
                    currentChapterListener.onLoad();
                }
            } else if (READY_NOTIFICATION_NAME.equals(notificationName)){
                for (TranslationRenderListener currentChapterListener : _translationRenders) {
                    currentChapterListener.ready();
                }
            } else if (SPREAD_DISPLAYED_NOTIFICATION_NAME.equals(notificationName)){
                // A missing or non-numeric second element throws out of this method, and no
                // listener is called.
                int spreadIndex = Integer.parseInt(params.get(1));
                for (TranslationRenderListener currentChapterListener : _translationRenders) {
                    currentChapterListener.spreadDisplayed(spreadIndex);
                }
            }
        }
    }

    /**
     * Add a translation render listener.
     *
     * @param chapterListener the translation render listener.
     */
    public void addTranslationRenderListener(TranslationRenderListener chapterListener){
        _translationRenders.add(chapterListener);
    }

    /**
     * Remove a translation render listener.
     *
     * @param chapterListener the translation render listener.
     */
    public void removeTranslationRenderListener(TranslationRenderListener chapterListener){
        _translationRenders.remove(chapterListener);
    }
}
