/*
 * Builds a small toggle button, adds it to the reader view and uses it to open and close a browser
 * bar. The button is a frame holding two stacked images, open and close, and only one of them is
 * visible at a time. A click checks which image is shown and calls showBrowserBar or
 * hideBrowserBar. Each of those slides the button by the menu bar height over 100 ms. When the
 * animation ends, it sets the top margin to match and swaps the visible image. The bar height and
 * the reader UI visibility come from the BarManager that the reflow manager supplies.
 */
package com.ralvavan.dp.reader.reflow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.DisplayStateType;

/**
 * ReflowButtonMenuBar manage control for Reflow button menu
 */
public class ReflowButtonMenuBar {
    // ===========================================================
    // Fields
    // ===========================================================

    private ReaderActivity _controller;
    private ReaderView _readerView;
    private ReflowManager _reflowManager;
    private ImageView _closeMenuBrowseBar;
    private ImageView _openMenuBrowseBar;
    private FrameLayout _menuBarButton;
    /**
     * Replaced on every show or hide call, so only the latest animation is referenced here.
     */
    private TranslateAnimation translateAnimation;
    /**
     * Supplies the bar height for both slide directions and the reader UI visibility toggle.
     */
    private BarManager _readerBarManager;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Constructor
     * @param controller instance for ReaderActivity
     * @param readerView instance for ReaderView
     * @param reflowManager instance for ReflowManager
     */
	public ReflowButtonMenuBar(ReaderActivity controller, ReaderView readerView, ReflowManager reflowManager) {
        _controller = controller;
        _readerView = readerView;
		_reflowManager = reflowManager;
        _readerBarManager = reflowManager.getReaderBarManager();

        // The views are built and attached during construction, so _menuBarButton is never null
        // afterwards, and enableButton relies on that.
        buildMenuBarButton();
	}
	
    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * buildMenuBarButton method initiate Menu Button
     */
    private void buildMenuBarButton() {
		_openMenuBrowseBar = new ImageView(_controller);
        _openMenuBrowseBar.setImageResource(R.drawable.afdpreader_reflow_open_browser_bar);
        _openMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
		_openMenuBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));

        _closeMenuBrowseBar = new ImageView(_controller);
        _closeMenuBrowseBar.setImageResource(R.drawable.afdpreader_reflow_close_browser_bar);
        _closeMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
		_closeMenuBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
        // The close image starts invisible so the open image matches the collapsed state, which
        // has a zero top margin.
        _closeMenuBrowseBar.setVisibility(View.INVISIBLE);

        _menuBarButton = new FrameLayout(_controller);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // The 20-pixel left margin is repeated in both animation end handlers, because they
        // rewrite all four margins.
        flp.setMargins(20, 0, 0, 0);
        _menuBarButton.setLayoutParams(flp);
        _menuBarButton.addView(_openMenuBrowseBar);
        _menuBarButton.addView(_closeMenuBrowseBar);
        _menuBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shown open image means the bar is collapsed, so the click expands it.
                // Otherwise it collapses the bar and passes ADDING, which also hides the reader
                // UI.
                if (_openMenuBrowseBar.isShown())
                    showBrowserBar(DisplayStateType.REMOVED);
                else
                    hideBrowserBar(DisplayStateType.ADDING);
            }
		});
        
        // Stays hidden until enableButton(true) is called, so no clicks arrive before then.
        _menuBarButton.setVisibility(View.GONE);
        _readerView.addView(_menuBarButton);
	}

    /**
     * hideBrowserBar method hide the Reflow Browser Bar
     * @param displayStateType
     */
    public void hideBrowserBar(final DisplayStateType displayStateType) {
        // Reader UI is hidden only on ADDING
        if (displayStateType == DisplayStateType.ADDING)
            _readerBarManager.setReaderUIVisibility(false);

        if (_menuBarButton != null) {
            // Slides up by the bar height. For example, with a height of 60 the button moves from
            // its expanded margin of 60 back to where a margin of 0 places it.
            translateAnimation = new TranslateAnimation(0, 0, 0, -_readerBarManager.getMenuBarHeight());
            translateAnimation.setDuration(100);
            translateAnimation.setFillEnabled(true);
            _menuBarButton.startAnimation(translateAnimation);
            // The listener is read back from the view after startAnimation. A TranslateAnimation
            // only shifts drawing, so the end handler must change the real margins for the new
            // position to last.
            _menuBarButton.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets the top margin to 0 so the layout matches the position the slide
                    // reached.
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) _menuBarButton.getLayoutParams();
                    flp.setMargins(20, 0, 0, 0);
                    _menuBarButton.setLayoutParams(flp);

                    _closeMenuBrowseBar.setVisibility(View.INVISIBLE);
                    _openMenuBrowseBar.setVisibility(View.VISIBLE);
                }
            });
        }
	}

    /**
     * showBrowserBar method show the Reflow Browser Bar
     * @param displayStateType display state type
     */
    public void showBrowserBar(final DisplayStateType displayStateType) {
        if (_menuBarButton != null) {
            // Unlike hide, show makes the reader UI visible whatever state type is passed.
            _readerBarManager.setReaderUIVisibility(true);
            // If Browser bar open we hide the title bar
            _reflowManager.enableTitleBar(false);
            // Slides down by the bar height, so the button ends just below the bar.
            translateAnimation = new TranslateAnimation(0, 0, 0, _readerBarManager.getMenuBarHeight());
            translateAnimation.setDuration(100);
            translateAnimation.setFillEnabled(true);
            _menuBarButton.startAnimation(translateAnimation);
            _menuBarButton.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) _menuBarButton.getLayoutParams();
                    // A top margin equal to the bar height keeps the button below the bar once the
                    // animation is gone.
                    flp.setMargins(20, _readerBarManager.getMenuBarHeight(), 0, 0);
                    _menuBarButton.setLayoutParams(flp);

                    _openMenuBrowseBar.setVisibility(View.INVISIBLE);
                    _closeMenuBrowseBar.setVisibility(View.VISIBLE);
                }
            });

        }
	}

    /**
     * enableButton method manage the visibility of the menu bar button
     * @param enable
     */
    public void enableButton(boolean enable){
		if (enable)
            _menuBarButton.setVisibility(View.VISIBLE);
		else
            _menuBarButton.setVisibility(View.GONE);
	}

    /**
     * BarManager provides the height of the menu bar and manages the visibility of the reader bar
     */
    public interface BarManager {
        /**
         * Used both as the slide distance of each animation and as the expanded top margin, so it
         * must be in the same pixel units as layout margins.
         */
        int getMenuBarHeight();
        void setReaderUIVisibility(boolean isVisible);
    }

}
