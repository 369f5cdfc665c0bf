/*
 * Shows one layout element from a reader document in a popup activity over a dimmed backdrop.
 * onCreate reads boolean options from the intent, and reads the document, element description and
 * parent action controller by position from ActivityExtraReference. It then creates the element,
 * builds the slide and fade animations, and builds the view tree, in that order, because buildUI
 * needs both the element and the animations. The element gets its own AveActionController, whose
 * listener is set only between onResume and onPause. Actions needing propagation go to the parent
 * controller, and a failed action is returned as the activity result. Back or a backdrop tap fades
 * and slides the content down, and the element is unloaded and destroyed when that slide ends.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LEPopupActivity extends Activity implements Animation.AnimationListener,
		AnimationMultiple.AnimationMultipleListener, LayoutContainer.OnLoadingListener,
		AveActionController.OnAveActionControllerListener {

	public static final String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";

	public static final String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";

	public static final String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";

	public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "EXTRA_LAYOUT_ELEMENT_CONTENT";

	public static final String EXTRA_PREFER_WRAP_CONTENT = "EXTRA_PREFER_WRAP_CONTENT";

	/**
	 * Set by the first back request so the pause and the exit animations run once; later back
	 * presses or taps are ignored.
	 */
	private boolean _isBackPressed;

	private LayoutElementDescription _layoutElemDesc;

	private LinearLayout _globalContener;

	private Point _currentPageSize;

	private boolean _forceFullScreen;

	private AnimationMultiple _animationOpacityAppear,
			_animationOpacityDisappear;

	private TranslateAnimation _moveFromBottom;
	private TranslateAnimation _moveToBottom;

	private FrameLayout _layoutElementContainer;

	private AveActionController _aveActionController;

	private AveActionController _aveActionControllerParent;

	private LayoutElement<?> _contentLayoutElement;

	/**
	 * Bounds fitted into 95% of the display at _initialPageScale; the global layout listener
	 * recomputes them when not in full-screen mode.
	 */
	private Constants.Rect _originalBounds;

	private boolean _preferWrapContent;

	/**
	 * Display density when a page size extra is given, otherwise the document scale; stays 1 when
	 * the intent carries no extras.
	 */
	private double _initialPageScale;

	/**
	 * When true, the content view is added and loaded only after the slide-in ends, and it is
	 * removed as the slide-out starts.
	 */
	private boolean _leAfterAnimation;

	private AVEDocument _aveDocumentExtra;

	/**
	 * Resizes the content after a layout pass and then removes itself, so it runs once per
	 * registration and has to be re-added on each configuration change.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			if (_layoutElemDesc != null) {
				Constants.Rect bounds;
				// Full screen takes the container's measured size, which is only known after
				// layout; that is why this work waits for a layout pass instead of running in
				// onCreate.
				if (_forceFullScreen) {
					bounds = new Constants.Rect(0, 0,
							_globalContener.getWidth(),
							_globalContener.getHeight());
				} else {
					Point displaySize = DeviceUtils.getDisplaySize(LEPopupActivity.this);
					// Recomputed from the current display so the 95% box follows a rotation:
					// 1080x1920 gives 1026x1824, and the rotated 1920x1080 gives 1824x1026.
					Point screenSize = new Point((int)(displaySize.x * 0.95f), (int)(displaySize.y * 0.95f));
					_originalBounds = LayoutElementUtils.getOriginalBounds(_layoutElemDesc, screenSize, _initialPageScale);
					bounds = _originalBounds;
				}
				_contentLayoutElement.setBounds(bounds);
				_contentLayoutElement.forceLayout();
                if (_contentLayoutElement instanceof LESubLayout) {
                    ((LESubLayout) _contentLayoutElement).refreshBounds();
                }
				_globalContener.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		}
	};

	/**
	 * ********** overrides from Activity class *****************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_forceFullScreen = false;
		_leAfterAnimation = false;
		_isBackPressed = false;
		_initialPageScale = 1f;
		Intent intent = getIntent();
		// Without extras every option keeps the defaults above and the description stays null, so
		// the activity reaches the finish branch below.
		if (intent != null && intent.getExtras() != null) {
			_forceFullScreen = intent.getBooleanExtra(EXTRA_FORCE_FULL_SCREEN,
					false);
			_leAfterAnimation = intent.getBooleanExtra(EXTRA_ADD_LE_AFTER_ANIM,
					false);
			// A Point is read under the EXTRA_INITIAL_SCALE key, and only whether it is present is
			// used, to choose the scale below.
			_currentPageSize = (Point) intent
					.getParcelableExtra(EXTRA_INITIAL_SCALE);
			_preferWrapContent = intent.getBooleanExtra(
					EXTRA_PREFER_WRAP_CONTENT, false);

			Object[] extraObjs = ActivityExtraReference.getInstance()
					.getExtras(LEPopupActivity.class);
			// The extras are positional: index 0 is the document, 1 the element description, 2 the
			// parent controller. With fewer than three, the description stays null and the setup
			// below is skipped.
			if (extraObjs == null || extraObjs.length < 3) {
				Log.e("LEPopupActivity",
						"ActivityExtraReference.getExtras returned null or not enough argument, you should pass some extras before calling that activity.");
				finish();
			} else {
				_aveDocumentExtra = (AVEDocument) extraObjs[0];
				_layoutElemDesc = (LayoutElementDescription) extraObjs[1];
				_aveActionControllerParent = (AveActionController) extraObjs[2];
			}

			if (_currentPageSize != null) {
				_initialPageScale = getResources().getDisplayMetrics().density;
			} else {
				_initialPageScale = ReaderViewUtils.getDocumentScale(this,
						_aveDocumentExtra);
			}
		}

		_aveActionController = new AveActionController(this, _aveDocumentExtra);

		if (_layoutElemDesc != null) {

            // Reader settings are copied onto the description before the factory builds the
            // element from it.
            if (_aveActionController.getAveDocument() != null)
                _layoutElemDesc
                        .setReaderSettings(_aveActionController.getAveDocument()
                                .getReaderSettings());

			// create the layout element (LEImage, LEMedia, etc...)
			createLayoutElement();
			buildAnimations();
			// build the view
			buildUI();

			// This ensure to resized it once all the view is removed and the
			// displaySize real.
			if (_forceFullScreen) {
				// Only full-screen mode needs the resize after the first layout; the other modes
				// already got _originalBounds in createLayoutElement.
				_globalContener.getViewTreeObserver()
						.addOnGlobalLayoutListener(_globalLayoutListener);
			}

			// Fades the backdrop in, while the slide-in comes from the animation attached to the
			// frame in buildUI.
			_animationOpacityAppear.startAnimation();
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume, so a paused popup receives neither controller nor loading
		// callbacks.
		_aveActionController.setOnAveActionControllerListener(null);
		DispatchListenersManager.getInstance().removeListener(
				LayoutContainer.OnLoadingListener.class, this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		_aveActionController.setOnAveActionControllerListener(this);

		DispatchListenersManager.getInstance().addListener(
				LayoutContainer.OnLoadingListener.class, this);
	}

	@Override
	public void onBackPressed() {
		// Guards against repeated back presses or backdrop taps while the exit animation is
		// playing.
		if (!_isBackPressed) {
			_contentLayoutElement.pause();
			_animationOpacityDisappear.startAnimation();
			// The activity finishes only when this slide ends, in onAnimationEnd.
			_layoutElementContainer.startAnimation(_moveToBottom);

			_isBackPressed = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the same extra key that onExecuteActionsFailed writes. A failed action returned by
		// a child activity with request code 1 is replayed on this popup's controller as if the
		// content element raised it.
		if (requestCode == 1
				&& resultCode == RESULT_OK && data != null) {
			AveActionDescription actionFromOtherLE = (AveActionDescription) data
					.getSerializableExtra("EXTRA_RESULT_AVEACTION");
			_aveActionController.onAveActionHappened(_contentLayoutElement,
					actionFromOtherLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-registers the one-shot listener so the content is resized for the new display after
		// the next layout.
		_globalContener.getViewTreeObserver().addOnGlobalLayoutListener(
				_globalLayoutListener);
	}

	/**
	 * ********** Internal Methods *****************
	 */

	private void createLayoutElement() {
		// get screen size (x & y)
		Point displaySize = DeviceUtils.getDisplaySize(this);
		// Keeps a 5% margin on each axis: a 1080x1920 display gives a 1026x1824 box.
		Point screenSize = new Point((int)(displaySize.x * 0.95f), (int)(displaySize.y * 0.95f));


		// set the size of the content
		_originalBounds = LayoutElementUtils.getOriginalBounds(_layoutElemDesc,
				screenSize, _initialPageScale);

		_contentLayoutElement = LayoutElementFactory.getLayoutElement(
				_layoutElemDesc, this);
		// In full-screen and wrap-content modes the bounds are not set here; full screen gets its
		// bounds from the layout listener instead.
		if (!_forceFullScreen && !_preferWrapContent)
			_contentLayoutElement.setBounds(_originalBounds);

		List<LayoutElement<?>> _layoutElementList = new ArrayList<LayoutElement<?>>();
		_layoutElementList.add(_contentLayoutElement);
		// Registers the content with this popup's controller as a one-element list and then
		// attaches it, so actions raised by the content are routed here.
		_aveActionController.addPopupLayoutElement(_layoutElementList);

		ReaderViewUtils.attachLayoutElement(_contentLayoutElement,
				_aveActionController);

		// In deferred mode, loading waits for onAnimationEnd after the slide-in.
		if (!_leAfterAnimation)
			_contentLayoutElement.loadManually();
	}

	private void buildUI() {
		// WRAP_CONTENT lets the backdrop shrink to the content; MATCH_PARENT fills the window.
		int policy = _preferWrapContent ? LayoutParams.WRAP_CONTENT
				: LayoutParams.MATCH_PARENT;

		_globalContener = new LinearLayout(this);
		_globalContener.setLayoutParams(new TableLayout.LayoutParams(policy,
				policy));
		_globalContener.setGravity(Gravity.CENTER);
		// Starts fully transparent; onAnimationMultipleChanged raises the alpha as the fade runs.
		_globalContener.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// A tap that reaches the backdrop runs the same exit path as the back key.
		_globalContener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		_layoutElementContainer = new FrameLayout(this);

		if (!_forceFullScreen && !_preferWrapContent) {

			_layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(
					policy, policy));
			_layoutElementContainer.setBackgroundColor(Color.TRANSPARENT);

			// The content gets an exact pixel size from _originalBounds and is centred in the
			// frame.
			_contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) _originalBounds.size.width, (int) _originalBounds.size.height,
					Gravity.CENTER));
		} else {
			_layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(
					policy, policy));

			_contentLayoutElement
					.setLayoutParams(new FrameLayout.LayoutParams(policy,
							policy));
		}
		// With no explicit start time, the slide-in runs when the frame is first drawn.
		_layoutElementContainer.setAnimation(_moveFromBottom);

		// Called before the content is added, so the event well becomes the first child of the
		// frame and the content is added after it.
		initLayoutEventWell();

		_globalContener.addView(_layoutElementContainer);

		if (!_leAfterAnimation) {
			_layoutElementContainer.addView(_contentLayoutElement);
		}

		setContentView(_globalContener);
	}

	public void initLayoutEventWell() {
		int policy = _preferWrapContent ? LayoutParams.WRAP_CONTENT
				: LayoutParams.MATCH_PARENT;

		// Only elements that supply an event well listener get the overlay.
		if (_contentLayoutElement.getEventWellListener() != null) {
			EventWellLayout eventLayoutWell = EventWellLayout.getInstance(this);
			eventLayoutWell.setPositionFromScreen(true);
			FrameLayout.LayoutParams params;
			// The overlay matches the content: the whole frame in full-screen mode, otherwise the
			// centred bounds box, even in wrap-content mode.
			if (_forceFullScreen) {
				params = new FrameLayout.LayoutParams(policy, policy);
			} else {
				params = new FrameLayout.LayoutParams(
                        (int) _originalBounds.size.width, (int) _originalBounds.size.height,
						Gravity.CENTER);
			}

			eventLayoutWell.setLayoutParams(params);
			eventLayoutWell.addViewToReceiveEvents(_contentLayoutElement
					.getEventWellListener());

			_layoutElementContainer.addView(eventLayoutWell);
		}
	}

	private void buildAnimations() {
		// Current screen size (x & y)
		Point pt = DeviceUtils.getDisplaySize(this);

		// Init the move animation
		_moveToBottom = new TranslateAnimation(0, 0, 0, pt.y);
		_moveToBottom.setDuration(400);
		// Fill-after keeps the content off screen between the end of the slide and the activity
		// closing.
		_moveToBottom.setFillAfter(true);
		// Both slides report to this activity, and onAnimationEnd tells them apart by identity.
		_moveToBottom.setAnimationListener(this);

		// The slide distance is the display height, so the content starts just below the screen
		// and rises into place.
		_moveFromBottom = new TranslateAnimation(0, 0, pt.y, 0);
		_moveFromBottom.setDuration(400);
		_moveFromBottom.setAnimationListener(this);

		// Init the fadingin animation
		_animationOpacityAppear = new AnimationMultiple(0, 155, 400);
		// Only values[0] is used, as the alpha of the black backdrop; the fade-out runs the same
		// range in reverse.
		_animationOpacityAppear.addAnimationMultipleListener(this);

		_animationOpacityDisappear = new AnimationMultiple(155, 0, 400);
		_animationOpacityDisappear.addAnimationMultipleListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the slide-out tears the element down, then the default back handling finishes
		// the activity.
		if (animation == _moveToBottom) {
			_contentLayoutElement.unload();
			_contentLayoutElement.destroy();
			super.onBackPressed();
		} else if (_leAfterAnimation) {
			_layoutElementContainer.addView(_contentLayoutElement);
			_contentLayoutElement.loadManually();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// In deferred mode the content is removed as the exit begins, so only the frame slides
		// away.
		if (_leAfterAnimation && animation == _moveToBottom) {
			_layoutElementContainer.removeView(_contentLayoutElement);
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
		// nothing
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Each value is truncated to an int alpha over black, e.g. 77.6 becomes 77.
		_globalContener.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
		_globalContener.invalidate();
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// nothing
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
		// nothing
	}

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
	public void onFinishedLECreated(
			LayoutContainer sender,
			List<LayoutElement<? extends LayoutElementDescription>> layoutElementsCreated) {

		// Runs only while resumed, since the listener is registered in onResume; elements reported
		// by a LayoutContainer are attached to this popup's controller.
		for (LayoutElement<? extends LayoutElementDescription> loadedLE : layoutElementsCreated) {
			ReaderViewUtils.attachLayoutElement(loadedLE, _aveActionController);
		}

	}

	@Override
	public void onFinishedLEPreloading(
			LayoutContainer sender,
			List<LayoutElement<? extends LayoutElementDescription>> layoutElementsPreloaded) {

	}

	@Override
	public void onFinishedLELoading(LayoutContainer sender,
			List<LayoutElement<? extends LayoutElementDescription>> layoutElementsLoaded) {

	}

	@Override
	public void onFinishedLEStarting(LayoutContainer sender,
			List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

	}

	/**
	 * ******************* OnAveActionControllerListener **********************
	 */

	@Override
	public void onExecuteActionsFailed(AveActionDescription actionFailed) {
		// Returns the action under the key that onActivityResult reads, then closes without the
		// exit animation.
		Intent result = new Intent();
		result.putExtra("EXTRA_RESULT_AVEACTION", actionFailed);
		setResult(Activity.RESULT_OK, result);

		finish();
	}

	@Override
	public void onActionNeedsPropagating(View sender,
			AveActionDescription actionToPropagate) {
		// Without a parent controller, the action is only logged.
		if (_aveActionControllerParent != null) {
			_aveActionControllerParent
					.onAveActionHappened(sender, actionToPropagate);
		} else {
			Log.v("LePopupAct",
					"onActionNeedsPropagating to : "
							+ actionToPropagate.getContentID() + " From : "
							+ sender.getClass());
		}
	}
}
