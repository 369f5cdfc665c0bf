/*
 * Carries notifications from the reflow web page to the hosting ReflowWebViewActivity. The page
 * sends either a JSON array, which Gson turns into an Object array, or an array directly, and the
 * first element chooses the action: share, an analytics page view, or a scan of every string
 * element for ready, loaded, exit, currentArticleId or a target. Actions that touch the activity
 * are posted with runOnUiThread, because JavascriptInterface methods are called on a WebView
 * background thread rather than the UI thread. The last notification name and target id stay in
 * fields that the activity reads back when it handles the back key and builds its result.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.utils.Debug;
import com.google.gson.Gson;

public class ReflowWebJavascriptInterface {
    private final static String REFLOW_WEB_INTERFACE_TAG = "ReflowWebAppInterface";
    /**
     * Must be the ReflowWebViewActivity itself, because every action casts it to that class to
     * reach loadReflow, shareContent, finish and setReflowTargetId.
     */
    Context _context;

    /**
     * Last target id the page reported, taken from element 1 of a target notification. It becomes
     * null when a null array arrives.
     */
    private String _reflowTarget;
    /**
     * Name of the last recognised notification. It stays null until the page reports one, and
     * onBackPressed only sends exitReader when it is set and is not "exit".
     */
    private String _notification;

    ReflowWebJavascriptInterface(Context context) {
        this._context = context;
    }

    @JavascriptInterface
    public void handleReaderNotificationJSON(final String notifications) {
        Gson parser = new Gson();

        try {
            // Gson turns a JSON object inside the array into a Map and a number into a Double. For
            // example, ["share","twitter","x",{"subject":"Hi"}] yields a Map in element 3, which
            // shareContent reads by key.
            Object[] array = parser.fromJson(notifications, Object[].class);
            handleReaderNotification(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void handleReaderNotification(final Object[] notifications) {
        if (notifications != null) {

            // A share notification needs at least four elements: element 1 is the share target and
            // element 3 is the content, either a JSON string or a Map. Element 2 is not read.
            // Element 0 is cast to String, so a non-string first element throws.
            if (notifications.length >= 4 && ((String) notifications[0]).equalsIgnoreCase("share")) {
                _notification = "share";

                if(Debug.LOGENABLED)
                    Log.d(REFLOW_WEB_INTERFACE_TAG, "share");

                ((ReflowWebViewActivity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ReflowWebViewActivity)_context).shareContent((String) notifications[1], notifications[3]);
                    }
                });

            }
            else if (notifications.length == 2 && ((String) notifications[0]).equalsIgnoreCase("analyticsArticleChanged") && !TextUtils.isEmpty((String) notifications[1])){
                // Only an array of exactly two elements with a non-empty id records a page view,
                // through the application context.
                StatsController.getInstance(_context.getApplicationContext()).pageViewed((String) notifications[1]);
            }
            else {
                // Every string element is tested in turn, so one array can trigger several
                // actions. Non-string elements are skipped. For ["target","a12"], "target" falls
                // to the last branch and stores "a12", then "a12" itself falls there too and
                // stores "a12" again.
                for (Object obj : notifications) {
                    if (obj instanceof String) {
                        String notification = (String) obj;
                        if (notification.equalsIgnoreCase("ready")) {
                            _notification = "ready";

                            if(Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "ready");

                            ((ReflowWebViewActivity) _context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ReflowWebViewActivity)_context).loadReflow();
                                }
                            });
                        }
                        else if (notification.equalsIgnoreCase("loaded")) {
                            _notification = "loaded";

                            if(Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "loaded");
                        }
                        else if (notification.equalsIgnoreCase("exit")) {
                            _notification = "exit";

                            ((ReflowWebViewActivity) _context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((ReflowWebViewActivity) _context).finish();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            if(Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "exit");
                        }
                        else if (notification.equalsIgnoreCase("currentArticleId")) {
                            _notification = "currentArticleId";

                            if(Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "currentArticleId");
                        }
                        else {
                            // The target always comes from element 1, whichever element matched,
                            // so this branch needs an array of at least two elements.
                            _reflowTarget = (String) notifications[1];

                            if(Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "target id = " + _reflowTarget);

                            ((ReflowWebViewActivity) _context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ReflowWebViewActivity) _context).setReflowTargetId(_reflowTarget);

                                }
                            });
                        }
                    }
                }
            }
        }

        else {
            // A null array resets both fields, so onBackPressed then skips exitReader and
            // setResult returns a null target.
            _notification = null;
            _reflowTarget = null;

            if(Debug.LOGENABLED) {
                Log.d(REFLOW_WEB_INTERFACE_TAG, "notifcation null");
                Log.d(REFLOW_WEB_INTERFACE_TAG, "target id = null");
            }

        }

    }

    /**
     * Read by ReflowWebViewActivity.onBackPressed to decide whether exitReader still has to be
     * sent.
     */
    public String getNotification() {
        return _notification;
    }

    public String getReflowTarget() {
        return _reflowTarget;
    }
}
