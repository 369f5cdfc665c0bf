/*
 * Hosts one layout element, built from a side toolbar description, inside a sliding side panel of
 * the glasspane. initView creates the SideToolbarView once and caches it. Each later feature-state
 * change passes the view either the description given as extra or the document's default one. The
 * view rebuilds its element only when that description differs from the last one applied. The view
 * registers the element with an event well, and a global-layout listener records the element's
 * bounds and starts its manual load once it first has a non-zero size.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.DecoratedSlidingView;

import java.util.List;

/**
 * Glasspane bar showing a single layout element in a sliding side panel.
 * Its actual implementation resides in a SideToolbarView.
 */
public class SideToolbarBar extends Glasspane.GlasspaneBar {

    /**
     * Tag used by SideToolbarView when building its element fails.
     */
    public final static String LOG_TAG = "FooBar";

    /**
     * Created by the first initView call and reused afterwards; getView, onFadeOut,
     * setFeatureState, getBarState and cleanUp dereference it, so initView must run before them.
     */
    protected SideToolbarView _view;
    /**
     * The document's default description, reapplied by setFeatureState when no description arrives
     * as extra.
     */
    protected SideToolbarDescription _docSideBar;

    /**
     * The feature and group codes are passed unchanged to the glasspane bar superclass.
     */
    public SideToolbarBar(@NonNull Glasspane parent, int featureCode, int groupCode) {
        super(parent, featureCode, groupCode);
    }

    /**
     * Uses 20 as both the feature code and the group code.
     */
    public SideToolbarBar(@NonNull Glasspane parent) {
        this(parent, 20, 20);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document, List<Reader> readerList, @NonNull ReaderView readerView) {

        // Builds only on the first call; later calls return the cached view and ignore the
        // document passed in.
        if (_view == null) {
            _docSideBar = document.getSideToolbarDescription();

            // The anonymous subclass's instance initializer gives the view full-size layout params
            // at the glasspane's content position.
            _view = new SideToolbarView(context, _docSideBar, readerView.getAveActionController()) {
                {
                    setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                }
            };
            // The constructor has already set the minimum width from the description, so this
            // glasspane value replaces it until a different description is applied.
            _view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return _view;

    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // Hides the panel on every fade-out; the animated flag is not passed on.
        _view.setState(false);
    }

    @Override
    public void setFeatureState(boolean isShown, boolean animated, Object extra) {
        super.setFeatureState(isShown, animated, extra);

        // A SideToolbarDescription passed as extra takes priority; otherwise the default is
        // reapplied, which updateFromDescription skips when it equals the current one.
        if (extra != null && extra instanceof SideToolbarDescription) {
            //got SideToolbarDescription
            _view.updateFromDescription((SideToolbarDescription) extra);
        } else if (_docSideBar != null) {
            //creating toolbar from default description
            _view.updateFromDescription(_docSideBar);
        }

        // The panel is only shown or hidden once an element exists; otherwise its state is left as
        // it is.
        if(_view.hasContent()) {
            _view.setState(isShown, animated);
        }
    }

    @Override
    public boolean getBarState() {
        // View.isShown is true only when this view and all its ancestors are visible.
        return _view.isShown();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

    }

    @Override
    public void cleanUp() {
        // Delegates teardown to the view.
        _view.cleanUp();
    }


    /**
     * Sliding panel whose content is an event well that holds one layout element at a time; the
     * element is replaced whenever a different description is applied.
     */
    public static class SideToolbarView extends DecoratedSlidingView {
        /**
         * Content view of the panel; the element is added to it and its event-well listener
         * registered with it.
         */
        protected EventWellLayout _eventWell;
        /**
         * Handed to each new element as its action listener.
         */
        protected AveActionListener _actionListener;
        /**
         * The hosted element, null until the first successful build.
         */
        protected LayoutElement _layoutElement;
        /**
         * Set once the resizer has posted the element's manual load; reset for each new element so
         * that each one is loaded once.
         */
        protected boolean _leStarted;
        /**
         * Last applied description; updateFromDescription compares against it with equals to skip
         * needless rebuilds.
         */
        protected SideToolbarDescription _desc;

        @TargetApi(19)
        public SideToolbarView(Context context, SideToolbarDescription desc, AveActionListener aveController) {
            super(context);

            // Must be set before updateFromDescription runs below, because the element built there
            // receives this listener.
            _actionListener = aveController;

            // The overrides only call super, so the well lays out as a plain EventWellLayout.
            setContentView(_eventWell = new EventWellLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    super.onLayout(changed, l, t, r, b);
                }

                @Override
                public void setLayoutParams(ViewGroup.LayoutParams params) {
                    super.setLayoutParams(params);
                }
            });

            // Weight 1 with match-parent size lets the well take the remaining space when its
            // parent is a LinearLayout.
            LinearLayout.LayoutParams ewLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ewLParams.weight = 1;

            _eventWell.setLayoutParams(ewLParams);

            // A null description leaves the panel empty, so hasContent stays false.
            if(desc != null) {
                updateFromDescription(desc);
            }
        }

        /**
         * desc must not be null, as equals is called on it. When desc differs from the last one,
         * this applies its side, minimum width and background, tears down the current element,
         * then builds a new one from the single entry in desc._layoutElements.
         */
        public void updateFromDescription(SideToolbarDescription desc) {
            if (!desc.equals(_desc)) {
                _desc = desc;

                //Overriding superclass attributes
                setSlidingSide(desc._side.getGravityEquivalent());
                // The description's dp size is converted to pixels for the minimum content width.
                setContentViewMinimumWidth(Pixels.convertDipsToPixels(desc._dpSize));

                _eventWell.setBackgroundColor(desc._backgroundColor);

                // The old element is unregistered from the well, loses the resizer, is destroyed
                // and removed before its replacement is built, so the well and the observer stop
                // referring to it.
                if (_layoutElement != null) {
                    _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
                    // Below API 16 only removeGlobalOnLayoutListener exists;
                    // removeOnGlobalLayoutListener was added in Jelly Bean.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        _layoutElement.getViewTreeObserver().removeGlobalOnLayoutListener(_resizer);
                    } else {
                        _layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);
                    }
                    _layoutElement.destroy();
                    _eventWell.removeView(_layoutElement);
                }

                try {
                    if(_desc == null) {
                        throw new RuntimeException("SideToolbarDescription was null!");
                    }

                    // Exactly one element is accepted; zero or several throw into the catch below,
                    // which logs the failure and leaves the panel without a new element.
                    if (_desc._layoutElements.size() == 0) {
                        throw new RuntimeException("No LE in side toolbar contents");
                    } else if (_desc._layoutElements.size() > 1) {
                        throw new RuntimeException("More than one LE in side toolbar contents");
                    }

                    _layoutElement = LayoutElementFactory.getLayoutElement(_desc._layoutElements.get(0), getContext());

                    if (_layoutElement == null) {
                        throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");
                    }
                    // Reset so that the resizer loads this new element once it has been laid out.
                    _leStarted = false;

                    _layoutElement.setInFullscreen(true);
                    _layoutElement.setOnActionListener(_actionListener);

                    _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // The resizer, not this method, triggers the load, because the element must
                    // have a size first.
                    _layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(_resizer);

                    // Registered only after the element is configured, so events reach the new
                    // element.
                    _eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
                    _eventWell.addView(_layoutElement);

                } catch (Exception e) {
                    // Every failure in the build, including the checks above, is logged here and
                    // not rethrown, so callers only see it through hasContent.
                    Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on each global layout of the element. Once the element has a non-zero width and
         * height, it copies the element's position and size into its bounds, and on the first such
         * pass it posts loadManually. For example, a 300 by 800 element at left 0 and top 0 gives
         * bounds with origin (0, 0) and size 300 by 800.
         */
        protected ViewTreeObserver.OnGlobalLayoutListener _resizer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero width or height means the element is not laid out yet, so bounds and
                // loading wait for a later pass.
                if (_layoutElement.getWidth() != 0 && _layoutElement.getHeight() != 0) {
                    Constants.Rect bounds = _layoutElement.getBounds();
                    bounds.origin.x = _layoutElement.getLeft();
                    bounds.origin.y = _layoutElement.getTop();
                    bounds.size.width = _layoutElement.getWidth();
                    bounds.size.height = _layoutElement.getHeight();

                    if (!_leStarted) {
                        // Posting runs loadManually later from the element's message queue rather
                        // than inside the layout callback.
                        _layoutElement.post(new Runnable() {
                            @Override
                            public void run() {
                                _layoutElement.loadManually();
                            }
                        });
                        _leStarted = true;
                    }
                }
            }
        };

        /**
         * After a configuration change such as a rotation, reapplies full-size params and marks
         * the element for a fresh layout so it refits the panel.
         */
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            if (_layoutElement != null) {
                _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                _layoutElement.forceLayout();
            }
        }

        /**
         * Unregisters the element from the well and from the resizer, destroys it and removes all
         * child views; it does nothing when no element was built.
         */
        public void cleanUp() {
            if (_layoutElement != null) {
                _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    _layoutElement.getViewTreeObserver().removeGlobalOnLayoutListener(_resizer);
                } else {
                    _layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);
                }
                _layoutElement.destroy();
                removeAllViews();
            }
        }

        /**
         * True once an element has been built; SideToolbarBar checks it before changing the panel
         * state.
         */
        public boolean hasContent() {
            return _layoutElement != null;
        }
    }
}
