/*
 * Routes an incoming deep link to an intent for the caller's listener. Links judged malformed are
 * opened as web pages when they start with http, https or ftp and some activity can view them, and
 * otherwise produce an error popup. Other links go first to the path-style parser and, when it
 * reports a malformed Uri, to the legacy query-style parser. Context, dialog listener and result
 * listener are held for one link only: each callback that ends handling calls cleanHandler, so
 * setDialogListener must be called again before the next handleDeepLink.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.utils.DialogUtils;

import java.util.List;

public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {

    /**
     * Prefixes that mark a malformed link as a web address to hand to an outside viewer.
     */
    public static final String[] URL_SCHEME_TO_LOAD = {"http://", "https://", "ftp://"};

    protected Context _context;

    protected KioskDialogListener _dialogListener;

    private OnDeepLinkHandledListener _listener;

    @Override
    public void handleDeepLink(final Context context, final Uri dataUri, final OnDeepLinkHandledListener listener, final DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {

        // These fields stay set while the parsers run and are read by the callbacks below; a
        // second call before the first finishes replaces them.
        _context = context;
        _listener = listener;

        if (isDeepLinkMalformed(_context, dataUri)) {
            if (isWebUrl(dataUri.toString())) {
                _listener.onDeepLinkHandled(handleWrongDeepLink(dataUri));
            } else {
                showPopup(_context.getString(R.string.deep_link_malformed_url), _context.getString(R.string.deep_link_malformed_url_label));
                _listener.onDeepLinkHandled(null);
            }
            cleanHandler();
        } else {

            //parse deeplink
            DeeplinkParserInterface deeplinkParserInterface = getDeeplinkParser();
            deeplinkParserInterface.parseDeeplink(dataUri, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
                @Override
                public void deeplinkParsed(Intent intent) {
                    if (_listener != null) {
                        _listener.onDeepLinkHandled(intent);
                    }
                    cleanHandler();
                }

                @Override
                public void parsingError(String title, String content) {
                    // The popup is shown before cleanHandler because it needs _context.
                    showPopup(title, content);
                    if (_listener != null) {
                        _listener.onDeepLinkHandled(null);
                    }
                    cleanHandler();
                }

                @Override
                public void malformedUri() {
                    // No cleanup here: the legacy parser still needs the stored context and
                    // listener, and clears them itself when it finishes.
                    parseOldDeeplink(dataUri, deepLinkOrigin);
                }
            });

        }

    }

    /**
     * Parses the deeplink with the legacy url format.
     *
     * @param dataUri
     * @param deepLinkOrigin
     */
    protected void parseOldDeeplink(Uri dataUri, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        //parse old deeplink style
        DeeplinkParserInterface deeplinksafe = getOldDeeplinkParser();
        deeplinksafe.parseDeeplink(dataUri, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
            @Override
            public void deeplinkParsed(Intent intent) {
                // As with the new parser, a null intent is reported to the listener.
                if (_listener != null) {
                    _listener.onDeepLinkHandled(intent);
                }
                cleanHandler();
            }

            @Override
            public void parsingError(String title, String content) {
                showPopup(title, content);
                if (_listener != null) {
                    _listener.onDeepLinkHandled(null);
                }
                cleanHandler();
            }

            @Override
            public void malformedUri() {
                // Both formats rejected the Uri, so the malformed-URL popup is shown and null is
                // reported.
                showPopup(_context.getString(R.string.deep_link_malformed_url), _context.getString(R.string.deep_link_malformed_url_label));
                if (_listener != null) {
                    _listener.onDeepLinkHandled(null);
                }
                cleanHandler();
            }
        });
    }

    /**
     * Get class which will do parsing
     *
     * @return
     */
    @NonNull
    protected DeeplinkParserInterface getDeeplinkParser() {
        // Protected so subclasses can supply another parser; the dialog listener set beforehand is
        // passed on.
        return new StoreKitDeeplinkParserImpl(_context, _dialogListener, new DeepLinkUrlParser());
    }

    /**
     * Get class which will do parsing
     *
     * @return
     */
    @NonNull
    protected DeeplinkParserInterface getOldDeeplinkParser() {
        // Same parser class with the legacy query-style strategy.
        return new StoreKitDeeplinkParserImpl(_context, _dialogListener, new OldDeeplinkUrlParser());
    }

    private boolean isWebUrl(String dataString) {

        for (String urlScheme : URL_SCHEME_TO_LOAD) {
            if (dataString.startsWith(urlScheme)) {
                return true;
            }
        }
        return false;
    }

    private Intent handleWrongDeepLink(final Uri dataUri) {
        Intent actionView = new Intent(Intent.ACTION_VIEW, dataUri);
        List<ResolveInfo> list = _context.getPackageManager().queryIntentActivities(actionView, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the match to activities that accept implicit VIEW intents;
        // with none, null is returned so the caller gets nothing to start.
        boolean isIntentSafe = list.size() > 0;
        return isIntentSafe ? actionView : null;
    }

    @Override
    public void setDialogListener(KioskDialogListener dialogListener) {
        _dialogListener = dialogListener;
    }

    @Override
    public boolean isUrlDeepLink(Context context, Uri dataUri) {
        // True only for the app scheme together with one of the six known hosts.
        return hasCorrectScheme(context, dataUri) && hasCorrectHost(dataUri);
    }

    @Override
    public boolean isDeepLinkMalformed(Context context, Uri dataUri) {
        boolean isWrongDeepLink = false;

        String host = dataUri.getHost();
        if (TextUtils.isEmpty(host) || !hasCorrectScheme(context, dataUri)) {
            isWrongDeepLink = true;
        } else {
            // A letters-only host that is not a known one, such as "shop", is malformed; a host
            // with digits or dots, such as "news.example", is not, and goes on to the parsers.
            boolean looksLikeOurHosts = host.matches("[a-zA-Z]+");
            boolean correctHost = hasCorrectHost(dataUri);
            if (!correctHost && looksLikeOurHosts) {
                isWrongDeepLink = true;
            }
        }
        return isWrongDeepLink;
    }

    /**
     * Checks if Uri has correct Scheme.
     *
     * @param context
     * @param dataUri
     * @return
     */
    protected boolean hasCorrectScheme(Context context, Uri dataUri) {
        String scheme = dataUri.getScheme();
        // The comparison is case-sensitive against the afsmt_app_scheme string resource.
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(R.string.afsmt_app_scheme));
    }

    /**
     * Checks if Uri has correct Host.
     *
     * @param dataUri
     * @return
     */
    protected boolean hasCorrectHost(Uri dataUri) {
        String host = dataUri.getHost();
        // Case-sensitive, so "Issue" fails here and, being letters only, counts as malformed,
        // although DeepLinkUrlParser lowercases hosts.
        return !TextUtils.isEmpty(host)
                && (host.equals("issue")
                || host.equals("storemodel")
                || host.equals("category")
                || host.equals("reader")
                || host.equals("title")
                || host.equals("buy"));
    }

    /**
     * Shows popup
     *
     * @param title
     * @param message
     */
    protected void showPopup(String title, String message) {
        //Show dialog with message
        DialogUtils.showSimpleDialog(_context, R.style.ThemeLightAlertDialog, 0, title, message, null);
    }

    /**
     * Cleans context & listener
     */
    protected void cleanHandler() {
        _context = null;
        _dialogListener = null;
        _listener = null;
    }
}
