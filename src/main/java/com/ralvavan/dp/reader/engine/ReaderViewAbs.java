/*
 * Abstract FrameLayout base for views that show an AVEDocument as articles made of pages. When a
 * Pager reports a position through isAtIndex, the view moves its current indices into the last
 * indices and reads the new ones from the subclass. It then classifies the move and notifies every
 * page change listener. Finally it stores the indices as ACRA custom data so crash reports carry
 * the reading position. Subclasses supply the index getters, page navigation and the lifecycle
 * hooks.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;

public abstract class ReaderViewAbs extends FrameLayout implements
		OnPagerChangeListener
{
	public final static String LOG_TAG = "ReaderViewAbs";

	public static enum NavigationDirection
	{
		NONE, FORWARDARTICLE, BACKWARDARTICLE, FORWARDPAGE, BACKWARDPAGE, SEEKTO
	}

	protected NavigationDirection _lastDirection = NavigationDirection.NONE;
	/**
	 * -1 means no position yet. Since the last indices also start at -1, the first reported move
	 * is classified as SEEKTO.
	 */
	protected int _currentArticleIndex = -1;
	protected int _currentPageIndex = -1;
	protected int _lastArticleIndex = -1;
	protected int _lastPageIndex = -1;
	/**
	 * CopyOnWriteArrayList lets a listener add or remove listeners during dispatch without a
	 * ConcurrentModificationException. The loop keeps walking the snapshot it started with.
	 */
	private CopyOnWriteArrayList<OnPageChangeListener> _onPageChangeListeners = new CopyOnWriteArrayList<OnPageChangeListener>();
	protected AVEDocument _document;

	public ReaderViewAbs(Context context, AVEDocument document)
	{
		super(context);
		_document = document;
	}

	public abstract int getCurrentArticleIndex();

	public abstract int getCurrentPageIndex();

	public abstract void goToPageInArticle(int articleIndex, int pageIndex);

	public void addPageChangeListener(OnPageChangeListener listener)
	{
		// The contains check keeps each listener, by equals, registered at most once.
		if (!_onPageChangeListeners.contains(listener))
		{
			_onPageChangeListeners.add(listener);
		}
	}

	public void removePageChangeListener(OnPageChangeListener listener)
	{
		_onPageChangeListeners.remove(listener);
	}

	/**
	 * The rules are tested in order, and an article step wins over page values. For example, last
	 * (2,5) to current (3,0) gives FORWARDARTICLE. Last (2,5) to (2,6) gives FORWARDPAGE. Jumps
	 * such as (2,5) to (2,8) or (2,5) to (5,0) give SEEKTO.
	 */
	protected NavigationDirection computeNavigationDirection()
	{
		NavigationDirection direction = NavigationDirection.NONE;

		if (_lastArticleIndex < 0 && _lastPageIndex < 0)
		{
			direction = NavigationDirection.SEEKTO;
		}
		else if (_currentPageIndex == _lastPageIndex
				&& _currentArticleIndex == _lastArticleIndex)
		{
			direction = NavigationDirection.NONE;
		}
		else if (_currentArticleIndex == _lastArticleIndex + 1)
		{
			direction = NavigationDirection.FORWARDARTICLE;
		}
		else if (_currentArticleIndex == _lastArticleIndex - 1)
		{
			direction = NavigationDirection.BACKWARDARTICLE;
		}
		else if (_currentPageIndex == _lastPageIndex + 1
				&& _currentArticleIndex == _lastArticleIndex)
		{
			direction = NavigationDirection.FORWARDPAGE;
		}
		else if (_currentPageIndex == _lastPageIndex - 1
				&& _currentArticleIndex == _lastArticleIndex)
		{
			direction = NavigationDirection.BACKWARDPAGE;
		}
		else
		{
			direction = NavigationDirection.SEEKTO;
		}

		return direction;
	}

	protected void performPageSelected(int articleIndex, int pageIndex,
			boolean isChangedByGesture,
			ReaderViewAbs.NavigationDirection direction)
	{
		if (ReaderEngineConstants.DEBUG_MODE)
		{
			Log.d(LOG_TAG, "performPageSelected(" + articleIndex + ", "
					+ pageIndex + ")");
		}

		if (_onPageChangeListeners.size() > 0)
		{
			for (OnPageChangeListener l : _onPageChangeListeners)
			{
				l.onPageSelected(this, articleIndex, pageIndex,
						isChangedByGesture, direction);
			}
		}

		// log
		try
		{
			// The custom data is written under the same two keys each time, so only the latest
			// position is kept. An IllegalStateException from ACRA is swallowed so that
			// crash-report logging cannot break page selection.
			if (ACRA.getErrorReporter() != null)
			{
				ACRA.getErrorReporter().putCustomData("articleIndex",
						String.valueOf(articleIndex));
				ACRA.getErrorReporter().putCustomData("pageIndex",
						String.valueOf(pageIndex));
			}
		}
		catch (IllegalStateException e)
		{
		}
	}

	@Override
	public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell)
	{
		// The current values must be copied into the last fields before the new ones are read.
		// Otherwise computeNavigationDirection would compare the new position with itself and
		// always return NONE.
		_lastArticleIndex = _currentArticleIndex;
		_lastPageIndex = _currentPageIndex;

		int articleIndex = getCurrentArticleIndex();
		int pageIndex = getCurrentPageIndex();

		_currentArticleIndex = articleIndex;
		_currentPageIndex = pageIndex;

		_lastDirection = computeNavigationDirection();

		// isChangedByGesture is true whenever the pager passed a non-null event well.
		performPageSelected(_currentArticleIndex, _currentPageIndex,
				eventWell != null, _lastDirection);
	}

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * @return the _document
	 */
	public AVEDocument getAveDocument()
	{
		return _document;
	}

	/**
	 * @param document
	 *            the _document to set
	 */
	public void setAveDocument(AVEDocument document)
	{
		this._document = document;
	}
}
