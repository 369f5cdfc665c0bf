package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Event well for NavigationModeType.NONE: it never starts a gesture itself, and it turns off the
 * pager's default touch handling when built.
 */
public class PagerLayoutNoEventWell extends PagerLayoutEventWell {

	/**
	 * @param pagerLayout
	 */
	public PagerLayoutNoEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);
		// Side effect on the shared pager: its default touch handling stays off for as long as
		// this well's setting is not undone.
		pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
	    return AVEDocument.NavigationModeType.NONE;
	}

	/**
	 *
	 * @return newLayout if use by eventwell
	 */
	@Override
	public ViewGroup getNewLayout() {
		// No extra layout is created; the pager itself is returned.
		return _pagerLayout;
	}

	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction,
                                Constants.Point pointMoving) {
		// Claims no gesture, so taps and scrolls are never handled here, whatever actions are set.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionEventUp() {
		//Action à faire à la fin de l'event ScrollHorizontal/Vertical
		//Dans ce cas: ne rien faire
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionEventDown() {
		//Action à faire au début de l'event ScrollHorizontal/Vertical
		//Dans ce cas: ne rien faire
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean actionEventMoveX(MotionEvent e, int deltaX) {
		//Action à faire au scroll ScrollHorizontal
		//Dans ce cas: ne rien faire
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean actionEventMoveY(MotionEvent e, int deltaY) {
		//Action à faire au scroll ScrollVertical
		//Dans ce cas: ne rien faire
		return true;
	}

}
