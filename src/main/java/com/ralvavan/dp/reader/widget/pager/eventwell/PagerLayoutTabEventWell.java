package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab navigation: a SnapView overlaid on or wrapping the pager captures drags. When it switches
 * away from its centre screen, 2, the pager moves one page.
 */
public class PagerLayoutTabEventWell extends PagerLayoutEventWell implements SnapView.OnScreenSwitchListener, 
																			PagerLayout.OnScreenSwitchListener {
	
	/**
	 * Liste statique des Snap Views existantes
	 */
	protected static List<SnapView> _snapViews = new ArrayList<SnapView>();
	
	/**
	 * Layout contenant le PageView et le SnapView specifique au page
	 */
	private ViewGroup _container;
	
	/**
	 * Layout conteneur pour placer le SnapView par dessus le PagerLayout
	 */
	private FrameLayout _frameLayout;
	
	/**
	 * Vue SnapView liée à la page individuelle
	 */
	private SnapView _snapView;
	
	/**
	 * Layout pour les fleches de swipe gauche
	 */
	protected LinearLayout _arrowLayout;
	
	/**
	 * Layout pour les fleches de swipe droite
	 */
	protected LinearLayout _arrowLayoutR;
	
	/**
	 * Layout Params pour les linear figurant dans _arrowLayout et _arrowLayoutR
	 */
	protected LinearLayout.LayoutParams _arrowLayoutParams;
	
	/**
	 * Constante qualifiant l'etat du toucher
	 * No touch
	 */
	protected static final int   TOUCH_STATE_REST = 0;
    /**
     * Constante qualifiant l'etat du toucher
     * Touch Scrolling
     */
	protected static final int TOUCH_STATE_SCROLLING = 1;
    
	/**
	 * Etat courant du toucher
	 */
    protected int mTouchState = TOUCH_STATE_REST;
    
    /**
     * Indique si le gesture a été géré par un Snap View
     */
    protected boolean _isHandledBySnapView = false;
    
    /**
     * Indique si le SnapView doit etre place par dessus le PagerLayout
     */
    protected boolean _overlay = false;
	
	public PagerLayoutTabEventWell(PagerLayout pagerLayout, boolean overlay) {
		super(pagerLayout);
		_pagerLayout.setActivatedDefaultTouchEvent(false);
		_pagerLayout.addOnScreenSwitchListener(this);
		_overlay = overlay;
		buildUI();
	}
	
	protected void buildUI() {
		Context context = _pagerLayout.getContext();
		
		//Le PagerLayout remplit tout son conteneur
		FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_pagerLayout.setLayoutParams(paramsPagerLayout);
		
		//Création du conteneur avec l'ajout du pager layout comme child view.
		if(_overlay){
			_snapView = new SnapView(context, 50, 1.5F);
			_frameLayout = new FrameLayout(context);
			_frameLayout.addView(_pagerLayout);
			_frameLayout.addView(_snapView);
			_container = _frameLayout;
		}else{
			_snapView = new SnapView(context, _pagerLayout, 50, 1.5F);
			_container = _snapView;
		}
		
		_snapView.setOnScreenSwitchListener(this);
	    
		_snapView.keepListedWhileAttached(_snapViews);
	}
	
	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.TAB;
	}
	
	@Override
	public ViewGroup getNewLayout() {
		return _container;
	}
	
	@Override
	public void actionEventDown() {
		mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}
	
	@Override
	public boolean actionEventMoveX(MotionEvent event, int deltaX) {
	    return true;
	}
	
	@Override
	public boolean actionEventMoveY(MotionEvent event, int deltaY) {
	    return true;
	}
	
	@Override
	public void actionEventUp() {
	}
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		boolean isHandled = false;
		_isHandledBySnapView = false;
		
		// Only the SnapView path is tried for scroll gestures the base class accepts. Everything
		// else falls through to the base handling.
		if (isHandledScroll(type, direction, null)) {
			
			if (type == ITouchEventWell.GestureType.ScrollHorizontal ||
					type == ITouchEventWell.GestureType.ScrollVertical) {
				_snapView.setOrientation(_pagerLayout.getOrientation());
				
				//On verifie que la page n'est pas deja en train d'etre switche
				//(orientation 0 : horizontale, 1 : verticale ; ecran 2 : ecran central)
				for (SnapView v : _snapViews) {
					if (type == ITouchEventWell.GestureType.ScrollVertical) {
						if (v.getOrientation() == SnapView.HORIZONTAL && v.getCurrentScreen() != SnapView.SCREEN_CENTER) {
							isHandled = true;
							break;
						}
					} else if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
						if (v.getOrientation() == SnapView.VERTICAL && v.getCurrentScreen() != SnapView.SCREEN_CENTER) {
							isHandled = true;
							break;
						}
					}
				}
				if (!isHandled)
					isHandled = _snapView.beginGesture(type, direction, point);
			}
			
			// Remembers who owns the gesture, so that later scroll, fling and end calls go to the
			// same handler.
			_isHandledBySnapView = isHandled;
		} 
		
		if (!isHandled)
			isHandled = super.beginGesture(type, direction, point);
		
		return isHandled;
	}
	
	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		boolean isHandled = false;
		if (_isHandledBySnapView) {
			isHandled = _snapView.endGesture(type, direction);
		} else {
			isHandled = super.endGesture(type, direction);
		}
		
		// Cleared after each gesture, so the next one decides its owner again.
		_isHandledBySnapView = false;
		
		return isHandled;
	}
	
	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent event, float decalX) {
		return _isHandledBySnapView ? _snapView.scrollHorizontal(event, decalX) : super.scrollHorizontal(event,decalX);
	}
	
	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent event, float decalY) {
		return _isHandledBySnapView ? _snapView.scrollVertical(event, decalY) : super.scrollVertical(event, decalY);
	}
	
	@Override
	public boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		boolean isHandled = false;
		
		if (_isHandledBySnapView) {
			//On verifie qu'aucun autre SnapView n'est en train d'etre deplacé
			for (SnapView v : _snapViews) {
				// A fling is refused while any other SnapView is away from its centre screen.
				if (v != _snapView && v.getCurrentScreen() != SnapView.SCREEN_CENTER) {
					return false;
				}
			}
			isHandled = _snapView.fling(null, null, velocityX, velocityY);
		}
		
		return isHandled;
	}
	
	//SnapView Listener
	
	@Override
	public void onScreenSwitched(SnapView sender, int screen, int previousScreen) {
		int currentPage = _pagerLayout.getCurrentScreen();
		
		// Moving to a lower SnapView screen means the previous page and a higher one the next
		// page. Returning to the centre, 2, changes no page.
		if (screen != 2) {
			if (previousScreen > screen) {
				_pagerLayout.performScreenBeginSwitching(this, currentPage - 1);
			} else if (previousScreen < screen) {
				_pagerLayout.performScreenBeginSwitching(this, currentPage + 1);
			}
		}
	}

	@Override
	public void onSwitchStart(SnapView sender, int screen) {
	}

	@Override
	public void onSwitchCanceled(SnapView sender, int screen) {
	}
	
    //PagerLayout Listener
	
	@Override
	public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell gestureTouch) {
		// After the pager switches, the SnapView returns to its centre screen so it is ready for
		// the next tab gesture.
		_snapView.snapToScreen(2);
	}

	@Override
	public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell gestureEvent) { //Do nothing
	}

	@Override
	public void onScreenReturnToCurrent(PagerLayout sender, int cancelledPage, ITouchEventWell gestureEvent) { //Do nothing
		
	}

	@Override
	public boolean onScreenScrolled(PagerLayout sender, int screen, ITouchEventWell gestureEvent, float distance) { //Do nothing
		return true;
	}

	@Override
	public boolean onScreenFlinged(float fromV, float toV) { //Do nothing
		return true;
	}

	@Override
	public void onHorizontalScrollFinished() {
	}
     
}
