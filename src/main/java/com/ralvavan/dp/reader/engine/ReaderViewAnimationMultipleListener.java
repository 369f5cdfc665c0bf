/*
 * Animation listener that reacts only when a multi-value animation ends: it detaches itself from
 * the sending LayoutContainerAnimManager, reactivates the layout event well, and starts the
 * article pager's loading. The started, stopped and changed callbacks do nothing.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.utils.AnimationMultiple;

public class ReaderViewAnimationMultipleListener implements
		AnimationMultiple.AnimationMultipleListener
{
	protected ReaderView _readerView;
	protected Context _context;

	public ReaderViewAnimationMultipleListener(Context context,
			ReaderView readerView)
	{
		_context = context;
		_readerView = readerView;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] value)
	{
	}

	/**
	 * The sender must be a LayoutContainerAnimManager, or the cast throws a ClassCastException.
	 * Clearing its listener stops this object from receiving later animations.
	 */
	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);

		EventWellLayout.getInstance(_context).activate();
		
		// The enableLoadCalled flag is set before load and start run, so these happen only once
		// even when several animations end.
		if(!_readerView.getPagerArticles().isEnableLoadCalled())
		{
			_readerView.getPagerArticles().enableLoadCalled(true);
			_readerView.getPagerArticles().load();
			_readerView.getPagerArticles().start();
		}
	}

}
