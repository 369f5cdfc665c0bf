/*
 * Wraps a ComicsView as the glasspane bar for feature code 11, whose left and right tap zones send
 * previous and next to the navigation listener. The view starts transparent, and onChangeFeature
 * shows or hides it from the fullscreen flag and the glasspane's current group. Visibility
 * requests, feature state and the _featureActivated flag work as in the detector bar, except that
 * a new document position does not clear the flag here. Enabled states for the two buttons are
 * forwarded to the view.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.ButtonCode;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link ComicsNavigationBar} is a individual navigation bar which has only the responsability
 * to allow navigation thanks to icon buttons.
 * Indeed there are NEXT button and PREVIOUS button.
 */
public class ComicsNavigationBar
    extends Glasspane.GlasspaneBar
    implements GuidedNavigationManager.IBarManager {

    private ComicsView _layoutBar;

    public ComicsNavigationBar(@NonNull Glasspane glasspane) {
        // Feature code 11 is the same code that setBarVisibility requests.
        super(glasspane, 11, 11, getGroupCodesSupForBar());
    }

    private static List<Integer> getGroupCodesSupForBar() {
        List<Integer> groupCodesSupForBar = new ArrayList<>();
        groupCodesSupForBar.add(0);
        groupCodesSupForBar.add(12);
        return groupCodesSupForBar;
    }

    @Override
    public @NonNull View initView(@NonNull Context context, @Nullable String docUid, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView rv) {
        _layoutBar = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, rv, false);

        // Passing false sets alpha 0, so the bar stays invisible until onChangeFeature shows it.
        _layoutBar.initialize(context, doc.isRightToLeftMode(), false);
        _layoutBar.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));

        return _layoutBar;
    }

    @Override
    public @NonNull View getView() {
        return _layoutBar;
    }

    @Override
    public void setFeatureState(boolean on, boolean force, @Nullable Object tag) {
        super.setFeatureState(on, force, tag);
        // A null tag leaves _featureActivated and the desired group untouched after the base
        // handling.
        if (tag != null) {
            if (on) {
                _featureActivated = true;
                getGlasspane().setDesiredGroup(_groupCode);
            }
            else {
                _featureActivated = false;
                getGlasspane().setDesiredGroupActivatedOrNoneGroup();
            }
        }
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        _layoutBar.setNavigationListener(listener);
    }

    @Override
    public View getBar() {
        return _layoutBar;
    }

    @Override
    public void setBarVisibility(boolean visible) {
        getGlasspane().requestFeatureVisibility(11, visible, true, new Object());
    }

    @Override
    public boolean isBarVisible() {
        // A null flag, set before any tagged setFeatureState, counts as not visible.
        return _featureActivated != null && _featureActivated;
    }

    @Override
    public void setButtonEnabled(int buttonId, boolean enabled) {
        // Only PREVIOUS and NEXT have matching flags in the view, and any other id is ignored.
        switch (buttonId) {
            case ButtonCode.PREVIOUS:
                _layoutBar.setEnabledPrevious(enabled);
                break;
            case ButtonCode.NEXT:
                _layoutBar.setEnabledNext(enabled);
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
        //nothing to do
    }

    /**
     * These fade callbacks are no-ops, so they never start the view's fade animations. In this
     * class, alpha changes only in initView and onChangeFeature.
     */
    @Override
    public void onFadeIn(boolean force) {
        //nothing to do
    }

    @Override
    public void onFadeOut(boolean force) {
        //nothing to do
    }

    @Override
    public void onChangeFeature(boolean fullscreen) {
        // Either condition hides the buttons. Fullscreen false with group 12 still hides them,
        // while fullscreen false with group 0 shows them.
        if (fullscreen || getGlasspane().getCurrentGroup() == 12) {
            _layoutBar.displayButtons(false);
        }
        else {
            _layoutBar.displayButtons(true);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme appliedTheme) {
        //nothing to do
    }
}
