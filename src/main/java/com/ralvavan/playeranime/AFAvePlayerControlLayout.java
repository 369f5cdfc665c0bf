/*
 * Builds a horizontal bar holding a step-back button, a play/pause button and a step-forward
 * button, with a separator image between each pair, and uses it to drive a player whose renderer
 * reads the public flags kept here (pause, pageMode, modeManuel, goToNextEvent, goToPreviousEvent,
 * goToBarEvent and others). Button clicks and D-pad keys set these flags, wake a waiting renderer
 * or ask the GL surface view to render, and swap button icons to match the current mode.
 * resetMenuTimer shows the bar and, outside page mode, schedules hideMenu 3000 ms later; hideMenu
 * and displayMenu fade the bar, the action bar and the zoom button and notify the listener. The
 * hosting Context must be a MainPlayerGL, since nearly every method, the constructor included,
 * casts getContext() to it.
 */
package com.ralvavan.playeranime;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Views and flags are touched from UI callbacks; the only background work is the hide timer, which
 * posts its hideMenu call to a handler instead of calling it directly.
 */
public class AFAvePlayerControlLayout extends LinearLayout {
	public static float readingSpeed = 1.0f;
	public static boolean swapToAnimate = true;
	public static boolean useTrackBall = true;
	/**
	 * Told false by hideMenu and true by displayMenu; may stay null, and both calls check for
	 * that.
	 */
	private menuDisplayedListener _listener;
	
	/**
	 * Set to true by hideMenu as soon as the fade-out starts, although the view only becomes GONE
	 * 50 ms later; showHideMenu, the focus listener and switchPageScene decide from this flag.
	 */
	private boolean _isHidden = false;
	public boolean zaveIsDRMised = false;
	public boolean backToAveMode = false;
	
	/**
	 * Pour ce mettre en page par page manuelement
	 */
	public boolean pageMode = false;
	/**
	 * Mode exploration.
	 */
	public boolean modeManuel = false;
	/**
	 * Vrai quand on quitte le mode exploration pour reprendre la lecture.
	 */
	public boolean backToReadAuto = false;
	
	/**
	 * Cleared on every pause path shown here: the play/pause click, pausePlayer and
	 * switchPageScene.
	 */
	public boolean _shouldbeReading = false;
	
	/**
	 * Vrai quand on vient de quitter le mode page.
	 */
	protected boolean _backFromPageMode = false;
	
	/**
	 * Set by switchPageScene when it is called while page mode is already on.
	 */
	public boolean _hasToAnimSceneView = false;
	
	/**
	 * Le numéro de la page courante.
	 */
	public int currentPageNumber = 0;
	
	/**
	 * Le numéro de la scène courante.
	 */
	public int currentSceneNumber = 0;
	/**
	 * Vrai quand le player est en attente, faux sinon.
	 */
	public boolean pause = false;
	
	/**
	 * Vrai si le renderer attend un nouvelle occurence d'un évenement pour mettre à jour son affichage.
	 */
	public boolean rendererIsWaiting = false;
	
	/**
	 * Vrai si un évenement de relachement a lieu.
	 */
	public boolean upEventOccurs = false;
	/**
	 * Vrai si un évenement d'enfoncement a lieu.
	 */
	public boolean downEventOccurs = false;
	
	/**
	 * Vrai si l'on vient de subir un évenement tap.
	 */
	public boolean tapEvent = false;
	/**
	 * Vrai si l'on vient de subir un double évenement tap
	 */
	public boolean doubleTapEvent = false;
	
	/**
	 * vrai si un retour à la scène est nécéssaire.
	 */
	public boolean returnEvent = false;
	
	/**
	 * Dernier évenement de type "down".
	 */
	public MotionEvent touchDownEvent = null;
	
	/**
	 * Dernier évenement de type "Current".
	 */
	public MotionEvent touchCurrentEvent = null;
	
	/**
	 * Dernier évenement de type "fling".
	 */
	public MotionEvent touchFlingEvent = null;
	
	/**
	 * Le facteur de zoom.
	 */
	public float scaleFactor = 1.0f;
	
	/**
	 * Vrai quand a lieu l'event long press
	 */
	public boolean longPressOccurs = false;
	
	/**
	 * vitesse du touch en X
	 */
	public float touchXspeed = 0; 
	
	/**
	 * Vitesse du touch en Y
	 */
	public float touchYspeed = 0;
	
	/**
	 * Vitesse en X maximale.
	 */
	public float maxXSpeed = 0f;
	
	/**
	 * Zoom en cours en mode manuel.
	 */
	public boolean zoomEventInProgress = false;
	
	/** Click sur le bouton "previous zone"  */
	public boolean goToPreviousEvent = false;
	
	/** Click sur le bouton "next zone"  */
	public boolean goToNextEvent = false;
	
	/** Click sur une échelle.  */
	public boolean goToBarEvent = false;
	
	public MotionEvent goToEvent = null;
	
	public boolean ignoreFrame = false;
	
	/**
	 * Vrai si le document en cours a besoin du bouton de zoom.
	 */
	public boolean zoomButtonNeeded = false;
	
	/**
	 * One shared instance serves both the bar and the zoom button; fillAfter keeps the final alpha
	 * of 1 after the 50 ms run.
	 */
	private AlphaAnimation _animFadeIn = new AlphaAnimation(0.0f, 1.0f);
	/**
	 * Its end listener sets the bar GONE, which is the state resetMenuTimer tests to bring the bar
	 * back.
	 */
	private AlphaAnimation _animFadeOut;
	/**
	 * Slower (300 ms) than the bar fade; at the end it sets the zoom button GONE, which hideMenu
	 * checks so the fade is not replayed on an already gone button.
	 */
	private AlphaAnimation _zoomFadeOut;
	
	/**
	 * Holds the single pending hide task; resetMenuTimer cancels it before scheduling another, so
	 * at most one hide is queued by this class.
	 */
	Timer timer;

	/**
	 * Shared by the play/pause and step-forward buttons; the step-back button gets no focus
	 * listener.
	 */
	private OnFocusChangeListener _onFocusChange; 
	private ImageButton _IBStepBack;
	private ImageButton _IBPlayPause;
	private ImageButton _IBStepForward;
	
	public AFAvePlayerControlLayout(Context context) {
		super(context);
		// fillAfter is needed on both fades, otherwise the bar would snap back to the alpha it had
		// before each animation once it finished.
		_animFadeIn.setDuration(50);
		_animFadeIn.setFillAfter(true);

		_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		_animFadeOut.setDuration(50);
		_animFadeOut.setFillAfter(true);
		_animFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			// GONE after the fade removes the bar from layout and touch handling, not just from
			// sight.
			@Override  public void onAnimationEnd(Animation animation) {setVisibility(View.GONE);}
		});
		
		_zoomFadeOut = new AlphaAnimation(1.0f, 0.0f);
		_zoomFadeOut.setDuration(300);
		_zoomFadeOut.setFillAfter(true);
		_zoomFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			// Runs on the zoom button owned by MainPlayerGL, not on this layout.
			@Override public void onAnimationEnd(Animation animation) {
				((MainPlayerGL)getContext())._zoomButton.setVisibility(View.GONE);
			}
		});
		
		// setAnimation attaches the fade-in without starting it, so it runs when the bar is next
		// drawn.
		setAnimation(_animFadeIn);
		
		_onFocusChange = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change counts as user activity: the hide timer restarts, and the bar
				// is redisplayed if it is flagged hidden but not yet GONE.
				AFAvePlayerControlLayout.this.resetMenuTimer();
				
				if (_isHidden)
					displayMenu();
				
				// The focused button gets a half-transparent tinted background, using the same
				// colour for each of the three buttons.
				if (hasFocus) {
					if (v.equals(_IBPlayPause) ) {
						_IBPlayPause.setBackgroundColor(Color.argb(125, 200, 120, 0));
					}
					else if (v.equals(_IBStepForward) ) {
						_IBStepForward.setBackgroundColor(Color.argb(125, 200, 120, 0));
					}
					else if (v.equals(_IBStepBack) ) {
						_IBStepBack.setBackgroundColor(Color.argb(125, 200, 120, 0));
					}
				} else {
					// On focus loss the background is cleared, except on LinearLayout and
					// AFAveImageViewer views, whose own backgrounds are left as they are.
					if (!(v instanceof LinearLayout) && !(v instanceof AFAveImageViewer)) {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		};

		// Each child is 29 dp high, converted to pixels with the activity's display metrics; at a
		// density of 2.0 that gives 58 px.
		ImageView separator1 = new ImageView(getContext());
		separator1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						29,
						((MainPlayerGL)getContext()).displayMetrics)));
		
		separator1.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0));
		// Padding is given in raw pixels, so unlike the height it does not scale with density.
		separator1.setPadding(20, 0, 20, 0);
		
		ImageView separator2 = new ImageView(getContext());
		separator2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						29,
						((MainPlayerGL)getContext()).displayMetrics)));
		
		separator2.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0));
		separator2.setPadding(20, 0, 20, 0);
		
		_IBStepBack = new ImageButton(getContext());
		_IBStepBack.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						29,
						((MainPlayerGL)getContext()).displayMetrics)));
		
		_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
		_IBStepBack.setBackgroundColor(Color.TRANSPARENT);
		
		_IBStepBack.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				AFAvePlayerControlLayout.this.previousZone(true);
			}
		});
		
		// Shows the pressed icon (the "2" variant) on DOWN and restores the normal one on UP,
		// choosing page or zone icons from pageMode; returning false lets the click listener still
		// fire.
		_IBStepBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!pageMode) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
					
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone2.png", 0));
				}
				
				else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0));
					
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouspage2.png", 0));
				}
				
				return false;
			}
		});
		
		/**
		 * Bouton pause/play
		 */
		_IBPlayPause = new ImageButton(getContext());
		_IBPlayPause.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						29,
						((MainPlayerGL)getContext()).displayMetrics)));
		
		// The bar starts in the playing state, so the button shows the pause icon.
		pause = false;
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));
		_IBPlayPause.setBackgroundColor(Color.TRANSPARENT);
		_IBPlayPause.setOnFocusChangeListener(_onFocusChange);
		
		_IBPlayPause.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Ignores clicks while the button or any ancestor is not visible, such as after
				// hidePlayButton or while the bar is GONE.
				if (!v.isShown())
					return;
				pause = !pause;
				
				// Pausing clears the reading flag, shows the play icon and releases the screen
				// wake lock; resuming takes the lock again.
				if (pause) {
					_shouldbeReading = false;
					_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
					((MainPlayerGL) getContext()).wakeUnlockScreen();
				}
				
				else {
					((MainPlayerGL) getContext()).wakeLockScreen();
					// Resuming from page mode flags the return in _backFromPageMode and puts back
					// the zone icons on both step buttons.
					if (pageMode){
						_backFromPageMode = true;
						pageMode = false;
						
						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
					}
					_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));
					
					// Resuming while in exploration mode sets backToReadAuto and shows the
					// animation-mode popup.
					if (modeManuel) {
						backToReadAuto = true;
						modeManuelOFF();
					}
					((MainPlayerGL)v.getContext())._GLSurfaceView.requestRender();
				}
				AFAvePlayerControlLayout.this.resetMenuTimer();
				
				// A renderer blocked waiting for an event is released with stopWaiting; otherwise
				// a single frame is requested.
				if (rendererIsWaiting) {
					((MainPlayerGL) getContext())._myRenderer.stopWaiting();
				} else {
					((MainPlayerGL)v.getContext())._GLSurfaceView.requestRender();
				}
			}
		});

		// Only the pressed icon is set here; on release the click handler sets the icon for the
		// new state.
		_IBPlayPause.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (pause) {
						_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(),
								"com/ralvavan/playeranime/ressources/play2.png", 0));
					} else {
						_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(),
								"com/ralvavan/playeranime/ressources/pause2.png", 0));
					}
				}
				return false;
			}
		});

		_IBStepForward = new ImageButton(getContext());
		_IBStepForward.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						29,
						((MainPlayerGL)getContext()).displayMetrics)));
		
		_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
		_IBStepForward.setBackgroundColor(Color.TRANSPARENT);
		_IBStepForward.setOnFocusChangeListener(_onFocusChange);
		_IBStepForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AFAvePlayerControlLayout.this.nextZone(true);
			}
		});

		_IBStepForward.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!pageMode) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
					
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone2.png", 0));
				}else {
					if (event.getAction() == MotionEvent.ACTION_UP)
						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0));
						
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextpage2.png", 0));
				}
				
				return false;
			}
		});

		// Child order fixes the left-to-right order: back, separator, play/pause, separator,
		// forward.
		addView(_IBStepBack);
		addView(separator1);
		addView(_IBPlayPause);
		addView(separator2);
		addView(_IBStepForward);
	}
	
	public menuDisplayedListener getOnMenuDisplayChangeListener() {
		return _listener;
	}
	
	public void setOnMenuDisplayChangeListener(menuDisplayedListener listener) {
		_listener = listener;
	}
	
	/**
	 * Called with false when the bar starts hiding and true when it is shown.
	 */
	public interface menuDisplayedListener {
		public void onMenuVisibilityChange(boolean visible);
	}

	/**
	 * Centre either leaves page mode or toggles the bar, left and right step between zones without
	 * restarting the hide timer, and focus is handed back to the GL surface view after each of
	 * these.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (pageMode) {
				_backFromPageMode = true;
				pageMode = false;
				_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
				_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));

				((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			} else {
				showHideMenu();
			}
			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();

			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			previousZone(false);

			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();

			handled = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			nextZone(false);

			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();
			
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Up and down are consumed with no action, so they are not passed on; any other key
			// returns false.
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Permet de cacher le control bar.
	 * @param hidden
	 */
	public void setControlBarHidden(boolean hidden) {
		// Changes only the flag: nothing is animated, no visibility changes and the listener is
		// not told.
		_isHidden = hidden;
	}

	/**
	 * @return	renvoie vrai si la barre de menu est cachée, renvoie faux sinon.
	 */
	public boolean isControlBarHidden(){
		return _isHidden;
	}

	/**
	 * When the article viewer is shown, its scene/page pair (index 0 scene, index 1 page) is
	 * stepped back one scene. For example, page 2 scene 0 with four scenes on page 1 becomes page
	 * 1 scene 3, and page 0 scene 0 returns with nothing done. Otherwise the player is paused and
	 * a previous-zone event is raised.
	 */
	void previousZone(boolean resetTimer) {
		AFAveArticleViewer myArticleViewer = ((MainPlayerGL) getContext())._articleViewer;

		if (myArticleViewer != null && myArticleViewer.isShown()) {
			int[] scenePage = myArticleViewer.getScenePage();
			// With a null pair the current numbers stay as they are, but the bar event is still
			// raised and the article hidden.
			if (scenePage != null) {
				Log.e("", "article :  page : " + scenePage[1] + " scene : " + scenePage[0]);

				currentPageNumber = scenePage[1];
				currentSceneNumber = scenePage[0];

				if (currentSceneNumber != 0) {
					currentSceneNumber--;
				} else {
					if (currentPageNumber == 0) {
						return;
					}
					
					currentPageNumber--;
					currentSceneNumber = ((MainPlayerGL) getContext())._cinematic.pageAtIndex(currentPageNumber)
							.sceneCount() - 1;
				}
			}
			// In the article path the menu timer is always reset, whatever resetTimer says.
			goToBarEvent = true;
			resetMenuTimer();
			((MainPlayerGL) getContext())._GLSurfaceView.requestRender();

			((MainPlayerGL) getContext()).hideArticle();
		} else {
			// Stepping back always pauses first, so the renderer handles the previous-zone event
			// in the paused state.
			pausePlayer();
			goToPreviousEvent = true;
			if (rendererIsWaiting) {
				((MainPlayerGL) getContext())._myRenderer.stopWaiting();
			}
			((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
			if (resetTimer) {
				resetMenuTimer();
			}
		}
	}

	/**
	 * With the article shown, forward only hides it. Otherwise a waiting renderer is released
	 * without raising goToNextEvent, and when it is not waiting the event is raised, with a frame
	 * requested only while paused.
	 */
	protected void nextZone(boolean resetTimer) {
		if (((MainPlayerGL) getContext())._articleViewer != null
				&& ((MainPlayerGL) getContext())._articleViewer.isShown()) {
			((MainPlayerGL) getContext()).hideArticle();
		} else {
			if (rendererIsWaiting) {
				((MainPlayerGL) getContext())._myRenderer.stopWaiting();
			} else {
				goToNextEvent = true;
				if (pause) {
					((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
				}
			}
		}
		if (resetTimer) {
			resetMenuTimer();
		}
	}

	/**
	 * Chooses from _isHidden, not from the view's visibility, so a call during the 50 ms fade-out
	 * counts the bar as hidden.
	 */
	public void showHideMenu() {
		if (_isHidden) {
			displayMenu();
		} else {
			hideMenu();
		}
	}

	/**
	 * The action bar is hidden only on devices without a persistent menu key; the flag and the
	 * listener are updated at once, before the fade ends.
	 */
	@SuppressLint("NewApi")
	public void hideMenu() {
		
		if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(this.getContext())) {
			ActionBar actionBar = ((MainPlayerGL)getContext()).getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		
		if (((MainPlayerGL) getContext())._zoomButton != null) {
			if (((MainPlayerGL) getContext())._zoomButton.getVisibility() != View.GONE) {
				((MainPlayerGL) getContext())._zoomButton.startAnimation(_zoomFadeOut);
			}
		}
		startAnimation(_animFadeOut);
		_isHidden = true;
		
		if (_listener != null)
			_listener.onMenuVisibilityChange(false);
	}

	@SuppressLint("NewApi")
	public void displayMenu() {
		if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(this.getContext())) {
			ActionBar actionBar = ((MainPlayerGL)getContext()).getActionBar();
			
			if (actionBar != null) {
				actionBar.show();
			}
		}
		
		if (modeManuel && zoomButtonNeeded) {
			((MainPlayerGL) getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(getContext(),
					getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0));
			((MainPlayerGL) getContext())._zoomButton.setVisibility(View.VISIBLE);
			((MainPlayerGL) getContext())._zoomButton.startAnimation(_animFadeIn);
		}

		this.setVisibility(View.VISIBLE);
		startAnimation(_animFadeIn);
		_isHidden = false;
		
		if (_listener != null)
			_listener.onMenuVisibilityChange(true);
	}

	/**
	 * Entering exploration mode shows a popup, pauses and shows the play icon, and shows the zoom
	 * button when the document needs it.
	 */
	public void modeManuelON() {
		
		String[] toDisplay = new String[] {"Mode exploration", "(double tape pour changer de mode)" };
		((MainPlayerGL) getContext())._myPopup.setStrings(toDisplay);
		((MainPlayerGL) getContext())._myPopup.show();
		modeManuel = true;
		pause = true;
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));

		if (zoomButtonNeeded) {
			((MainPlayerGL) getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(getContext(),
					getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0));
			((MainPlayerGL) getContext())._zoomButton.setVisibility(View.VISIBLE);
			((MainPlayerGL) getContext())._zoomButton.startAnimation(_animFadeIn);
		}
	}

	/**
	 * Shows the popup and fades the zoom button but leaves modeManuel unchanged; switchPageScene
	 * clears the flag itself before calling this.
	 */
	public void modeManuelOFF() {
		String[] toDisplay = new String[] { "Mode animation", "(double tape pour changer de mode)" };
		((MainPlayerGL) getContext())._myPopup.setStrings(toDisplay);
		((MainPlayerGL) getContext())._myPopup.show();

		if (((MainPlayerGL) getContext())._zoomButton != null) {
			((MainPlayerGL) getContext())._zoomButton.startAnimation(_zoomFadeOut);
		}
	}

	/**
	 * Only sets the pause state and icon; it neither wakes a waiting renderer nor requests a
	 * frame.
	 */
	public void pausePlayer() {
		_shouldbeReading = false;
		pause = true;
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
		
	}

	/**
	 * The first call turns page mode on; a later call leaves it on and only sets
	 * _hasToAnimSceneView.
	 */
	public void switchPageScene() {
		if (!pageMode) {
			pageMode = true;
			
		}else {
			_hasToAnimSceneView = true;
		}
		
		// In page mode playback is paused, a waiting renderer is released, exploration mode is
		// left, the bar is shown and the step buttons take the page icons.
		if (pageMode) {
			_shouldbeReading = false;
			pause = true;
			if (rendererIsWaiting) {
				((MainPlayerGL) getContext())._myRenderer.stopWaiting();
			}
			
			if (modeManuel) {
				modeManuel = false;
				modeManuelOFF();
			}
			
			if (_isHidden)
				displayMenu();
			
			_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0));
			_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0));
			_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
			
			((MainPlayerGL)getContext())._GLSurfaceView.requestRender();
		} else {
			_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
			_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
		}
		
		// In page mode this cancels any pending hide and schedules none, so the bar stays on
		// screen.
		resetMenuTimer();
		
	}
	
	/**
	 * Affiche le menu puis le cache au bout de 3 secondes (sauf en mode page).
	 */
	public void resetMenuTimer() {
		// Tests visibility rather than _isHidden, so a bar already faded to GONE is shown again
		// before the timer restarts.
		if (this.getVisibility() == View.GONE)
			displayMenu();

		if (timer != null) {
			timer.cancel();
		}
		
		if (!pageMode) {
			// A new Timer is built each time because a cancelled java.util.Timer cannot schedule
			// further tasks.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer's own thread, so hideMenu, which touches views,
					// is posted through the handler; with no handler the hide is dropped.
					if (MainPlayerGL._myHandler != null) {
						MainPlayerGL._myHandler.post(new Runnable() {
							@Override
							public void run() {
								AFAvePlayerControlLayout.this.hideMenu();
							}
						});
					}
				}
			}, 3000);
		}
	}
	
	/**
	 * INVISIBLE keeps the button's space in the bar, so the other buttons do not move; the icon is
	 * reset to play for when it is shown again.
	 */
	public void hidePlayButton() {
		if (_IBPlayPause != null) {
			_IBPlayPause.setVisibility(View.INVISIBLE);
			_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
		}
	}
	
	public void showPlayButton() {
		_IBPlayPause.setVisibility(View.VISIBLE);
	}

	/**
	 * Only restores the zone and pause icons; pageMode and the other flags are left as they are.
	 */
	public void confirmSceneMode() {
		_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
		_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(),getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));
	}
}
