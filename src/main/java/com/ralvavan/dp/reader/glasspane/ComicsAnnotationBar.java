/*
 * Shows a bottom bar that steps through the annotations of a comics view, driven by a
 * ComicsAnnotationData passed as options to setFeatureState. The first visible call turns the bar
 * on, remembers the glasspane group desired at that moment and switches to group 12. Later calls
 * refresh the selection, and a call with no selection or with the same annotation again turns the
 * bar off, either restoring the remembered group or fading the bar out. The arrow callbacks move
 * the selection through the data, swapping directions in right-to-left mode, and report the new id
 * to the data's listener, while any document position change resets everything through
 * disableFeature.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

public class ComicsAnnotationBar extends Glasspane.GlasspaneBar implements ComicsAnnotationView.ComicsAnnotationViewListener {

    private ComicsAnnotationView _layoutBar;
    private ComicsAnnotationData _annotationData;
    /**
     * Holds the id shown by the last updateAnnotations; setFeatureState compares it with the
     * incoming selection, so selecting the same annotation twice closes the bar.
     */
    private String _lastAnnotationIdSelected;
    /** The last glasspane group presented before the annotation bar was displayed */
    private int _lastDesiredGroupId = -1;
    private Animation _fadeOut;

    public ComicsAnnotationBar(@NonNull Glasspane glasspane) {
        super(glasspane, 12, 12, getGroupCodesSupForBar());
    }

    /**
     * Group codes passed to the GlasspaneBar constructor, in the order 0, DECREASE_ZOOM (10),
     * INCREASE_ZOOM (11), REFLOW_MODE (20).
     */
    private static List<Integer> getGroupCodesSupForBar() {
        List<Integer> groupCodesSup = new ArrayList<>();
        groupCodesSup.add(0);
        groupCodesSup.add(ButtonCode.DECREASE_ZOOM);
        groupCodesSup.add(ButtonCode.INCREASE_ZOOM);
        groupCodesSup.add(ButtonCode.REFLOW_MODE);
        return groupCodesSup;
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument document, List<Reader> readers, @NonNull ReaderView readerView) {
        // readerView is used only to supply layout params; the view is returned for the caller to
        // attach, placed at the bottom at full width and content height.
        _layoutBar = (ComicsAnnotationView) LayoutInflater.from(context)
                .inflate(R.layout.afdpreader_comics_annotation_layout, readerView, false);

        GlasspaneLayout.LayoutParams params = new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.BOTTOM);
        _layoutBar.setLayoutParams(params);

        _layoutBar.addListener(this);

        _fadeOut = AnimationUtils.loadAnimation(context, R.anim.afdpreader_simple_fadeout);
        // The fade-out is used only when closing with no group to restore; when it ends, the bar
        // is set GONE so it no longer takes space or touches.
        _fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                _layoutBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The bar starts inactive, so the first visible setFeatureState with options takes the
        // activation branch.
        _featureActivated = false;
        return _layoutBar;
    }

    @NonNull
    @Override
    public View getView() {
        return _layoutBar;
    }

    @Override
    public void setFeatureState(boolean visible, boolean immediatly, @Nullable Object options) {
        super.setFeatureState(visible, immediatly, options);

        // Without options only the base class reacts; with options the data is replaced on every
        // call before the branches below decide what to do.
        if (options != null) {

            _annotationData = (ComicsAnnotationData) options;

            if (!_featureActivated && visible) {
                _lastAnnotationIdSelected = null;
                // Activate the feature
                _featureActivated = true;

                // The group is recorded only when it is not already 12, so the bar never stores
                // its own group as the one to return to.
                if (getGlasspane().getDesiredGroupID() != 12) {
                    _lastDesiredGroupId = getGlasspane().getDesiredGroupID();
                }

                // Set it to the annotation group.
                getGlasspane().setDesiredGroup(12);

                //Fill the view.
                updateAnnotations();

            } else if (_featureActivated && (_annotationData.getSelectedAnnotationId() == null ||
                    (_lastAnnotationIdSelected != null && _lastAnnotationIdSelected.equals(_annotationData.getSelectedAnnotationId())))) {
                // Reached when the selection was cleared or the same id came back, e.g. "a" was
                // last shown and the options select "a" again; a different id goes to the refresh
                // branch instead.
                _featureActivated = false;

                // The remembered group is restored only if one was recorded and it differs from
                // the current group; otherwise the bar fades itself out.
                if (_lastDesiredGroupId != getGlasspane().getCurrentGroup() && _lastDesiredGroupId != -1) {
                    getGlasspane().setDesiredGroup(_lastDesiredGroupId);
                } else {
                    _layoutBar.startAnimation(_fadeOut);
                }

                _lastAnnotationIdSelected = null;
                _lastDesiredGroupId = -1;
                _annotationData = null;

            } else if(visible){
                updateAnnotations();
            }
        }

    }

    private void updateAnnotations(){
        // The selected number is 1-based: for annotations [a, b, c] with b selected, indexOf gives
        // 1, plus 1 makes 2; an id missing from the list gives 0. It is stored before updateView
        // so the view shows it.
        _annotationData.setSelectedAnnotationNumber(_annotationData.getAnnotations().indexOf(_annotationData.getSelectedAnnotationId()) + 1);
        _layoutBar.updateView(_annotationData);

        // The arrow pointing back in reading order is disabled on the first annotation (left
        // normally, right in right-to-left mode) and the forward arrow on the last; with a single
        // annotation both end up disabled.
        if(_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId())){
            if (_annotationData.isRightToLeftMode()) {
                _layoutBar.enableRightArrow(false);
            } else {
                _layoutBar.enableLeftArrow(false);
            }
        } else {
            if (_annotationData.isRightToLeftMode()) {
                _layoutBar.enableRightArrow(true);
            } else  {
                _layoutBar.enableLeftArrow(true);
            }
        }

        if(_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId())){
            if (_annotationData.isRightToLeftMode()) {
                _layoutBar.enableLeftArrow(false);
            } else {
                _layoutBar.enableRightArrow(false);
            }
        } else {
            if (_annotationData.isRightToLeftMode()) {
                _layoutBar.enableLeftArrow(true);
            } else {
                _layoutBar.enableRightArrow(true);
            }
        }

        _lastAnnotationIdSelected = _annotationData.getSelectedAnnotationId();
    }

    @Override
    public void leftArrowClicked() {
        String newAnnotationId = null;
        // In right-to-left mode the left arrow moves forward, and only when the data has a
        // listener; otherwise it moves back.
        if (_annotationData.isRightToLeftMode()) {
            if(!_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null){
                newAnnotationId = _annotationData.nextAnnotationId();
            }
        } else {
            if(!_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId())){
                newAnnotationId = _annotationData.previousAnnotationId();
            }
        }

        if (newAnnotationId != null) {
            // The selection is set before updateAnnotations so the counter and arrows show the new
            // id, and only then is the listener told.
            _annotationData.setSelectedAnnotationId(newAnnotationId);

            updateAnnotations();
            if (_annotationData.getListener() != null) {
                _annotationData.getListener().annotationChanged(newAnnotationId);
            }
        }
    }

    @Override
    public void rightArrowClicked() {
        String newAnnotationId = null;

        // Mirror of leftArrowClicked: in right-to-left mode this arrow moves backward, again only
        // when there is a listener.
        if (_annotationData.isRightToLeftMode()) {
            if(!_annotationData.isFirstAnnotation(_annotationData.getSelectedAnnotationId()) && _annotationData.getListener() != null){
                newAnnotationId = _annotationData.previousAnnotationId();
            }
        } else {
            if(!_annotationData.isLastAnnotation(_annotationData.getSelectedAnnotationId())){
                newAnnotationId = _annotationData.nextAnnotationId();
            }
        }

        if (newAnnotationId != null) {
            _annotationData.setSelectedAnnotationId(newAnnotationId);

            updateAnnotations();
            if (_annotationData.getListener() != null) {
                _annotationData.getListener().annotationChanged(newAnnotationId);
            }
        }
    }

    @Override
    public void onFadeIn(boolean immediatly) {
    }

    @Override
    public void onFadeOut(boolean immediatly) {
    }

    @Override
    public void onChangeFeature(boolean visible) {
    }

    @Override
    public void onNewDocumentPosition(int article, int page, int pageIndexInSpread) {
        super.onNewDocumentPosition(article, page, pageIndexInSpread);
        // Moving to any other article, page or spread position closes the annotation bar.
        disableFeature();
    }

    @Override
    public void disableFeature() {
        super.disableFeature();

        // The reset runs only while data is held, so calls after the first do nothing; the
        // listener receives null to signal that no annotation is selected.
        if (_annotationData != null) {
            _annotationData.setSelectedAnnotationId(null);

            _featureActivated = false;
            _lastAnnotationIdSelected = null;
            _lastDesiredGroupId = -1;

            if(_annotationData.getListener() != null){
                _annotationData.getListener().annotationChanged(null);
            }

            _annotationData = null;
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // No theme customization.
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // initView may not have run yet, so the view can still be null here.
        if (_layoutBar != null) {
            _layoutBar.removeListener(this);
        }
    }
}
