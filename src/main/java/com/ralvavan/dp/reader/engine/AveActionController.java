/*
 * Sorts each batch of actions from the layout elements into three paths. Moves in the document go
 * to the reader view, the reader's own functions go to its activity, and everything else goes to
 * the page or popup elements found by content id, group id or channel. Go-to-article moves are
 * held back until the other actions in the batch have run. Actions that must wait for the new page
 * are stored in `_pendingActions` under that page's key; a layout container drains them by calling
 * `onReadyForActions` once its elements are loaded. The open popups' elements stay in
 * `_popupLayoutElements` between `addPopupLayoutElement` and `removePopupLayoutElement` calls. A
 * controller with no reader view hands what it can't run to its listener.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEMediaActionControl;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToScene;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the actions of the layout elements, which are attached to it as their {@link AveActionListener}.
 * <p>
 * The reader view's controller runs the actions on the reader: moves in the document, web
 * links, popups, mails, those its {@link ReaderActivity} runs (gallery, bars, reflow, clipping),
 * and the actions aimed (by content id, group id or channel) at elements
 * of the page shown or of the popups opened over it. A controller built for a popup activity
 * runs the actions aimed at the popup's elements; an action that only the reader can run is
 * handed to its listener ({@link OnAveActionControllerListener#onExecuteActionsFailed}), which
 * gives it back to the reader, and an action aimed at an element outside the popup is passed on
 * ({@link OnAveActionControllerListener#onActionNeedsPropagating}).
 * <p>
 * Every action run is also told to the AveActionListeners of the DispatchListenersManager (the
 * statistics).
 */
public class AveActionController implements AveActionListener {

    private static final String LOG_TAG = "AveActionController";

    /**
     * Told by a popup's controller about the actions it can't run itself.
     */
    public interface OnAveActionControllerListener {

        /**
         * The action needs the reader (a move in the document, quitting...).
         */
        void onExecuteActionsFailed(AveActionDescription actionFailed);

        /**
         * The action is aimed at an element that isn't in the popup.
         */
        void onActionNeedsPropagating(View sender, AveActionDescription actionToPropagate);
    }

    /**
     * In reader mode this is the reader view's context, which the `ReaderActivity` cast in
     * `onAveActionHappened` relies on. `sendMail` and the popup paths use it to start activities.
     */
    private final Context _context;

    /**
     * The reader view whose actions this controller runs, null for a popup's controller.
     */
    private final ReaderView _readerView;

    /**
     * The document of a popup's controller.
     */
    private final AVEDocument _aveDocument;

    /**
     * May stay null; `actionFailed` then only logs, and `executeOnTargets` never propagates.
     */
    private OnAveActionControllerListener _listener;

    /**
     * Elements of the popups opened, searched before the page for the targets of an action.
     */
    private final List<LayoutElement<?>> _popupLayoutElements = new CopyOnWriteArrayList<LayoutElement<?>>();

    /**
     * Actions run once a page is ready, by article index (x) and page index (y).
     */
    private final Map<Point, List<AveActionDescription>> _pendingActions = new HashMap<Point, List<AveActionDescription>>();

    /**
     * The reader view's context must be a `ReaderActivity`, or the reader-function actions fail on
     * the cast.
     */
    public AveActionController(ReaderView readerView) {
        _readerView = readerView;
        _context = readerView.getContext();
        _aveDocument = null;
    }

    /**
     * A controller built here has no reader view, so every move in the document and every reader
     * function is handed to the listener.
     */
    public AveActionController(Context context, AVEDocument aveDocument) {
        _readerView = null;
        _context = context;
        _aveDocument = aveDocument;
    }

    /**
     * In reader mode this asks the reader view on every call, so it follows whatever document the
     * view holds now.
     */
    public AVEDocument getAveDocument() {
        return _readerView != null ? _readerView.getAveDocument() : _aveDocument;
    }

    public void setOnAveActionControllerListener(OnAveActionControllerListener listener) {
        _listener = listener;
    }

    /**
     * The copy-on-write list lets a popup add or remove its elements while
     * `getLayoutElementsTarget` is looping over an earlier snapshot. Adding the same list twice
     * stores duplicates.
     */
    public void addPopupLayoutElement(List<LayoutElement<?>> layoutElements) {
        _popupLayoutElements.addAll(layoutElements);
    }

    /**
     * `removeAll` drops every occurrence, so duplicates added earlier are cleared too.
     */
    public void removePopupLayoutElement(List<LayoutElement<?>> layoutElements) {
        _popupLayoutElements.removeAll(layoutElements);
    }

    /**
     * Runs the actions in their order, the moves to another article last (as
     * {@link AveActionDescription#compareTo} orders them). Actions triggered by
     * {@link AveActionDescription.TriggerType#FinishedGoToArticlePage} wait until the page of
     * that move is ready.
     */
    @Override
    public void onAveActionsHappened(View source, List<AveActionDescription> actions) {
        // Example: for [hide A, go to article X, show popup P triggered on
        // FinishedGoToArticlePage], hide A runs at once, P is set aside, and X runs last with P
        // queued for X's page.
        List<AveActionDescription> goToArticles = new ArrayList<AveActionDescription>();
        List<AveActionDescription> afterGoToArticle = new ArrayList<AveActionDescription>();
        for (AveActionDescription action : actions) {
            if (action.getType() == AveActionDescription.ACTION_TYPE_GOTOARTICLE) {
                goToArticles.add(action);
            } else if (action.getTriggerType() == AveActionDescription.TriggerType.FinishedGoToArticlePage) {
                afterGoToArticle.add(action);
            } else {
                onAveActionHappened(source, action);
            }
        }

        // With no move in the batch, the deferred actions run now, after the others, in their
        // original order.
        if (goToArticles.isEmpty()) {
            for (AveActionDescription action : afterGoToArticle) {
                onAveActionHappened(source, action);
            }
        }
        // The same deferred list is handed to every go-to-article in the batch. In a popup
        // controller the moves go to the listener and the deferred actions are not run by this
        // controller.
        for (AveActionDescription action : goToArticles) {
            if (_readerView != null) {
                goToArticle((AveActionGoToArticle) action, afterGoToArticle);
                // Listeners are told of the move here, not in `onAveActionHappened`, and whether
                // or not `goToArticle` found a page.
                performActionHappened(source, action);
            } else {
                actionFailed(action);
            }
        }
    }

    @Override
    public void onAveActionHappened(View source, AveActionDescription action) {
        // A null action is dropped silently, without reaching the statistics.
        if (action == null) {
            return;
        }
        if (ReaderEngineConstants.DEBUG_ACTIONS) {
            Log.d(LOG_TAG, "onAveActionHappened " + action + " from " + source);
        }

        // Decides whether the statistics listeners hear of the action; an action that wasn't run
        // is not reported.
        boolean executed;
        switch (action.getType()) {
            case AveActionDescription.ACTION_TYPE_GOTOWEB:
                executed = goToWeb(source, (AveActionGoToWeb) action);
                break;
            case AveActionDescription.ACTION_TYPE_SHOWPOPUP:
                executed = showPopup(source, (AveActionShowPopup) action);
                break;
            case AveActionDescription.ACTION_TYPE_SENDMAIL:
                executed = sendMail((AveActionSendMail) action);
                break;
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_MARKER:
                executed = goToMarker(source, (AveActionGoToMarker) action);
                break;
            case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
            case AveActionDescription.ACTION_TYPE_GOTOANCHOR:
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTOSCENE:
            case AveActionDescription.ACTION_TYPE_GOTO_LOCATION:
            case AveActionDescription.ACTION_TYPE_QUIT:
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY:
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_KIOSK:
            case AveActionDescription.TMP_ACTION_GOTO_PREVPAGE:
            case AveActionDescription.TMP_ACTION_GOTO_NEXTPAGE:
            case AveActionDescription.TMP_ACTION_GOTO_PREVARTICLE:
            case AveActionDescription.TMP_ACTION_GOTO_NEXTARTICLE:
                // These need the reader view, so a popup's controller passes them back through
                // `actionFailed`.
                if (_readerView == null) {
                    actionFailed(action);
                    executed = false;
                } else {
                    executed = executeOnReader(action);
                }
                break;
            case AveActionDescription.ACTION_TYPE_SHOWGALLERY:
            case AveActionDescription.ACTION_TYPE_SHOW_SEARCH:
            case AveActionDescription.ACTION_TYPE_SHOW_BOOKMARK:
            case AveActionDescription.ACTION_TYPE_GOTOREFLOW:
            case AveActionDescription.ACTION_TYPE_TOGGLE_READER_UI:
            case AveActionDescription.ACTION_TYPE_SCREENSHOT:
                // The reader's own functions: its gallery, its bars, the reflow, the clipping.
                if (_readerView == null) {
                    actionFailed(action);
                    executed = false;
                } else {
                    // The activity's answer decides whether the action is reported.
                    executed = ((ReaderActivity) _context).onReaderAction(action);
                }
                break;
            default:
                // Any type not listed above is taken to be aimed at elements.
                executed = executeOnTargets(source, action);
                break;
        }

        // Example: a media go-to aimed only at an image returns false from `executeOnTarget`, so
        // it is not counted.
        if (executed) {
            performActionHappened(source, action);
        }
    }

    /**
     * Called by a layout container once the elements of its page are loaded: runs the actions
     * that were waiting for this page.
     */
    public void onReadyForActions(int articleIndex, int indexInArticle) {
        // Removing the entry makes each queued list run once only. The actions run with a null
        // source.
        List<AveActionDescription> actions = _pendingActions.remove(pageKey(articleIndex, indexInArticle));
        if (actions != null) {
            for (AveActionDescription action : actions) {
                onAveActionHappened(null, action);
            }
        }
    }

    /**
     * The elements an action is aimed at: by content id, else by group id, else by channel; the
     * elements of the popups opened first, then those of the page shown (and of its sub layouts).
     */
    public List<LayoutElement<?>> getLayoutElementsTarget(View sender, AveActionDescription action) {
        // The `sender` parameter plays no part in the lookup.
        List<LayoutElement<?>> targets = new ArrayList<LayoutElement<?>>();
        List<List<LayoutElement<?>>> searched = new ArrayList<List<LayoutElement<?>>>();
        // Popups come first, so a popup's element appears in `targets` before a page element
        // matched by the same selector.
        searched.add(_popupLayoutElements);
        if (_readerView != null) {
            LayoutContainer container = _readerView.getCurrentLayoutContainer();
            if (container != null) {
                searched.add(container.getLayoutElements());
            }
        }

        for (List<LayoutElement<?>> layoutElements : searched) {
            // Only one selector is used: a content id wins over a group id, which wins over a
            // channel. A channel of -1 means none is set.
            if (!TextUtils.isEmpty(action.getContentID())) {
                LayoutElement<?> target = ReaderViewUtils.findLayoutElementByID(action.getContentID(), layoutElements);
                // Only the content-id path removes duplicates; the group and channel paths may add
                // the same element twice if it sits in both lists.
                if (target != null && !targets.contains(target)) {
                    targets.add(target);
                }
            } else if (!TextUtils.isEmpty(action.getGroupID())) {
                targets.addAll(ReaderViewUtils.findLayoutElementByGroupID(action.getGroupID(), layoutElements));
            } else if (action.getChannel() != -1) {
                targets.addAll(ReaderViewUtils.findLayoutElementByChannel(action.getChannel(), layoutElements));
            }
        }
        return targets;
    }

    /**
     * `android.graphics.Point` compares by its x and y, so two keys built from the same indexes
     * find the same `_pendingActions` entry. Example: `pageKey(3, -1)` and `pageKey(3, 0)` are
     * both (3, 0).
     */
    private static Point pageKey(int articleIndex, int pageIndex) {
        // A page index below 0 (the start of the article) is the article's first page.
        return new Point(articleIndex, Math.max(pageIndex, 0));
    }

    private void performActionHappened(final View source, AveActionDescription action) {
        // Passes the source and the action to every `AveActionListener` that the
        // `DispatchListenersManager` holds.
        DispatchListenersManager.getInstance().perform(
                new DispatchEvent2<AveActionListener, View, AveActionDescription>(AveActionListener.class) {
                    @Override
                    public void dispatch(AveActionListener listener, View sender, AveActionDescription aveAction) {
                        listener.onAveActionHappened(sender, aveAction);
                    }
                }, source, action);
    }

    /**
     * An action a popup's controller can't run goes to its listener, that gives it back to the
     * reader.
     */
    private void actionFailed(AveActionDescription action) {
        // With no listener, the action is lost apart from this warning.
        if (_listener != null) {
            _listener.onExecuteActionsFailed(action);
        } else {
            Log.w(LOG_TAG, "No reader to run " + action);
        }
    }

    /**
     * Always reports the action as run; neither path returns whether the link opened.
     */
    private boolean goToWeb(View sender, AveActionGoToWeb action) {
        if (_readerView != null) {
            _readerView.goToWeb(sender, action);
        } else {
            ReaderViewUtils.goToWeb(_context, action);
        }
        return true;
    }

    /**
     * In a popup, a further popup gets this controller, so the new popup's actions come back here.
     */
    private boolean showPopup(View sender, AveActionShowPopup action) {
        if (_readerView != null) {
            _readerView.showPopup(sender, action);
        } else {
            ReaderViewUtils.showPopup(_context, sender, action, getAveDocument(), this, null);
        }
        return true;
    }

    /**
     * The reader view handles the marker itself and the result is taken as run.
     */
    private boolean goToMarker(View sender, AveActionGoToMarker action) {
        if (_readerView != null) {
            _readerView.executeGoToMarker(sender, action);
            return true;
        }
        // A marker outside the popup is reached by the reader.
        if (ReaderViewUtils.executeGoToMarker(this, sender, getAveDocument(), action)) {
            return true;
        }
        // Neither the popup's document nor its elements had the marker, so the reader gets the
        // action back.
        actionFailed(action);
        return false;
    }

    private boolean sendMail(AveActionSendMail action) {
        // `ACTION_SENDTO` with a bare `mailto:` URI limits the choice to mail apps, while the
        // recipients come from the extras. `getTo`, `getCC` and `getBCC` must return non-null
        // lists, since `toArray` is called on each.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, action.getTo().toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_CC, action.getCC().toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_BCC, action.getBCC().toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_SUBJECT, action.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, action.getBody());
        // When no app can handle the intent, returning false keeps the action out of the
        // statistics and avoids an `ActivityNotFoundException` from `startActivity`.
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            Log.w(LOG_TAG, "No mail application to send " + action);
            return false;
        }
        // Android requires `FLAG_ACTIVITY_NEW_TASK` when an activity is started from a context
        // that isn't an `Activity`, as a popup's controller may hold.
        if (!(_context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        _context.startActivity(intent);
        return true;
    }

    /**
     * Runs the moves in the document and quitting, which need the reader view.
     */
    private boolean executeOnReader(AveActionDescription action) {
        // Only reached with a reader view. Most cases report true once the call is made; the
        // location and summary cases report whether they found a target.
        switch (action.getType()) {
            case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
                goToArticle((AveActionGoToArticle) action, new ArrayList<AveActionDescription>());
                return true;
            case AveActionDescription.ACTION_TYPE_GOTOANCHOR:
                _readerView.goToAnchor(((AveActionGoToAnchor) action).getAnchorName(), true);
                return true;
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTOSCENE:
                _readerView.goToScene(((AveActionGoToScene) action).getSceneId(), true, true);
                return true;
            case AveActionDescription.ACTION_TYPE_GOTO_LOCATION:
                AveActionGoToLocation goToLocation = (AveActionGoToLocation) action;
                // The integer picks the kind of `ReaderLocation`, and the action's location value
                // is then set on it. A null result from `goToLocation` means the location wasn't
                // reached.
                ReaderLocation location = ReaderLocation.createReaderLocationFromInteger(goToLocation.getLocationType());
                location.setLocation(goToLocation.getLocation());
                return _readerView.goToLocation(location, true) != null;
            case AveActionDescription.TMP_ACTION_GOTO_PREVPAGE:
                _readerView.goToPreviousPage();
                return true;
            case AveActionDescription.TMP_ACTION_GOTO_NEXTPAGE:
                _readerView.goToNextPage();
                return true;
            case AveActionDescription.TMP_ACTION_GOTO_PREVARTICLE:
                _readerView.goToPreviousArticle();
                return true;
            case AveActionDescription.TMP_ACTION_GOTO_NEXTARTICLE:
                _readerView.goToNextArticle();
                return true;
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY:
                // The home button of a scroll's menu: the document's summary article.
                Article summary = getAveDocument().getSummaryArticle();
                // The index is -1 when the document has no summary article or doesn't list it; the
                // action then counts as not run.
                int summaryIndex = summary != null ? getAveDocument().getIndexForArticle(summary.getID()) : -1;
                if (summaryIndex >= 0) {
                    goToPage(summaryIndex, 0, new ArrayList<AveActionDescription>());
                    return true;
                }
                return false;
            case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_KIOSK:
                // The collection button of a scroll's menu: back to the kiosk, as quitting.
            case AveActionDescription.ACTION_TYPE_QUIT:
                // Quits as the menu bar does.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
                    @Override
                    public void dispatch(OnReaderQuitRequest listener) {
                        listener.onQuitCurrentReaderRequest();
                    }
                });
                // Reports the quit as run once the request is dispatched, whatever its listeners
                // do.
                return true;
            default:
                return false;
        }
    }

    /**
     * Goes to the page of the action (by single page id, scene, or article id and page index);
     * the actions given run once that page is ready, at once when it is the page shown.
     */
    private void goToArticle(AveActionGoToArticle action, List<AveActionDescription> afterGoToArticle) {
        // The single page id is used first, then the scene id, then the article id with its page
        // index.
        AVEDocument document = getAveDocument();
        if (action.getSinglePageId() != null) {
            Page page = document.getPageWithPageId(_context, action.getSinglePageId());
            if (page != null) {
                // When no page has that id, nothing moves and the actions given are not queued.
                goToPage(page.getArticleIndex(), page.getIndexInArticle(), afterGoToArticle);
            }
        } else if (action.getSceneId() != -1) {
            // On the scene path the actions given are not queued and never run.
            _readerView.goToScene(String.valueOf(action.getSceneId()), true, true);
        } else {
            // The index is -1 for an unknown article, and then nothing happens.
            int articleIndex = document.getIndexForArticle(action.getArticleID());
            if (articleIndex >= 0) {
                goToPage(articleIndex, action.getPageIndex(), afterGoToArticle);
            }
        }
    }

    private void goToPage(int articleIndex, int pageIndex, List<AveActionDescription> afterGoToArticle) {
        // Both page indexes are clamped at 0, so -1 (the start of the article) matches its first
        // page. Example: shown (2, 0) and asked (2, -1) means no move, and the actions run now.
        boolean isShown = articleIndex == _readerView.getCurrentArticleIndex()
                && Math.max(pageIndex, 0) == Math.max(_readerView.getCurrentPageIndex(), 0);
        if (isShown) {
            // No navigation happens, so `onReadyForActions` would not be called for this page; the
            // actions run here instead.
            for (AveActionDescription action : afterGoToArticle) {
                onAveActionHappened(null, action);
            }
        } else {
            // The actions are queued before navigating, so they are already stored if the
            // container reports the page ready during `goToPageInArticle`.
            if (!afterGoToArticle.isEmpty()) {
                Point key = pageKey(articleIndex, pageIndex);
                // A second move to the same page before it loads appends to the first list, so
                // both sets run in order.
                List<AveActionDescription> pending = _pendingActions.get(key);
                if (pending == null) {
                    pending = new ArrayList<AveActionDescription>();
                    _pendingActions.put(key, pending);
                }
                pending.addAll(afterGoToArticle);
            }
            _readerView.goToPageInArticle(articleIndex, pageIndex, true);
        }
    }

    /**
     * Runs an action on the elements it is aimed at.
     *
     * @return true if an element ran it
     */
    private boolean executeOnTargets(View sender, AveActionDescription action) {
        List<LayoutElement<?>> targets = getLayoutElementsTarget(sender, action);
        if (targets.isEmpty()) {
            // Aimed at an element outside the popup: its parent looks for it.
            if (_readerView == null && _listener != null && !TextUtils.isEmpty(action.getContentID())) {
                _listener.onActionNeedsPropagating(sender, action);
            } else if (ReaderEngineConstants.DEBUG_ACTIONS) {
                Log.d(LOG_TAG, "No element for " + action);
            }
            return false;
        }

        boolean executed = false;
        for (LayoutElement<?> target : targets) {
            // `|=` evaluates every target even after one has succeeded; the result is true if any
            // target ran the action. Example: a group of three with one video gets true for a
            // media go-to.
            executed |= executeOnTarget(sender, target, action);
        }
        return executed;
    }

    private boolean executeOnTarget(View sender, LayoutElement<?> target, AveActionDescription action) {
        switch (action.getType()) {
            case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX:
                changeContentIndex(target, (AveActionChangeContentIndex) action);
                return true;
            case AveActionDescription.ACTION_TYPE_HIDEELEMENT:
                hideElement(target, (AveActionHideElement) action);
                return true;
            case AveActionDescription.SPECIAL_ACTION_TYPE_MEDIA_GOTO:
                // The action moves the media to its position, then plays or pauses it as the
                // action says.
                if (target instanceof LEMediaActionControl) {
                    AveActionMediaGoTo mediaGoTo = (AveActionMediaGoTo) action;
                    LEMediaActionControl media = (LEMediaActionControl) target;
                    media.goToMedia(mediaGoTo.getTargetPosition());
                    if (mediaGoTo.isPlaying()) {
                        media.startMedia();
                    } else {
                        media.pauseMedia();
                    }
                    return true;
                }
                return false;
            case AveActionDescription.SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION:
                if (target instanceof LEMap) {
                    AveActionMapGoToLocation mapGoTo = (AveActionMapGoToLocation) action;
                    ((LEMap) target).goToLocation(mapGoTo.getLatitude(), mapGoTo.getLongitude(), mapGoTo.getZoom(), mapGoTo.getMapType());
                    return true;
                }
                return false;
            case AveActionDescription.SPECIAL_ACTION_SET_TAP_ACTIONS:
                // Games (hide and seek, spot the differences) give their spots the actions a tap runs.
                AveActionSetTapActions setTapActions = (AveActionSetTapActions) action;
                // The element receives both the actions a tap runs and the number of executions.
                target.setOnTapActions(setTapActions.getTapActions(), setTapActions.getNumberOfExecutions());
                return true;
            case AveActionDescription.SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
                if (target instanceof LEImage) {
                    ((LEImage) target).setBitmapFromFileSource(((AveActionSetImageFileSource) action).getFileSource());
                    return true;
                }
                return false;
            case AveActionDescription.SPECIAL_ACTION_BIND_SUBLAYOUT:
                // Spot the differences binds its two pictures, so a zoom or move of one moves the other.
                LayoutElement<?> boundTo = _readerView == null ? null : ReaderViewUtils.findLayoutElementByID(
                        ((AveActionBindSubLayout) action).getTargetToBindTo(), _readerView.getCurrentLayoutContainer().getLayoutElements());
                // The element to bind to is searched only in the page shown, not in popups. In a
                // popup controller it is null, so the bind reports false.
                if (target instanceof LESubLayout && boundTo instanceof LESubLayout) {
                    ((LESubLayout) target).bindSubLayoutInASinglePage((LESubLayout) boundTo);
                    return true;
                }
                return false;
            case AveActionDescription.ACTION_TYPE_CAPTURE:
                if (target instanceof OnPhotoCaptureExecutor) {
                    ((OnPhotoCaptureExecutor) target).executeCameraCapture((AveActionPhotoCapture) action);
                    return true;
                }
                return false;
            default:
                return executeGenAction(sender, target, action);
        }
    }

    /**
     * Generic actions (start, pause, reset, toggle and the element's own actions) go to elements
     * that run them; a media element that doesn't is driven directly.
     */
    private boolean executeGenAction(View sender, LayoutElement<?> target, AveActionDescription action) {
        // An element that runs generic actions gets them even if it is also a media control, so
        // the direct media calls below never reach it.
        if (target instanceof IGenActionExecutor) {
            AveGenAction genAction;
            if (action instanceof AveGenAction) {
                genAction = (AveGenAction) action;
            } else {
                // Elements know the media actions by their codes ("814" for pause...).
                genAction = new AveGenAction(String.valueOf(action.getType()));
                // The selectors are copied so the element sees the built action addressed as the
                // original was.
                genAction.setContentId(action.getContentID());
                genAction.setGroupID(action.getGroupID());
                genAction.setChannel(action.getChannel());
            }
            ((IGenActionExecutor<?>) target).executeGenAction(sender, genAction);
            return true;
        }
        // Media elements without a generic executor get only start, pause, reset and toggle; any
        // other type falls through to the log and false.
        if (target instanceof LEMediaActionControl) {
            LEMediaActionControl media = (LEMediaActionControl) target;
            switch (action.getType()) {
                case AveActionDescription.ACTION_TYPE_START:
                    media.startMedia();
                    return true;
                case AveActionDescription.ACTION_TYPE_PAUSE:
                    media.pauseMedia();
                    return true;
                case AveActionDescription.ACTION_TYPE_RESET:
                    media.resetMedia();
                    return true;
                case AveActionDescription.ACTION_TYPE_TOGGLE:
                    media.toggleMedia();
                    return true;
                default:
                    break;
            }
        }
        if (ReaderEngineConstants.DEBUG_ACTIONS) {
            Log.d(LOG_TAG, target + " doesn't run " + action);
        }
        return false;
    }

    private void changeContentIndex(LayoutElement<?> target, AveActionChangeContentIndex action) {
        // An action with neither NEXT nor PREVIOUS goes to the absolute index it carries.
        if (action.getDirection() == AveActionChangeContentIndex.Direction.NEXT) {
            target.nextContentIndex();
        } else if (action.getDirection() == AveActionChangeContentIndex.Direction.PREVIOUS) {
            target.previousContentIndex();
        } else {
            target.changeContentIndex(action.getIndex());
        }
    }

    /**
     * Shows, hides or toggles the element, fading when the action gives a duration; a persistent
     * action is saved for the element (or its group), so the element keeps that state when it is
     * built again.
     */
    private void hideElement(final LayoutElement<?> target, AveActionHideElement action) {
        final boolean hide;
        // A toggle hides only a visible element; an INVISIBLE or GONE element is shown.
        if (action.getHidden() == AveActionHideElement.HIDDEN_STATE_TOGGLED) {
            hide = target.getVisibility() == View.VISIBLE;
        } else {
            hide = action.getHidden() == AveActionHideElement.HIDDEN_STATE_HIDDEN;
        }

        long duration = (long) action.getFadeDuration();
        // Cancelling stops a running fade, and its end action does not run, so an earlier hide
        // can't turn the element INVISIBLE after this show.
        target.animate().cancel();
        if (duration > 0) {
            if (hide) {
                // The element stays VISIBLE while it fades out and becomes INVISIBLE only when the
                // fade ends normally.
                target.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        target.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // Setting alpha to 0 before making the element visible keeps it from flashing at
                // full opacity before the fade in starts.
                target.setAlpha(0f);
                target.setVisibility(View.VISIBLE);
                target.animate().alpha(1f).setDuration(duration);
            }
        } else {
            // Alpha is reset because a cancelled fade may have left the element partly
            // transparent.
            target.setAlpha(1f);
            target.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }

        // The saved value is the computed `hide`, so a toggle stores the state it produced. A
        // group id, when set, is saved instead of the element's id.
        if (action.isPersistent()) {
            if (!TextUtils.isEmpty(action.getGroupID())) {
                LEPersistance.getInstance().addGroupIDEntry(action.getGroupID(), LEPersistance.HIDDEN_KEY, hide);
            } else {
                LEPersistance.getInstance().addLEEntry(target.getLayoutElementDescription().getID(), LEPersistance.HIDDEN_KEY, hide);
            }
        }
    }
}
