/*
 * Hosts a set of bars over the reader view and decides which of them show, by group and by
 * feature. The bars are built by reflection from class names. Each bar has a primary group,
 * optional supplementary groups and a feature code. The current group decides which bar views are
 * visible. Feature requests from the listener interface go to every bar, and when a feature's
 * state changes they are also reported to the UI service and the event bus. A group switch fades
 * the whole pane out, changes the group in onAnimationEnd and fades back in, so _currentGroupID,
 * _desiredGroupID and _tempGroupID together hold that pending state; system UI flags and inset
 * padding follow the current group.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.widget.Toolbar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.events.glasspane.ShowHideGlasspanebarEvent;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.UserInterfaceUtils;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager, UserInterfaceService.Themeable {
    public static final String LOG_TAG = "Glasspane";

    /**
     * Order matters here: the constructor keeps only the first bar built for each feature code,
     * and every loop that looks for the first activated bar walks the bars in this order.
     */
    public static String[] defaultBars =
            {
                    ToolbarBar.class.getName(),
                    AnnotationBar.class.getName(),
                    DocumentThumbnailsBrowserBar.class.getName(),
                    DetectorBar.class.getName(),
                    NavigationBar.class.getName(),
                    SettingsBar.class.getName(),
                    HelpBar.class.getName(),
                    SideToolbarBar.class.getName()
            };


    public BrowseBarDescription _browseBarDescription;
    public MenuBarDescription _menuBarDescription;

    /**
     * Bars in construction order, with at most one bar per feature code; every dispatch loop walks
     * this list.
     */
    protected List<GlasspaneBar> _currentBars = new ArrayList<>();
    /**
     * -1 only until the constructor picks the first group; after that setCurrentGroup maps -1 to
     * 0, so 0 acts as the default group.
     */
    protected int _currentGroupID = -1;
    /**
     * -1 means no desired group; setDesiredGroup stores a request for group 0 as -1.
     */
    protected int _desiredGroupID = -1;
    /**
     * Group to apply once the running fade-out ends; -1 means the fade-out only hides the pane.
     */
    protected int _tempGroupID = -1;

    private UserInterfaceService.Theme _currentTheme;

    @Nullable
    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    /**
     * One panel of the glasspane; the glasspane calls its hooks and also reads its group and
     * activation fields directly.
     */
    public abstract static class GlasspaneBar implements UserInterfaceService.Themeable {
        protected int _groupCode;
        /**
         * Extra groups in which the bar shows only while _featureActivated is true; null means
         * there are none.
         */
        protected List<Integer> _groupCodesSup;
        /**
         * 0 means the bar ignores every feature request, including the -1 wildcard.
         */
        protected int _featureCode;
        protected Glasspane _associatedGlasspane;
        /**
         * Tri-state flag: null marks a bar that is not toggled as a feature, while true or false
         * is the feature's activation, which the group and visibility loops read.
         */
        protected Boolean _featureActivated;

        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode) {
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = null;
        }

        /**
         * Wraps the single supplementary group in a new one-element list.
         */
        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode, int groupCodeSup) {
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            List<Integer> groupCodesSup = new ArrayList<Integer>();
            groupCodesSup.add(groupCodeSup);
            _groupCodesSup = groupCodesSup;
        }

        /**
         * Stores the given list reference, so later changes to that list change the bar's groups.
         */
        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode, List<Integer> groupCodesSup) {
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = groupCodesSup;
        }

        /**
         * Feature code 0 and group 0: a bar that shows in the default group and never receives
         * feature requests.
         */
        public GlasspaneBar(@NonNull Glasspane parent) {
            this(parent, 0, 0);
        }

        @NonNull
        public Glasspane getGlasspane() {
            return _associatedGlasspane;
        }

        /**
         * Returns the most basic UI element of the bar. The one that will be added to glasspane layout.
         *
         * @return the most basic UI element.
         */
        @NonNull
        public abstract View getView();

        /**
         * The Glasspane constructor calls this once, before its duplicate-feature check, so a bar
         * that is then discarded has already built its view and is given cleanUp.
         */
        @NonNull
        public abstract View initView(@NonNull Context context, @Nullable String appPackage, @NonNull AVEDocument doc, @Nullable List<Reader> relatedDocs, @NonNull ReaderView readerView);

        public void onFadeIn(boolean start) {
        }

        public void onFadeOut(boolean start) {
        }

        public void onChangeFeature(boolean isEnteringFeature) {
        }

        public void onNewDocumentPosition(int currentArticlePosition, int currentPagePosition, int currentSpreadPosInSpread) {
        }

        /**
         * A request matches when the bar's own nonzero code equals featureCode, or when
         * featureCode is the -1 wildcard. For example, hideAllFeatures sends -1 with false, which
         * reaches every bar whose code is not 0.
         */
        public void onFeatureRequest(int featureCode, boolean isFeatureVisible, boolean withAnimation, @Nullable Object params) {
            if(_featureCode != 0 && (_featureCode == featureCode || featureCode == -1)) {
                setFeatureState(isFeatureVisible, withAnimation, params);
            }
        }

        public void setFeatureState(boolean isFeatureVisible, boolean withAnimation, @Nullable Object params) {
        }

        public void disableFeature() {
        }


        /**
         * The default reports the feature as shown; getFeatureBarState relies on this for bars
         * that do not override it.
         */
        public boolean getBarState() {
            return true;
        }

        public void cleanUp() {
        }

        public int getFeatureCode() {
            return _featureCode;
        }

        public void configurationChanged(Configuration newConfig) {

        }

        public void onExtraSpaceRequest(boolean isExtraSpaceRequired) {

        }
    }

    public Glasspane(@NonNull Context context,
                     @NonNull String readedApp,
                     @NonNull AVEDocument loadedDocument,
                     @Nullable List<Reader> relatedDocs,
                     @NonNull ReaderView readerView,
                     @NonNull String[] barsToDisplayClassNames,
                     @NonNull UserInterfaceService.Theme theme) {
        super(context);

        // Both descriptions are read once here; toggleVisibilityWithAnimation calls
        // isAlwaysVisible on the menu description, so the document has to supply one.
        _browseBarDescription = loadedDocument.getBestLayout(context).getBrowseBar();
        _menuBarDescription = loadedDocument.getMenuBar();
        _minSlidingPanelSizePx = Pixels.convertDipsToPixels(getResources().getDimensionPixelSize(R.dimen.min_sliding_panel_size_px));;
        _currentTheme = theme;

        List<Integer> featuresAdded = new ArrayList<>();

        // Each class must be a GlasspaneBar with a public constructor that takes one Glasspane.
        // Any failure in lookup, construction or initView is printed and that bar is skipped, so
        // the pane may end up with fewer bars.
        for (String barClassName : barsToDisplayClassNames) {
            try {
                Class<?> barClass = Class.forName(barClassName);
                Constructor<?> constructor = barClass.getConstructor(Glasspane.class);
                GlasspaneBar bar = (GlasspaneBar) constructor.newInstance(this);
                View result = bar.initView(context, readedApp, loadedDocument, relatedDocs, readerView);

                // The first bar for each feature code wins. A later bar with the same code,
                // including a second bar with code 0, is cleaned up and its view is never added.
                if (!featuresAdded.contains(bar.getFeatureCode())) {
                    _currentBars.add(bar);
                    addConfiguredView(result);
                    featuresAdded.add(bar.getFeatureCode());
                } else {
                    bar.cleanUp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);
        // Group 20 when the document has a side toolbar description, else group 0. Since
        // _currentGroupID starts at -1, this always runs the full visibility pass over the bars.
        setCurrentGroup((loadedDocument.getSideToolbarDescription() != null)? 20 :0);
        // Puts every feature bar into its hidden state; previousState equals the new state here,
        // so no service or bus notification is sent.
        hideAllFeatures();
        // The fade animations exist only after this call, so no animated visibility change can run
        // before it.
        onBarsReady();
    }

    /*************************************************************
     * STATE DISPATCHERS
     *************************************************************/

    public void dispatchFadeIn(boolean begin) {
        super.dispatchFadeIn(begin);

        for (GlasspaneBar b : _currentBars) {
            b.onFadeIn(begin);
        }

        // Only the default group brings system UI back on a fade-in; other groups keep the hidden
        // state that setDesiredGroup set.
        if(_currentGroupID == 0) {
            requestSystemUIVisibility(true);
        }
    }

    public void dispatchFadeOut(boolean begin) {
        super.dispatchFadeOut(begin);

        for (GlasspaneBar b : _currentBars) {
            b.onFadeOut(begin);
        }

        // System UI is hidden at both the start and the end of every fade-out.
        requestSystemUIVisibility(false);
    }

    public void dispatchNewDocumentPosition(int currentArticlePosition, int currentPagePosition, int currentSpreadPosInSpread) {
        for (GlasspaneBar b : _currentBars) {
            b.onNewDocumentPosition(currentArticlePosition, currentPagePosition, currentSpreadPosInSpread);
        }
    }

    public void dispatchFeatureRequest(int featureID, boolean previousState, boolean isFeatureVisible, boolean withAnimation, @Nullable Object params) {
        // Notifications go out only on a real state change, but the bars are updated either way.
        if (previousState != isFeatureVisible) {
            // The context must be an AVEReaderContext; the service registered under 9 is cast to
            // UserInterfaceService and may be absent.
            UserInterfaceService uiService = (UserInterfaceService) ((AVEReaderContext) (getContext())).getReaderService(9);
            if (uiService != null) {
                uiService.dispatchFeatureStateChanged(UserInterfaceUtils.mapFeatureCodeFromInternalToSDK(featureID), isFeatureVisible);
            }

            // Only positive feature IDs are posted, so the -1 wildcard and code 0 never reach the
            // bus; the bar looked up is null if no bar has that code.
            if(  featureID >0) {
                BusProvider.getInstance().post(new ShowHideGlasspanebarEvent(getBarByFeatureID(featureID), isFeatureVisible));
            }
        }

        for (GlasspaneBar b : _currentBars) {
            b.onFeatureRequest(featureID, isFeatureVisible, withAnimation, params);
        }
    }

    public void dispatchCleanUp() {
        for (GlasspaneBar b : _currentBars) {
            b.cleanUp();
        }
    }

    /*************************************************************
     * EVENT LISTENERS
     *************************************************************/

    public void hideAllFeatures() {
        dispatchFeatureRequest(-1, false, false, true, null);
    }

    @Override
    public void requestFeatureVisibility(int featureCode, boolean ifGlasspaneVisible, boolean withAnimation, Object data) {
        // previousState is read before anything changes; a code with no bar counts as shown.
        boolean previousState = getFeatureBarState(featureCode);
        // ifGlasspaneVisible is also the feature's new state in the dispatch below. When it is
        // true, the pane is first made to show, either by fading in or by being shown directly
        // together with system UI.
        if (ifGlasspaneVisible && getVisibility() != View.VISIBLE) {
            if (withAnimation) {
                toggleVisibilityWithAnimation();
            } else {
                setVisibility(View.VISIBLE);
                requestSystemUIVisibility(true);
            }
        } else if (featureCode == 0 && getVisibility() == View.VISIBLE && _currentGroupID != 10 && _currentGroupID != 11) {
            if (withAnimation) {
                toggleVisibilityWithAnimation();
            } else {
                setVisibility(View.GONE);
                requestSystemUIVisibility(false);
            }
        }
        dispatchFeatureRequest(featureCode, previousState, ifGlasspaneVisible, withAnimation, data);
    }

    @Override
    public void requestToggleFeatureWithAnimation(int featureCode, Object data) {
        // Toggles from the bar's current state. Every feature is hidden first, so at most this one
        // ends up shown. The pane fades in only when the feature is turning on and the pane is
        // hidden. With no matching bar, previousState is true, so the request turns the feature
        // off.
        boolean previousState = getFeatureBarState(featureCode);
        hideAllFeatures();
        if (!previousState && getVisibility() != View.VISIBLE) {
            toggleVisibilityWithAnimation();
        }
        dispatchFeatureRequest(featureCode, previousState, !previousState, true, data);
    }

    @Override
    public void requestDesiredGroup(int desiredGroup) {
        setDesiredGroup(desiredGroup);
    }

    private boolean getFeatureBarState(int featureCode) {
        GlasspaneBar b = getBarByFeatureID(featureCode);
        return (b != null) ? b.getBarState() : true;
    }

    public boolean hasFeature(int feature) {
        GlasspaneBar b = getBarByFeatureID(feature);
        return b != null;
    }

    @Override
    public void toggleVisibilityWithAnimation() {
        // Does nothing while the menu bar description says the menu is always visible.
        if (!getMenuBarDescription().isAlwaysVisible()) {
            if (_desiredGroupID == -1) {
                // Before a plain toggle, default-group bars and activated bars that list 0 as a
                // supplementary group are made visible, and deactivated bars are hidden, so the
                // pane fades with the default set.
                for (GlasspaneBar b : _currentBars) {

                    if ((b._groupCode == 0 || (b._groupCodesSup != null && b._groupCodesSup.contains(0) && b._featureActivated != null && b._featureActivated))
                            && b.getView().getVisibility() != View.VISIBLE) {
                        b.getView().setVisibility(View.VISIBLE);
                    } else if (b._featureActivated != null && !b._featureActivated && b.getView().getVisibility() != View.GONE) {
                        b.getView().setVisibility(View.GONE);
                    }


                }
                super.toggleVisibilityWithAnimation();
            } else {
                // With a desired group, the toggle alternates: it moves to that group, or to 0 if
                // that group is already current.
                startGroupAnimation((_currentGroupID != _desiredGroupID) ? _desiredGroupID : 0);
            }
        }
    }

    public void toggleActivatedFeaturesVisibility() {
        int groupID = 0;
        for (GlasspaneBar b : _currentBars) {
            if (b._featureActivated != null && b._featureActivated) {
                groupID = b._groupCode;
                break;
            }
        }

        // Moves to the group of the first activated bar in list order, unless that group is 0, -1
        // or already current.
        if (groupID != 0 && groupID != -1 && groupID != _currentGroupID) {
            setDesiredGroup(groupID);
        }
    }

    public void setDesiredGroup(int newDesiredGroup) {
        // A request for 0 is stored as -1, so asking for 0 while -1 is stored still counts as a
        // change and runs a group animation. Example: with the pane visible in group 10,
        // setDesiredGroup(0) stores -1 and fades out with _tempGroupID at -1. onAnimationEnd then
        // resets the current group to 0 and leaves the pane hidden.
        if (_desiredGroupID != newDesiredGroup) {
            _desiredGroupID = (newDesiredGroup == 0) ? -1 : newDesiredGroup;
            startGroupAnimation(_desiredGroupID);
            // Nonzero groups hide system UI; going back to no group leaves system UI to the fade
            // handlers.
            if (newDesiredGroup != 0)
                requestSystemUIVisibility(false);
        } else {
            // Asking again for the same group only re-syncs bar views with their activation flags.
            setVisibilityToActivatedFeatures();
        }
    }

    public void setDesiredGroupActivatedInsteadOfNoneGroup() {
        // Acts only when no group is desired. It takes the group of the first activated bar and
        // changes nothing if no bar is activated.
        if (_desiredGroupID == -1) {
            int groupID = -1;
            for (GlasspaneBar b : _currentBars) {
                if (b._featureActivated != null && b._featureActivated) {
                    groupID = b._groupCode;
                    break;
                }
            }

            if (groupID != -1) {
                setDesiredGroup(groupID);
            }
        }
    }

    public void setDesiredGroupActivatedOrNoneGroup() {
        int groupID = -1;
        for (GlasspaneBar b : _currentBars) {
            if (b._featureActivated != null && b._featureActivated) {
                groupID = b._groupCode;
                break;
            }
        }

        // This always calls setDesiredGroup, passing -1 when no bar is activated. If a group was
        // desired, that clears it through a group animation and also hides system UI, since -1 is
        // not 0.
        setDesiredGroup(groupID);
    }

    public void disableAllFeatures() {
        for (GlasspaneBar b : _currentBars) {
            // Only bars whose flag is true are disabled; what disabling does is up to each bar.
            if (b._featureActivated != null && b._featureActivated) {
                b.disableFeature();
            }
        }
    }

    public void disableFeatures(List<Integer> featureCodes) {
        for (GlasspaneBar b : _currentBars) {
            if (featureCodes.contains(b._featureCode)) {
                b.disableFeature();
            }
        }
    }

    /**
     * Sets bar views directly, without touching groups, activation flags or the pane's own
     * visibility; a later group change can undo it.
     */
    public void setVisibilityOfFeatures(List<Integer> featureCodes, boolean isVisible) {
        for (GlasspaneBar b : _currentBars) {
            if (featureCodes.contains(b._featureCode)) {
                b.getView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void startGroupAnimation(int newGroup) {
        // A visible pane does not switch groups in view: the target is parked in _tempGroupID and
        // applied in onAnimationEnd after the fade-out. A hidden pane switches at once, fades in
        // and asks for insets again, since padding depends on the group.
        if (getVisibility() == View.VISIBLE) {
            _tempGroupID = newGroup;
            setVisibilityWithAnimation(false);
        } else {
            setCurrentGroup(newGroup);
            setVisibilityWithAnimation(true);
            refitWindows();
        }
    }

    private void setCurrentGroup(int newGroup) {
        // -1 is treated as the default group 0.
        newGroup = (newGroup == -1) ? 0 : newGroup;
        if (_currentGroupID != newGroup) {
            _currentGroupID = (newGroup == -1) ? 0 : newGroup;
            for (GlasspaneBar b : _currentBars) {

                // A bar shows when its primary group matches and its flag is null or true, or when
                // the group is one of its supplementary groups and its flag is true. Example:
                // group 0, supplementary [20] and flag true shows in both 0 and 20; flag false is
                // hidden in both; flag null shows only in 0.
                if (b._groupCode == newGroup && (b._featureActivated == null || b._featureActivated)
                        || ((b._groupCodesSup != null && b._groupCodesSup.contains(newGroup)) && (b._featureActivated != null && b._featureActivated))) {
                    b.getView().setVisibility(View.VISIBLE);
                } else {
                    b.getView().setVisibility(View.GONE);
                }

                // Bars reached through a supplementary group get onChangeFeature(false). Bars
                // whose primary group is now current get onChangeFeature(true), even if their view
                // was just hidden. Bars in neither case are not notified.
                if (b._groupCodesSup != null && b._groupCodesSup.contains(newGroup) && b._featureActivated != null && b._featureActivated) {
                    b.onChangeFeature(false);
                } else {
                    if (b._groupCode == newGroup) {
                        b.onChangeFeature(true);
                    }
                }
            }
        } else {
            // The group is unchanged, so this only re-syncs views with the activation flags.
            setVisibilityToActivatedFeatures();
        }
    }

    private void setVisibilityToActivatedFeatures() {
        for (GlasspaneBar b : _currentBars) {
            // Bars with a null flag are left as they are.
            if (b._featureActivated != null) {
                if (b._featureActivated) {
                    if (b.getView().getVisibility() != View.VISIBLE) {
                        b.getView().setVisibility(View.VISIBLE);
                    }
                } else {
                    if (b.getView().getVisibility() != View.GONE) {
                        b.getView().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public int getCurrentGroup() {
        return _currentGroupID;
    }

    public int getDesiredGroupID() {
        return _desiredGroupID;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // super has already set the pane GONE, so a pending group can fade back in. With no
        // pending group, the fade-out is a plain hide: a non-default group is reset to 0 while
        // hidden. In group 0, restoreTempGroup only re-syncs activated bars and clears the pending
        // value.
        if (animation == _fadeOut) {
            if (_tempGroupID == -1) {
                if (_currentGroupID != 0) {
                    setCurrentGroup(0);
                } else {
                    restoreTempGroup();
                }
            } else {
                restoreTempGroup();
            }
        }

        // Runs after every fade, in or out, so padding matches whatever group is now current.
        refitWindows();
    }

    @NonNull
    private List<Integer> getActivatedFeatures() {
        List<Integer> features = new ArrayList<Integer>();

        for (GlasspaneBar b : _currentBars) {
            if (b._featureActivated != null && b._featureActivated) {
                // Collects group codes, not feature codes, of activated bars in list order,
                // keeping duplicates.
                features.add(b._groupCode);
            }
        }

        return features;
    }

    private void restoreTempGroup() {
        // The order matters: the group is switched while the pane is hidden, then the pane fades
        // in, and _tempGroupID is cleared last.
        setCurrentGroup(_tempGroupID);

        if (_tempGroupID != -1 && getVisibility() != View.VISIBLE) {
            setVisibilityWithAnimation(true);
        }

        _tempGroupID = -1;
    }

    /**
     * Filled lazily by getBarByFeatureID; entries are never removed.
     */
    SparseArray<GlasspaneBar> getBarByFeatureID_cache = new SparseArray<>();

    @Nullable
    public GlasspaneBar getBarByFeatureID(int barFeatureCode) {
        int indexInCache = getBarByFeatureID_cache.indexOfKey(barFeatureCode);

        // indexOfKey is negative for a missing key, and a hit at index 0 also falls through to the
        // scan, which finds the same bar. Unknown codes are not cached, so each miss rescans the
        // list and returns null.
        if (indexInCache <= 0) {
            for (GlasspaneBar b : _currentBars) {
                if (b._featureCode == barFeatureCode) {
                    getBarByFeatureID_cache.append(barFeatureCode, b);
                    return b;
                }
            }
            return null;
        } else {
            return getBarByFeatureID_cache.valueAt(indexInCache);
        }

    }

    /**
     * Set once in the constructor from a dimension resource.
     */
    private int _minSlidingPanelSizePx;

    public MenuBarDescription getMenuBarDescription() {
        return _menuBarDescription;
    }

    @Override
    public int getMenuBarHeight() {
        // Code 1 is the toolbar controller's feature code, and a bar with that code must exist.
        // The value is the laid-out height, which is 0 before layout.
        return getBarByFeatureID(1).getView().getHeight();
    }

    /**
     * Toolbar bars use feature code 1 and group 0, which is what getToolbarController and
     * getMenuBarHeight look up.
     */
    public static abstract class ToolbarController extends GlasspaneBar {
        public ToolbarController(@NonNull Glasspane parent) {
            super(parent, 1, 0);
        }

        /**
         * By default there is no Toolbar, and the menu hooks return false, leaving the menu event
         * unhandled.
         */
        public Toolbar getToolbar() {
            return null;
        }

        public boolean onActivityPrepareOptionsMenu(@NonNull Menu menu) {
            return false;
        }

        public boolean onActivityOptionsItemSelected(@NonNull MenuItem item) {
            return false;
        }
    }

    @Nullable
    public ToolbarController getToolbarController() {
        GlasspaneBar bar = getBarByFeatureID(1);
        // null when no bar has code 1, or when the bar with code 1 is not a ToolbarController.
        return ((bar instanceof ToolbarController)) ? (ToolbarController) bar : null;
    }

    @Nullable
    public Toolbar getSupportToolbar() {
        ToolbarController controller = getToolbarController();
        return (controller != null) ? controller.getToolbar() : null;
    }

    @Override
    public void setReaderUIVisibility(boolean visibility) {
        // While a group is desired, the argument is ignored and the call acts as a group toggle.
        // Otherwise it fades only when the pane is not already in the requested state.
        if (_desiredGroupID != -1) {
            startGroupAnimation((_currentGroupID != _desiredGroupID) ? _desiredGroupID : 0);
        } else if (visibility != (getVisibility() == View.VISIBLE)) {
            setVisibilityWithAnimation(visibility);
        }
    }

    public void requestSystemUIVisibility(boolean visible) {
        // Needs an Activity context. The layout flags are kept in both states so content stays
        // laid out behind the system bars; hiding adds the hide-navigation, fullscreen and
        // immersive flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int uiOptions = (visible ? layoutFlags
                    : layoutFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Only the default group pads for the system bars; other groups get zero padding.
            if(_currentGroupID == 0) {
                setPadding(insets.getSystemWindowInsetLeft(),
                                    insets.getSystemWindowInsetTop(),
                                    insets.getSystemWindowInsetRight(),
                                    insets.getSystemWindowInsetBottom());
            } else {
                setPadding(0,0,0,0);
            }
            insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);

        // On KitKat itself, insets arrive here and padding follows them in every group; returning
        // true marks the insets as handled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }

        return true;
    }

    private void refitWindows() {
        // Asks for insets again through the API of the running platform level; below KitKat
        // nothing happens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            requestApplyInsets();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            requestFitSystemWindows();
        }
    }

    public int getMinSlidingPanelSize() {
        return _minSlidingPanelSizePx;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (GlasspaneBar b : _currentBars) {
            b.configurationChanged(newConfig);
        }
    }

    public void dispatchExtraSpaceRequest(boolean isExtraSpaceRequired) {
        for (GlasspaneBar b : _currentBars) {
            b.onExtraSpaceRequest(isExtraSpaceRequired);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // The theme is kept for getReaderTheme and passed to every bar.
        _currentTheme = theme;
        dispatchApplyTheme(theme, -1);
    }

    @NonNull
    public UserInterfaceService.Theme getReaderTheme() {
        return _currentTheme;
    }

    public void dispatchApplyTheme(UserInterfaceService.Theme theme, int featureCode) {

        for (GlasspaneBar b : _currentBars) {
            // -1 reaches every bar; any other value reaches only bars with that exact feature
            // code, including 0.
            if (featureCode == -1 || featureCode == b.getFeatureCode()) {
                b.onApplyTheme(theme);
            }
        }
    }
}
