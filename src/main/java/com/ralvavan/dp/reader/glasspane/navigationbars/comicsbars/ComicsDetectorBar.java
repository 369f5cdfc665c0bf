/*
 * Wraps a ComicsView as the glasspane bar for feature code 10, which starts fully visible and
 * keeps its buttons shown whatever the fullscreen state. initView creates the view, and the
 * IBarManager methods then drive the bar. setBarVisibility asks the glasspane for the feature.
 * setFeatureState records the result in _featureActivated and picks the desired group, and
 * isBarVisible reads that flag back. Each new document position clears the flag.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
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
 * The {@link ComicsDetectorBar} is a special navigation bar whose buttons stay displayed.
 */
public class ComicsDetectorBar
    extends Glasspane.GlasspaneBar
    implements GuidedNavigationManager.IBarManager {

    private ComicsView _layoutBar;

    public ComicsDetectorBar(@NonNull Glasspane glasspane) {
        // Feature code 10 is the same code that setBarVisibility requests, and the list supplies
        // group codes 0 and 12.
        super(glasspane, 10, 10, getGroupCodesSupForBar());
    }

    private static List<Integer> getGroupCodesSupForBar() {
        List<Integer> groupCodesSupForBar = new ArrayList<>();
        groupCodesSupForBar.add(0);
        groupCodesSupForBar.add(12);
        return groupCodesSupForBar;
    }

    @Override
    public @NonNull View initView(@NonNull Context context, @Nullable String docUid, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView rv) {
        // With attachToRoot false, rv only serves for layout inflation and the view is not added
        // to it, so the caller adds the returned view itself. initialize with true sets alpha 1,
        // so the buttons are visible at once.
        _layoutBar = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, rv, false);

        _layoutBar.initialize(context, doc.isRightToLeftMode(), true);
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
        // A null tag stops after the base handling and leaves _featureActivated and the desired
        // group untouched. setBarVisibility always supplies a fresh Object as its tag.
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
        getGlasspane().requestFeatureVisibility(10, visible, true, new Object());
    }

    @Override
    public boolean isBarVisible() {
        // _featureActivated is a nullable Boolean, so a bar never switched on (null) reports
        // hidden instead of failing on unboxing.
        return _featureActivated != null && _featureActivated;
    }

    @Override
    public void setButtonEnabled(int buttonId, boolean enabled) {
        //nothing to do
    }

    @Override
    public void reset() {
        //nothing to do
    }

    @Override
    public void onChangeFeature(boolean fullscreen) {
        // Unlike the navigation bar, this ignores the fullscreen flag and always sets alpha to 1.
        _layoutBar.displayButtons(true);
    }

    @Override
    public void onNewDocumentPosition(int articleIndex, int pageIndex, int subLocationIndex) {
        super.onNewDocumentPosition(articleIndex, pageIndex, subLocationIndex);
        // Any move marks the feature off locally without telling the glasspane, so isBarVisible
        // returns false until a tagged setFeatureState turns it on again.
        _featureActivated = false;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme appliedTheme) {
        //nothing to do
    }
}
