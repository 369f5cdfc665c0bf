package com.ralvavan.playeranime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.playerscreen.AFGlobalConstantsPlayer;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAveXMLReader;

import java.io.File;

/**
 * The animated comic player. It opens the aveComicsXML file that the intent's data names (a file
 * path; the pictures are read from the same folder) and plays the cinematic made for the screen's
 * orientation, or else the other one, in a GLSurfaceView drawn by AFAvePlayerRenderer. Over it lie
 * the control bar (previous, play/pause, next), the mode popup, the zoom button and, for a text
 * scene, the article viewer. The renderer, the bar and the viewers reach the player through the
 * public fields below and the static handler.
 *
 * Touches become the control bar's events, as in the screen player: a tap on the left or right
 * quarter steps back or on and in the middle shows or hides the bar, a horizontal swipe steps too
 * when swapToAnimate is on, a double tap switches exploration mode, and drags, flings and pinches
 * move the view in exploration and page modes.
 */
public class MainPlayerGL extends Activity {

	private static final String LOG_TAG = "MainPlayerGL";

	/** Main thread handler: the GL and timer threads post their view work to it. */
	public static Handler _myHandler;

	/** The "loading pictures" spinner, while one is up. */
	public static ProgressDialog _mySpinner;

	/**
	 * 1 for screens up to 480 px, 2 up to 1024 px, 3 above; at 3 the renderer gives large pictures
	 * 2048 px textures.
	 */
	public static int CURRENT_RESOLUTION = 1;

	public DisplayMetrics displayMetrics;
	/** Folder of the comic's XML file and pictures. */
	public String avePath;
	public AFAveCinematic _cinematic;

	public GLSurfaceView _GLSurfaceView;
	public AFAvePlayerRenderer _myRenderer;
	public AFAvePlayerControlLayout playerController;
	public AFAveArticleViewer _articleViewer;
	public PopupDialog _myPopup;
	/** Shown by the control bar in exploration mode, for documents that need it. */
	public ImageButton _zoomButton;

	private FrameLayout _mainLayout;
	private GestureDetector _gestureDetector;
	private ScaleGestureDetector _scaleGestureDetector;

	/**
	 * Context has this method from API 28 on; declared here, it serves every API level.
	 */
	@Override
	public Handler getMainThreadHandler() {
		return new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_myHandler = new Handler();

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AFAveDevice.setScreenWidth(displayMetrics.widthPixels);
		AFAveDevice.setScreenHeight(displayMetrics.heightPixels);
		int largestSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		CURRENT_RESOLUTION = largestSide > 1024 ? 3 : (largestSide > 480 ? 2 : 1);

		AFAveXMLReader reader = new AFAveXMLReader();
		AFAveComic comic = null;
		if (getIntent().getData() != null) {
			File comicFile = new File(getIntent().getData().getPath());
			avePath = comicFile.getParent();
			reader.readXMLAtPath(comicFile.getPath());
			if (!reader.getComic().isEmpty())
				comic = reader.getComic().get(0);
		}

		String deviceID = AFAveDevice.screenWidth > AFAveDevice.screenHeight
				? AFAveDevice.AFAveDeviceID_iPhoneLandscape : AFAveDevice.AFAveDeviceID_iPhonePortrait;
		if (comic != null && !comic.hasCinematicForDevice(deviceID)) {
			deviceID = deviceID.equals(AFAveDevice.AFAveDeviceID_iPhoneLandscape)
					? AFAveDevice.AFAveDeviceID_iPhonePortrait : AFAveDevice.AFAveDeviceID_iPhoneLandscape;
		}
		AFAveDevice.deviceID = deviceID;
		_cinematic = comic != null ? comic.cinematicForDevice(deviceID) : null;
		// The renderer looks for a page with scenes without end, so a comic without any is refused.
		if (_cinematic == null || _cinematic.getSceneCount() == 0) {
			Log.e(LOG_TAG, "No comic to play in " + getIntent().getData());
			finish();
			return;
		}

		_mainLayout = new FrameLayout(this);

		playerController = new AFAvePlayerControlLayout(this);
		playerController.zaveIsDRMised = reader.hasDRM;
		playerController.setBackgroundColor(0x99000000);

		_GLSurfaceView = new GLSurfaceView(this);
		_myRenderer = new AFAvePlayerRenderer(this, comic, playerController, deviceID, AFGlobalConstantsPlayer.userID);
		_GLSurfaceView.setRenderer(_myRenderer);
		_GLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		_zoomButton = new ImageButton(this);
		_zoomButton.setBackgroundColor(Color.TRANSPARENT);
		_zoomButton.setVisibility(View.GONE);

		_myPopup = new PopupDialog(this);

		_mainLayout.addView(_GLSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_mainLayout.addView(playerController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		_mainLayout.addView(_zoomButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		_mainLayout.addView(_myPopup);
		setContentView(_mainLayout);

		_gestureDetector = new GestureDetector(this, new PlayerGestureListener());
		_scaleGestureDetector = new ScaleGestureDetector(this, new PlayerScaleListener());

		// The bar shows at start and hides after its delay.
		playerController.resetMenuTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_GLSurfaceView != null) {
			_GLSurfaceView.onResume();
			if (!playerController.pause)
				wakeLockScreen();
		}
	}

	@Override
	protected void onPause() {
		if (_GLSurfaceView != null) {
			_GLSurfaceView.onPause();
			wakeUnlockScreen();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (_mySpinner != null && _mySpinner.isShowing())
			_mySpinner.dismiss();
		_mySpinner = null;
		// Drops the pictures read for this comic and ends the renderer's picture loader.
		AFAveWorkQueue.clearInstance();
		if (_myRenderer != null)
			_myRenderer._mytextManager.interrupt();
		super.onDestroy();
	}

	/**
	 * Keeps the screen on while the comic plays. Callable from any thread.
	 */
	public void wakeLockScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public void wakeUnlockScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Shows the spinner, or updates the message of the one already up: the renderer asks on every
	 * frame while pictures are missing.
	 */
	public void showSpinner(String message, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
		if (isFinishing())
			return;
		if (_mySpinner != null && _mySpinner.isShowing()) {
			_mySpinner.setMessage(message);
			return;
		}
		_mySpinner = ProgressDialog.show(this, null, message, true, cancelable, onCancel);
	}

	/**
	 * Opens the article over the player. The renderer asks again while the text scene is current,
	 * so an article already shown stays as it is. A viewer removes itself once hidden, so each
	 * article gets a new one.
	 */
	public void showArticle(AFAveArticle article) {
		if (_articleViewer != null && _articleViewer.isShown(article))
			return;
		hideArticle();

		_articleViewer = new AFAveArticleViewer(this, null, playerController.zaveIsDRMised, AFGlobalConstantsPlayer.userID);
		_mainLayout.addView(_articleViewer, 1);
		_articleViewer.setArticle(article);
		_articleViewer.showHide();
	}

	public void hideArticle() {
		if (_articleViewer != null && _articleViewer.isShown())
			_articleViewer.showHide();
	}

	@Override
	public void onBackPressed() {
		if (_articleViewer != null && _articleViewer.isShown()) {
			if (!_articleViewer.back())
				hideArticle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (playerController != null && AFAvePlayerControlLayout.useTrackBall && playerController.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (playerController == null)
			return super.onTouchEvent(event);

		_scaleGestureDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			playerController.upEventOccurs = true;
			_GLSurfaceView.requestRender();
		}
		return true;
	}

	/**
	 * The renderer reads the events on its own thread, so it is given copies.
	 */
	private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			playerController.zoomEventInProgress = false;
			playerController.touchDownEvent = MotionEvent.obtain(e);
			playerController.downEventOccurs = true;
			_GLSurfaceView.requestRender();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!playerController.zoomEventInProgress) {
				playerController.touchCurrentEvent = MotionEvent.obtain(e2);
				_GLSurfaceView.requestRender();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (playerController.modeManuel || playerController.pageMode) {
				playerController.touchXspeed = velocityX;
				playerController.touchYspeed = velocityY;
				playerController.touchFlingEvent = MotionEvent.obtain(e2);
				_GLSurfaceView.requestRender();
			} else if (AFAvePlayerControlLayout.swapToAnimate && Math.abs(velocityX) > Math.abs(velocityY)) {
				// A swipe to the left shows what comes next.
				if (velocityX < 0)
					playerController.nextZone(true);
				else
					playerController.previousZone(true);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (playerController.modeManuel)
				playerController.backToReadAuto = true;
			else if (!playerController.pageMode)
				playerController.doubleTapEvent = true;
			_GLSurfaceView.requestRender();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int sideZoneWidth = displayMetrics.widthPixels / 4;
			if (playerController.pageMode) {
				playerController.goToEvent = MotionEvent.obtain(e);
				_GLSurfaceView.requestRender();
			} else if (e.getX() < sideZoneWidth) {
				playerController.previousZone(true);
			} else if (e.getX() > displayMetrics.widthPixels - sideZoneWidth) {
				playerController.nextZone(true);
			} else {
				playerController.showHideMenu();
			}
			return true;
		}
	}

	/**
	 * The scale factor runs from 1 since the pinch began; the renderer zooms the exploration view
	 * by it.
	 */
	private class PlayerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			playerController.zoomEventInProgress = true;
			playerController.scaleFactor = 1f;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			playerController.scaleFactor *= detector.getScaleFactor();
			_GLSurfaceView.requestRender();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			playerController.scaleFactor = 1f;
		}
	}
}
