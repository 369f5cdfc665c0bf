/*
 * Static helpers for the reader engine that find layout elements inside nested sub-layouts, route
 * actions to web pages, popups and markers, and compute how a document or page scales to the
 * screen. The three finders walk a list of layout elements and recurse into the current container
 * of each sub-layout, so they only see what that sub-layout holds now. The popup and web helpers
 * launch activities through startActivityWithResult, passing large objects through
 * ActivityExtraReference instead of intent extras, and apply a transition when the context is an
 * Activity. The two scale methods share one fit-width-or-fit-height rule based on the screen's
 * long and short sides.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

public class ReaderViewUtils {

    /**
     * Request code that both popup launchers pass to startActivityWithResult.
     */
    public static final int RESULT_CODE_POPUP = 1;

    public static final String EXTRA_RESULT_AVEACTION = "EXTRA_RESULT_AVEACTION";

    /**
     * Recherche d'un layout element dans le layoutElements donné
     * Parcours aussi les sub-layout si ces derniers sont visibles
     *
     * @param id             ID à rechercher
     * @param layoutElements liste contenant des les layoutElemnents
     * @return le layoutElement ou NULL si aucune correspondance
     */
    public static LayoutElement<?> findLayoutElementByID(@NonNull String id, @NonNull List<LayoutElement<?>> layoutElements) {
        LayoutElement<?> result = null;
        LayoutElement<?> resultTemp;
        // The loop never breaks, so when several elements match, the one reached last wins. For
        // example, with [A with ID "x", a visible sub-layout holding B with ID "x"], B is
        // returned. An element whose own ID matches is not searched inside, even if it is a
        // sub-layout.
        for (LayoutElement<?> layoutElement : layoutElements) {
            if (layoutElement != null) {
                if (layoutElement.getLayoutElementDescription().getID() != null &&
                    layoutElement.getLayoutElementDescription().getID().equals(id)) {
                    result = layoutElement;
                } else if (layoutElement instanceof LESubLayout
                           && layoutElement.getVisibility() == View.VISIBLE) {
                    // Only visible sub-layouts are searched, and only their current container.
                    // Hidden ones and their children are skipped, unlike in the group and channel
                    // finders.
                    LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                    if (subLayoutContainer != null) {
                        resultTemp = findLayoutElementByID(id, subLayoutContainer.getLayoutElements());
                        // A null from the recursion keeps any earlier match instead of clearing
                        // it.
                        if (resultTemp != null) {
                            result = resultTemp;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Recherche une liste de layout elements dans les layoutElements donnés par le groupID
     * Parcours aussi les sub-layout
     *
     * @param groupID        groupID à rechercher
     * @param layoutElements liste contenant les layoutElements
     * @return liste de layout element correspondants
     */
    public static List<LayoutElement<?>> findLayoutElementByGroupID(String groupID, @NonNull List<LayoutElement<?>> layoutElements) {
        List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : layoutElements) {
            // Entries and their group ID lists are used without null checks, so both must be
            // non-null. The contains check stops an element that lists the same group twice from
            // being added twice. Results from the recursion are appended without that check.
            for (String leGroupID : layoutElement.getLayoutElementDescription().getGroupsIDs()) {
                if (leGroupID.equals(groupID) && !result.contains(layoutElement)) {
                    result.add(layoutElement);
                }
            }
            // Sub-layouts are searched whatever their visibility. A matching sub-layout is added
            // before the matches found inside it.
            if (layoutElement instanceof LESubLayout) {
                LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (subLayoutContainer != null) {
                    result.addAll(findLayoutElementByGroupID(groupID, subLayoutContainer.getLayoutElements()));
                }
            }
        }
        return result;
    }

    /**
     * Recherche une liste de layout elements dans les layoutElements donnés par le channel
     * Parcours aussi les sub-layout
     *
     * @param channel        channel à rechercher
     * @param layoutElements liste contenant les layoutElements
     * @return liste de layout element correspondants
     */
    public static List<LayoutElement<?>> findLayoutElementByChannel(int channel, @NonNull List<LayoutElement<?>> layoutElements) {
        List<LayoutElement<?>> result = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : layoutElements) {
            // Channels are compared as ints. As in the group finder, a matching sub-layout comes
            // before its own matches, and hidden sub-layouts are searched too.
            if (layoutElement.getLayoutElementDescription().getChannel() == channel) {
                result.add(layoutElement);
            }
            if (layoutElement instanceof LESubLayout) {
                LayoutContainer subLayoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (subLayoutContainer != null) {
                    result.addAll(findLayoutElementByChannel(channel, subLayoutContainer.getLayoutElements()));
                }
            }
        }
        return result;
    }

    /**
     * Attache un layoutElement au AveActionController donné.
     *
     * @param navigationLayoutElement layout element à attacher
     * @param aveActionController     Action controller à attacher au layout element
     */
    public static void attachLayoutElement(LayoutElement<?> navigationLayoutElement, AveActionListener aveActionController) {
        // A null element is ignored rather than rejected.
        if (navigationLayoutElement != null) {
            navigationLayoutElement.setOnActionListener(aveActionController);
        }
    }

    /**
     * Défini l'orientation demandée du document avec l'activity en paramètre
     *
     * @param activity Activity à orienter
     * @param document Document source
     */
    public static void applyOrientation(Activity activity, AVEDocument document) {
        // Both layouts allow free rotation; only the horizontal layout locks to landscape
        // (sensor); only the vertical layout locks to portrait (sensor); with neither, the
        // orientation is left unspecified.
        if (document.isAvailableHLayout() && document.isAvailableVLayout()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (document.isAvailableHLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        } else if (document.isAvailableVLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void goToWeb(final Context context, final AveActionGoToWeb aveActionGoToWeb) {
        String link = aveActionGoToWeb.getUrl();
        // external link VS internal link
        if (aveActionGoToWeb.isExternMode() || MailTo.isMailTo(link)) {
            // External links and mailto links first ask the user with a yes/no dialog. Its tag is
            // the action itself, so the listener gets the action back when the answer arrives.
            DialogUtils.showSimpleQuestionDial(
                    context,
                    R.drawable.afdpreaderengine_ic_fullscreen,
                    aveActionGoToWeb.getWarningTitle(),
                    aveActionGoToWeb.getWarningMessage(),
                    aveActionGoToWeb.getValidLabel(),
                    aveActionGoToWeb.getCancelLabel(),
                    new DialogUtils.SimpleQuestionListener() {

                        @Override
                        public void dialogCancelled(Object tag) {
                            // Cancelling never opens the link. The hosting Activity is finished
                            // only for a tag equal to "ActionDialogError".
                            if (tag.equals("ActionDialogError")) {
                                if (context instanceof Activity)
                                    ((Activity) context).finish();
                            }
                        }

                        @Override
                        public void dialogResponse(boolean isAccepted, Object tag) {
                            if (tag.equals("ActionDialogError")) {
                                if (context instanceof Activity)
                                    ((Activity) context).finish();
                            } else if (tag instanceof AveActionGoToWeb && isAccepted) {
                                // Only an accepted answer whose tag is a web action opens the link
                                // outside the app; a declined answer does nothing here.
                                goToWebExternal(context, (AveActionGoToWeb) tag);
                            }
                        }
                    },
                    aveActionGoToWeb);
        } else {
            // Any other link opens inside the app, in a full-screen web view activity that
            // receives the raw URL string.
            Intent i = new Intent(context, LEWebViewFullScreenActivity.class);
            i.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, link);
            context.startActivity(i);
            if (context instanceof Activity)
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    public static void goToWebExternal(Context context, AveActionGoToWeb aveActionGoToWeb) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not validate the string, so a malformed URL still reaches the resolution
        // check below.
        i.setData(Uri.parse(aveActionGoToWeb.getUrl()));
        // When no handler resolves the URI, the intent is pinned to the stock browser component;
        // if that component is absent too, nothing is started.
        if (IntentSupport.isIntentAvailable(context, i)) {
            context.startActivity(i);
        } else {
            // Can't manage URI, so try to access through a browser...
            i.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                return;
            }
        }

        // Reached only when a startActivity call succeeded, because the failure path returns
        // before this fade-in.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    protected static void showActivityPopup(Context context, final AveActionShowPopup aveAction, AVEDocument aveDocument, boolean forceFullScreen,
                                            boolean addLEAfterAnim, boolean preferWrapContent, Point initialSize, AveActionController popupActionController) {
        Intent i = new Intent(context, LEPopupActivity.class);
        i.putExtra("EXTRA_FORCE_FULL_SCREEN", forceFullScreen);
        i.putExtra("EXTRA_ADD_LE_AFTER_ANIM", addLEAfterAnim);
        i.putExtra("EXTRA_PREFER_WRAP_CONTENT", preferWrapContent);
        // The initial size is added only when one is given, so a null size leaves the extra
        // absent.
        if (initialSize != null) {
            i.putExtra("EXTRA_INITIAL_SCALE", initialSize);
        }

        // The document, popup content and controller go into ActivityExtraReference under the
        // LEPopupActivity class rather than into the intent. They are stored before the launch
        // that follows.
        ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, aveDocument, aveAction.getContent(), popupActionController);
        startActivityWithResult(context, i, RESULT_CODE_POPUP);
    }

    protected static void showActivityPopupFullScreen(Context context, final AveActionShowPopup aveAction, AVEDocument aveDocument,
                                                      AveActionController popupActionController) {
        Intent i = new Intent(context, LEPopupFullScreenActivity.class);

        ActivityExtraReference.getInstance().putExtras(LEPopupFullScreenActivity.class, aveDocument, aveAction.getContent(), popupActionController);

        // Reader event bus listeners are told the content went full screen before the activity
        // starts. Contexts that are not an AVEReaderContext send no event.
        if (context instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) context, EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED,
                    aveAction.getContent());
        }

        startActivityWithResult(context, i, RESULT_CODE_POPUP);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
        }
    }

    protected static LEPopupContainer showPopup(Context context, View view, final AveActionShowPopup aveAction, AVEDocument aveDocument,
                                                AveActionController aveActionController, Constants.Size mInitialScale) {
        // Stays null for both activity-based routes; only the in-view popup is returned.
        LEPopupContainer lePopup = null;
        LayoutElementDescription content = aveAction.getContent();
        int popupType = aveAction.getPopupType();
        boolean isVideo = content instanceof LEVideoDescription;
        boolean isDefinition = content instanceof LEDefinitionDescription;
        // forceFullScreen is true only for POPUP_TYPE_FULLSCREEN, and the first branch below takes
        // that type, so the second branch always passes false.
        boolean forceFullScreen = popupType == AveActionShowPopup.POPUP_TYPE_FULLSCREEN;

        Point currentPageSize = null;
        if (mInitialScale != null) {
            // Sizes are truncated to whole pixels: 1024.7 x 768.9 becomes 1024 x 768.
            currentPageSize = new Point((int) mInitialScale.width, (int) mInitialScale.height);
        }

        // Full screen Popup
        if (popupType == AveActionShowPopup.POPUP_TYPE_FULLSCREEN) {
            showActivityPopupFullScreen(context, aveAction, aveDocument, aveActionController);
        } else if ((popupType == AveActionShowPopup.POPUP_TYPE_POPUP_FULLSCREEN)
                || isVideo) {
            // Videos always take this route, whatever their popup type. isVideo is sent as the
            // add-after-animation flag and isDefinition as the prefer-wrap-content flag.
            showActivityPopup(context, aveAction, aveDocument, forceFullScreen, isVideo, isDefinition, currentPageSize, aveActionController);
        } else {
            // For a ContextWrapper the container is built on its base context. The popup is then
            // shown attached to the given view.
            lePopup = new LEPopupContainer(context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context, aveAction.getContent(),
                    currentPageSize, aveActionController);
            lePopup.show(view);
        }

        return lePopup;
    }

    public static boolean executeGoToMarker(AveActionController aveActionController, View sender, final AVEDocument aveDocument,
                                            AveActionGoToMarker aveAction) {
        // Targets are tried in order, and the loop stops at the first one that schedules a jump.
        // Elements that are neither sub-layouts nor markers are skipped, and so are markers
        // without a parent container.
        boolean calledGoToMarker = false;
        List<LayoutElement<?>> lelMarker = aveActionController.getLayoutElementsTarget(sender, aveAction);
        for (int i = 0; i < lelMarker.size() && !calledGoToMarker; i++) {
            final LayoutElement<?> currentLayoutElement = lelMarker.get(i);
            if (currentLayoutElement != null) {
                if (currentLayoutElement instanceof LESubLayout) {
                    final LayoutElement<?> finalLayoutElement = currentLayoutElement; // here to call inner classes
                    calledGoToMarker = true;
                    // The anchor is looked up now by the action's marker id, but the jump runs
                    // later through SafeHandler. A true result therefore means the jump is queued,
                    // not done.
                    final Anchor anchor = aveDocument.getAnchors().get(aveAction.getMarkerId());
                    // Wrap to restart Sublayout
                    SafeHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            ((LESubLayout) finalLayoutElement).goToMarker(anchor);
                        }

                    });
                } else if (currentLayoutElement instanceof LEMarker) {
                    final LEMarker leMarker = (LEMarker) currentLayoutElement;

                    // A marker is reached through its parent container, which performs the move.
                    // Without a parent the marker is skipped and the next target is tried.
                    final LayoutContainer layoutContainer = currentLayoutElement.getLayoutContainerParent();
                    if (layoutContainer != null) {
                        calledGoToMarker = true;
                        // Wrap to restart Sublayout
                        SafeHandler.getInstance().post(new Runnable() {

                            @Override
                            public void run() {
                                if (layoutContainer != null)
                                    layoutContainer.goToMarker(leMarker);
                            }

                        });
                    }
                }
            }
        }

        // False when no target could schedule a jump.
        return calledGoToMarker;
    }

    public static void startActivityWithResult(final Context context, Intent intent, int requestCode) {
        // Only an Activity can receive a result. Any other context just starts the intent, and
        // requestCode is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Retourne le facteur d'échelle entre la taille d'un document et la taille de l'écran
     *
     * @param context  Contexte utilisé
     * @param document Document concerné
     * @return le facteur d'échelle, 1.0f par défaut
     */
    public static float getDocumentScale(@NonNull Context context, @NonNull AVEDocument document) {
        float scale = 1.0f;

        // The longer display side is taken as height and the shorter as width, so the result is
        // the same in portrait and landscape.
        Point pDeviceSize = DeviceUtils.getDisplaySize(context);
        float currentHeight = Math.max(pDeviceSize.x, pDeviceSize.y);
        float currentWidth = Math.min(pDeviceSize.x, pDeviceSize.y);

        LayoutDescription bestLayout = document.getBestLayout(context);
        Point pDocSize = new Point((int) bestLayout.getSize().width, (int) bestLayout.getSize().height);

        // A zero layout width keeps the default 1.0 and avoids dividing by zero in the ratio test.
        // That test uses sizes truncated to int, while the scale divides by the unrounded float
        // size.
        if (pDocSize != null && pDocSize.x != 0) {
            // The document fits width when the screen is at least as tall for its width as the
            // layout, and fits height otherwise. A 1080x1920 screen (ratio 1.78) with a 768x1024
            // layout (ratio 1.33) gives 1080 / 768 = 1.40625. A 1000x2400 layout (ratio 2.4) would
            // give 1920 / 2400 = 0.8.
            if (currentHeight / currentWidth >= (float) pDocSize.y / pDocSize.x) {
                final float pWidthReference = (float) bestLayout.getSize().width;
                scale = currentWidth / pWidthReference;
            } else {
                final float pHeightReference = (float) bestLayout.getSize().height;
                scale = currentHeight / pHeightReference;
            }
        }

        return scale;
    }

    public static float getPageScale(@NonNull Context context, @NonNull Point initialSize) {
        float scale = 1.0f;

        Point pDeviceSize = DeviceUtils.getDisplaySize(context);
        float currentHeight = Math.max(pDeviceSize.x, pDeviceSize.y);
        float currentWidth = Math.min(pDeviceSize.x, pDeviceSize.y);

        // Same rule as getDocumentScale, applied to a page size. On a 1080x1920 screen, a
        // 1200x1600 page (ratio 1.33) fits width and gives 1080 / 1200 = 0.9. A zero page width
        // returns 1.0.
        if (initialSize.x != 0) {
            if (currentHeight / currentWidth >= (float) initialSize.y / initialSize.x) {
                scale = currentWidth / initialSize.x;
            } else {
                scale = currentHeight / initialSize.y;
            }
        }

        return scale;
    }

}
