/*
 * Shows one layout element full screen in its own activity, on a black background. onCreate reads
 * a document, an element description and the parent's action controller from
 * ActivityExtraReference, builds the element through LayoutElementFactory and registers it with a
 * new local AveActionController. It then builds the view tree and starts loading the element. A
 * one-shot global layout listener sizes the element once the container has real dimensions, and is
 * re-armed on each configuration change. Actions the local controller cannot run are either
 * returned to the caller as the activity result or forwarded to the parent controller.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.util.ArrayList;
import java.util.List;

public class LEPopupFullScreenActivity extends AQReportableActivity implements LayoutContainer.OnLoadingListener, AveActionController.OnAveActionControllerListener, AnimationMultiple.AnimationMultipleListener  {

    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "LESerializableContent";

    /**
     * Root view: a centered black LinearLayout whose measured size drives the element's bounds and
     * whose background alpha the animation callback changes.
     */
    private LinearLayout _globalContainer;
    private FrameLayout _layoutElementContainer;

    /**
     * The local controller runs this popup's actions, while the parent controller, taken from the
     * extras, receives the actions this popup propagates.
     */
    private AveActionController _aveActionController;
    private AveActionController _aveActionControllerParent;
    private AVEDocument _aveDocumentExtra;
    private LayoutElementDescription _leDescription;

    public List<AveActionDescription> toExecute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        toExecute = new ArrayList<AveActionDescription>();

        super.onCreate(savedInstanceState);

        // The extras must be ordered as document, element description, parent action controller.
        // With fewer than three entries the activity finishes and the fields stay null.
        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);
        if (extras == null || extras.length < 3) {
            Log.e("LEPopupFSActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
        } else {

            // assign the local versions
            _aveDocumentExtra = (AVEDocument) extras[0];
            _leDescription = (LayoutElementDescription) extras[1];
            _aveActionControllerParent = (AveActionController) extras[2];
        }

        _aveActionController = new AveActionController(this, _aveDocumentExtra);

        if (_leDescription != null) {

            if (_aveActionController.getAveDocument() != null) {
                // Reader settings are copied onto the description before the factory builds the
                // element, so the element is created with them.
                _leDescription.setReaderSettings(_aveActionController.getAveDocument().getReaderSettings());
            }

            _contentLayoutElement = LayoutElementFactory.getLayoutElement(_leDescription, this);
            List<LayoutElement<?>> _layoutElementList = new ArrayList<LayoutElement<?>>();
            _layoutElementList.add(_contentLayoutElement);
            // The element is registered with the local controller as a one-item popup list and
            // then attached to it, so its actions go through this popup's controller.
            _aveActionController.addPopupLayoutElement(_layoutElementList);
            ReaderViewUtils.attachLayoutElement(_contentLayoutElement, _aveActionController);

            buildUI();
            // Bounds can only be computed after the first layout pass, because the container
            // reports a width and height of 0 until then.
            _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

            _contentLayoutElement.loadManually();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // This undoes what onResume registers, so loading events and controller callbacks reach
        // this activity only while it is in the foreground.
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.OnLoadingListener.class, this);
        _contentLayoutElement.onActivityPause();
        // release the callback
        _aveActionController.setOnAveActionControllerListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);
        super.onResume();
        _contentLayoutElement.onActivityResume();

        _aveActionController.setOnAveActionControllerListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK carries an action under EXTRA_RESULT_AVEACTION, the same
        // key onExecuteActionsFailed writes. The action is replayed through the local controller
        // with the content element as its sender.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    _aveActionController.onAveActionHappened(_contentLayoutElement, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));

                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The listener removes itself after every run, so it has to be added again here for the
        // bounds to be recomputed at the new container size.
        super.onConfigurationChanged(newConfig);

        // listen for the layout to compute
        _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first so that later layout passes, including those
            // caused by setBounds below, do not run it again.
            _globalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);

            //Change size
            if (_leDescription == null ||
                    _leDescription instanceof LEWebViewDescription ||
                    !(_leDescription.getRelativeFrame().size.width > 0) ||
                    !(_leDescription.getRelativeFrame().size.height > 0)) {

                // The element fills the whole container when there is no description, when it is a
                // web view, or when its relative width or height is not positive. The same checks
                // also keep the scale computation below from dividing by zero.
                _contentLayoutElement.setBounds(new Constants.Rect(0, 0, _globalContainer.getWidth(), _globalContainer.getHeight()));
            } else {

                double scaleX, scaleY;

                // Each scale is the container size divided by the element's pixel size on the
                // original page, that is, relative size × page size. Example: a container 1080
                // wide, a relative width of 0.5 and a page 768 wide give 1080 / 384 = 2.8125.
                scaleX = _globalContainer.getWidth() /
                        (_leDescription.getRelativeFrame().size.width * _leDescription.getOriginalPageSize().width);

                scaleY = _globalContainer.getHeight() /
                        (_leDescription.getRelativeFrame().size.height * _leDescription.getOriginalPageSize().height);

                // Bounds are computed for both the width-fit scale and the height-fit scale. The
                // height-fit bounds win when they fit inside the container in both directions;
                // otherwise the width-fit bounds are used.
                Constants.Rect outRectWidth = LayoutElementUtils.getOriginalBounds(_leDescription, scaleX);
                Constants.Rect outRectHeight = LayoutElementUtils.getOriginalBounds(_leDescription, scaleY);

                if (outRectHeight.size.width <= _globalContainer.getWidth() &&
                        outRectHeight.size.height <= _globalContainer.getHeight()) {
                    outRectWidth.set(outRectHeight);
                }

                _contentLayoutElement.setBounds(outRectWidth);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The element can be null when onCreate finished early because the extras were missing.
        if (_contentLayoutElement != null) {
            _contentLayoutElement.unload();
            _contentLayoutElement.destroy();
        }

        overridePendingTransition(R.anim.afdpreader_none, R.anim.afdpreader_slide_top_to_bottom);
    }

    /**
     * Builds the hierarchy black LinearLayout → FrameLayout → optional event well → content
     * element. The content element is added after the event well, so the FrameLayout draws it
     * above the well. It starts at 0×0 and centered until the layout listener gives it bounds.
     */
    private void buildUI() {

        // setup the container
        _globalContainer = new LinearLayout(this);
        _globalContainer.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        _globalContainer.setGravity(Gravity.CENTER);
        _globalContainer.setBackgroundColor(Color.BLACK);

        _layoutElementContainer = new FrameLayout(this);
        _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        initLayoutEventWell();

        _globalContainer.addView(_layoutElementContainer);

        _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        _layoutElementContainer.addView(_contentLayoutElement);

        setContentView(_globalContainer);

    }

    /**
     * The event well is added only when the element supplies an event-well listener, which then
     * receives the touch events. getInstance(this) returns the well shared by this activity.
     */
    public void initLayoutEventWell() {
        if (_contentLayoutElement.getEventWellListener() != null) {

            // we can use the activity singleton for common events.
            EventWellLayout eventWell = EventWellLayout.getInstance(this);

            eventWell.setPositionFromScreen(true);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            eventWell.setLayoutParams(params);
            eventWell.addViewToReceiveEvents(_contentLayoutElement.getEventWellListener());
            _layoutElementContainer.addView(eventWell);

        }
    }

    private LayoutElement<?> _contentLayoutElement;

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {

    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {

    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {

    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

        // Elements that containers create later are attached to this popup's controller, so their
        // actions are handled here and not by the parent.
        for (LayoutElement<? extends LayoutElementDescription> layoutElement : layoutElements) {
            ReaderViewUtils.attachLayoutElement(layoutElement, _aveActionController);
        }
    }

    @Override
    public void onFinishedLEPreloading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    @Override
    public void onFinishedLEStarting(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

    }

    /**
     * A failed action is returned as a RESULT_OK result under EXTRA_RESULT_AVEACTION before
     * finishing, so the calling activity can replay it the way onActivityResult does here.
     */
    @Override
    public void onExecuteActionsFailed(AveActionDescription actionsFailed) {

        Intent i = new Intent();
        i.putExtra("EXTRA_RESULT_AVEACTION", actionsFailed);
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    public void onActionNeedsPropagating(View sender, AveActionDescription actionFailed) {
        // The action goes to the controller passed in the extras, keeping the original view as its
        // sender.
        _aveActionControllerParent.onAveActionHappened(sender, actionFailed);
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {

        // The first animated value becomes the alpha of the black background. Color.argb expects a
        // value from 0 to 255, and the cast truncates any fraction.
        _globalContainer.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
        _globalContainer.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {

    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {

    }

}
