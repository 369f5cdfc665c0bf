/*
 * Turns a deep-link Uri into navigation. parseDeeplink asks the DeeplinkUrlStrategy for the link's
 * target: a "reader" target triggers an asynchronous issue lookup through the issue manager, and
 * any other target is mapped at once by getIntent to a detail or store-model Intent. Results go
 * back through the DeeplinkParserListener as deeplinkParsed (an Intent, or null when the reader
 * was opened directly), malformedUri or parsingError. parseDeeplink stores the Uri and listener in
 * fields that the helpers read later, so it must run first, and a new call replaces what a
 * still-pending lookup will read.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

import java.util.HashMap;

/**
 * Parser for StoreKit deepLink.
 */
public class StoreKitDeeplinkParserImpl implements DeeplinkParserInterface {

    /**
     * Used to build intents and read strings, and cast to AppCompatActivity when the reader is
     * opened, so for reader links it must be an activity.
     */
    protected Context _context;

    /**
     * Knows the link format: it extracts the target, the parameter keys and their values, and
     * fills detail intents.
     */
    protected DeeplinkUrlStrategy _deeplinkUrlStrategy;

    /**
     * Replaced on every parseDeeplink call and read later by the asynchronous issue callback.
     */
    protected DeeplinkParserListener _listener;

    /**
     * Replaced on every parseDeeplink call; getIntent and getReaderExtras read it instead of
     * taking the Uri as a parameter.
     */
    protected Uri _uri;

    protected IssueManagerInterface _issueManager;

    /**
     * Optional; handed to the issue manager only when non-null, just before the reader opens.
     */
    protected KioskDialogListener _dialogListener;

    /**
     * Public constructor.
     *
     * @param context
     * @param dialogListener
     * @param deeplinkUrlStrategy
     */
    public StoreKitDeeplinkParserImpl(Context context, KioskDialogListener dialogListener, DeeplinkUrlStrategy deeplinkUrlStrategy) {
        _context = context;
        _dialogListener = dialogListener;
        _deeplinkUrlStrategy = deeplinkUrlStrategy;
        // Fetched once from the application singleton, which must already be initialised when the
        // parser is constructed.
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void parseDeeplink(Uri uri, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin, DeeplinkParserListener listener) {
        _uri = uri;
        _listener = listener;

        String urlTarget = _deeplinkUrlStrategy.getTarget(uri);
        // Compared case-sensitively, while getIntent lowercases the target; "Reader" therefore
        // goes to getIntent, which has no reader case, returns null and ends in malformedUri.
        if ("reader".equals(urlTarget)) {
            String issueIdValue = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getIssueIdKey(), uri);
            // A missing or empty issue id is reported as malformed without starting any lookup.
            if (TextUtils.isEmpty(issueIdValue)) {
                if (_listener != null) {
                    _listener.malformedUri();
                }
            } else {
                requestIssue(issueIdValue);
            }
        } else {
            Intent intentToStart = getIntent();
            // Flags are only applied when both are present; a null origin leaves the intent's
            // default flags.
            if (intentToStart != null && deepLinkOrigin != null) {

                addFlagsToIntent(intentToStart, deepLinkOrigin);
            }

            // Without a listener the parsed result is silently dropped.
            if (_listener != null) {
                if (intentToStart != null) {
                    _listener.deeplinkParsed(intentToStart);
                }
                else {
                    _listener.malformedUri();
                }
            }
        }
    }

    /**
     * Add flags in intent in function of origin
     * @param intentToStart
     * @param deepLinkOrigin
     */
    protected void addFlagsToIntent(Intent intentToStart, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        // Only an external origin gets NEW_TASK plus CLEAR_TASK, so the target screen starts in a
        // fresh task that replaces the existing back stack; every other origin keeps the intent as
        // built.
        switch (deepLinkOrigin) {
            case deepLinkFromExternal:
                intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                       Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                break;
        }
    }

    /**
     * Request Issue by ID to IssueManager
     * @param issueIdValue
     */
    protected void requestIssue(String issueIdValue) {
        // The callback may fire more than once; lastIssue keeps the last non-null issue so a later call
        // without output can still act on it.
        _issueManager.retrieveIssueKiosk(issueIdValue, Callback.REQUEST_DEFAULT, new Callback<IssueKiosk>() {

            IssueKiosk lastIssue;

            @Override
            public void callback(@Nullable IssueKiosk output, int outputFlags, @NonNull ConnectionError error) {
                if (output != null) {
                    lastIssue = output;
                }
                // Only a call without the FLAG_MORE_CALLS bit is final; earlier calls just cache
                // their output, and a final call with no issue ever received reports a
                // parsingError with the localized not-found title and label.
                if ((outputFlags & Callback.FLAG_MORE_CALLS) == 0) {
                    if (lastIssue != null) {
                        processAction(lastIssue);
                    } else {
                        _listener.parsingError(_context.getString(R.string.deep_link_reader_issue_not_found_title),
                                               _context.getString(R.string.deep_link_reader_issue_not_found_label));
                    }
                }
            }
        });
    }

    /**
     * Process action with issue
     * @param issue
     */
    protected void processAction(IssueKiosk issue) {

        // An acquired issue may be read directly, but only through its best CONTENT source.
        if (issue.isAcquired()) {
            SourceKiosk source = IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT);
            // With no source or an unreadable one, the link falls back to the issue detail screen
            // with the read flag, the same as for an issue not acquired; if the strategy cannot
            // fill the intent, deeplinkParsed receives null.
            if (source == null || !source.isReadable()) {
                Intent intentToStart = getDetailIntentForModel(getIntentFactoryInterface(), _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                if (intentToStart != null) {
                    intentToStart.putExtra("INTENT_READ_ISSUE_KEY", true);
                }
                _listener.deeplinkParsed(intentToStart);
            } else {
                // Open the reader when the source is readable.
                IssueManagerInterface issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
                if (_dialogListener != null){
                    issueManager.setReadDialogListener(_dialogListener);
                }
                // Null tells the listener there is no Intent to start, since the reader is
                // launched here instead.
                _listener.deeplinkParsed(null);

                // The extras are null when the link has no location type, so the reader opens
                // without a location.
                issueManager.read((AppCompatActivity) _context, issue, source.getId(), getReaderExtras());
            }
        } else {
            // Issues not acquired go to the detail screen, flagged so it can continue toward
            // reading.
            Intent intentToStart = getDetailIntentForModel(getIntentFactoryInterface(), _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
            if (intentToStart != null) {
                intentToStart.putExtra("INTENT_READ_ISSUE_KEY", true);
            }
            _listener.deeplinkParsed(intentToStart);
        }
    }

    /**
     * Retrieve extras for reader (if exist)
     * @return HashMap reader extras
     */
    protected HashMap<String, Object> getReaderExtras() {
        // Stays null when the link carries no location type parameter.
        HashMap<String, Object> readerExtras = null;
        String readerLocationStr = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getLocationTypeKey(), _uri);
        if (readerLocationStr != null) {
            readerExtras = new HashMap<>();
            // The location type parameter is parsed into a ReaderLocation, whose type then tells
            // the strategy which location value to read from the Uri.
            ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromInteger(readerLocationStr);
            String readerLocationStrValue = _deeplinkUrlStrategy.getLocationFromUrl(readerLocation.getLocationType(), _uri);
            // Without a value the ReaderLocation is still stored, carrying only its type; the
            // reader id is set only together with a value.
            if (readerLocationStrValue != null) {
                String readerId = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getReaderIdKey(), _uri);
                if (readerId != null) {
                    readerLocation.setReaderId(readerId);
                }
                readerLocation.setLocation(readerLocationStrValue);
            }
            readerExtras.put("readerLocation", readerLocation);
        }
        return readerExtras;
    }

    /**
     * Returns null when the Uri is null, the target is empty or unknown, or the chosen builder
     * cannot fill its intent.
     */
    protected Intent getIntent() {
        Intent intentToStart = null;
        if (_uri != null) {
            String urlTarget = _deeplinkUrlStrategy.getTarget(_uri);
            if (!TextUtils.isEmpty(urlTarget)) {
                // Lowercased so "Title", "TITLE" and "title" all select the same case.
                String target = urlTarget.toLowerCase();
                StoreKitIntentFactoryInterface intentFactory = getIntentFactoryInterface();

                switch (target) {
                    case "storemodel":
                        intentToStart = getStoreModelIntent(intentFactory);
                        break;
                    case "title":
                        intentToStart = getTitleIntent(intentFactory);
                        break;
                    case "issue":
                        intentToStart = getDetailIntentForModel(intentFactory, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                        break;
                    case "category":
                        intentToStart = getCategoryIntent(intentFactory);
                        break;
                    // Same issue detail intent as "issue", plus an extra asking the screen to
                    // start a purchase.
                    case "buy":
                        intentToStart = getDetailIntentForModel(intentFactory, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                        if (intentToStart != null) {
                            intentToStart.putExtra("INTENT_BUY_ISSUE_KEY", true);
                        }
                        break;
                }
            }
        }
        return intentToStart;
    }


    /**
     * Return intent from Store Model data in deepLink
     *
     * @param intentFactory
     * @return
     */
    @Nullable
    protected Intent getStoreModelIntent(StoreKitIntentFactoryInterface intentFactory) {
        Intent intentToStart = null;
        // The store-model id is required; the language is optional and stored as "lang" even when
        // null.
        String storeModelValue = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getStoreModelIdKey(), _uri);
        if (!TextUtils.isEmpty(storeModelValue)) {
            intentToStart = intentFactory.getStoreModelActivityIntent(_context);
            intentToStart.putExtra("EXTRA_STOREMODEL_KEY", storeModelValue);
            intentToStart.putExtra("lang", _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getStoreModelLanguageKey(), _uri));
            intentToStart.putExtra("EXTRA_FROM_DEEPLINK", true);
        }
        return intentToStart;
    }


    /**
     * Return intent from Title data in deepLink
     *
     * @param intentFactory
     * @return
     */
    @Nullable
    protected Intent getTitleIntent(StoreKitIntentFactoryInterface intentFactory) {
        // The intent is created first and the strategy fills its id parameter; if that fails, the
        // intent is discarded and null returned.
        Intent intentToStart = intentFactory.getDetailActivityIntent(_context);
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, _deeplinkUrlStrategy.getTitleIdKey())) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", Title.class);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }

    /**
     * Return intent from Category data in deepLink
     *
     * @param intentFactory
     * @return
     */
    @Nullable
    protected Intent getCategoryIntent(StoreKitIntentFactoryInterface intentFactory) {
        Intent intentToStart = intentFactory.getDetailActivityIntent(_context);
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, _deeplinkUrlStrategy.getCategoryIdKey())) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", Category.class);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }


    /**
     * Set Intent fromDeeplink and Class with the item associated in the deeplinkUrl
     *
     * @param intentFactory
     * @param paramKey
     * @param intentClassParam
     * @return Intent to start.
     */
    @Nullable
    protected Intent getDetailIntentForModel(StoreKitIntentFactoryInterface intentFactory, String paramKey, Class intentClassParam) {
        // Generic form of the title and category builders, with the model class passed in; also
        // used by processAction for issues.
        Intent intentToStart = intentFactory.getDetailActivityIntent(_context);
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, paramKey)) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", intentClassParam);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }

    /**
     * Looked up on every call rather than cached.
     */
    protected StoreKitIntentFactoryInterface getIntentFactoryInterface() {
        return StoreKitApplication.getInstance().getIntentFactory();
    }
}
