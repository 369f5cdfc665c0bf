/*
 * Plays an animated image from a raw resource as a looping view. The resource id comes from the
 * "movie" XML attribute or from the code constructor. onMeasure and onDraw both decode it on
 * demand into a softly held Movie, decoding again whenever the cached one has been cleared. Each
 * onDraw picks the frame from the time since the first draw and schedules another redraw about 100
 * ms later, so the animation keeps itself going.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;

public class MovieView extends View
{
	private int _resource;
	/**
	 * A soft reference lets the system reclaim the decoded movie under memory pressure; a null
	 * get() leads to decoding it again.
	 */
	private SoftReference<Movie> _movieRef;
	private long _startTime;

	public MovieView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	public MovieView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		int attributeCount = attrs.getAttributeCount();
		for (int i = 0; i < attributeCount; i++)
			if ("movie".equals(attrs.getAttributeName(i)))
			{
				// A reference attribute arrives as "@" followed by the decimal id, so the first
				// character is dropped before parsing; a non-numeric remainder throws
				// NumberFormatException.
				_resource = Integer.parseInt(attrs.getAttributeValue(i).substring(1));
				break;
			}
		// Zero means no "movie" attribute was found, so construction fails.
		if (_resource == 0)
			throw new RuntimeException("movie resource not found");
	}
	
	public MovieView(Context context, int resource)
	{
		super(context);
		_resource = resource;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Movie moviePointer = null;
		if (_movieRef == null || (moviePointer = _movieRef.get()) == null)
		{
			moviePointer = android.graphics.Movie.decodeStream(getContext().getResources().openRawResource(_resource));
			_movieRef = new SoftReference<Movie>(moviePointer);
		}

		long now = System.currentTimeMillis();

		if (_startTime == 0)
			_startTime = now;

		if (moviePointer != null)
		{
			// The frame time is the elapsed time wrapped by the duration: with a duration of 1000
			// ms and 2350 ms since the first draw, frame 350 is shown.
			int duration = moviePointer.duration();

			// Single-frame movies report a zero duration
			int relTime = duration > 0 ? (int) (now - _startTime) % duration : 0;
			moviePointer.setTime(relTime);

			// Centers the movie horizontally and keeps its top at 0.
			int width = (getMeasuredWidth() - moviePointer.width()) / 2;
			moviePointer.draw(canvas, width, 0);
		}

		// Schedule the next frame after a short delay
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// The sleep runs on a background thread and onPostExecute runs on the UI
					// thread, so invalidate() is called from the UI thread and triggers the next
					// onDraw.
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				invalidate();
			}

		}.execute();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Movie movieTmp = null;
		if (_movieRef == null || (movieTmp = _movieRef.get()) == null)
		{
			movieTmp = android.graphics.Movie.decodeStream(getContext().getResources().openRawResource(_resource));
			_movieRef = new SoftReference<Movie>(movieTmp);
		}
		int pWidth = 0;
		int pHeight = 0;
		// If decoding failed the view measures 0 by 0; otherwise an EXACTLY spec keeps its size,
		// AT_MOST caps the movie's own size, and UNSPECIFIED takes the movie's size.
		if (movieTmp != null)
		{			
			pWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			pHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			
			int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

			// Try for a width based on our minimum
			if (widthMode == View.MeasureSpec.UNSPECIFIED)
				pWidth = movieTmp.width();
			else
			{
				if (widthMode == View.MeasureSpec.AT_MOST)
					pWidth = Math.min(pWidth, movieTmp.width());
			}

			// Try for a height based on our minimum
			if (heightMode == View.MeasureSpec.UNSPECIFIED)
				pHeight = movieTmp.height();
			else
			{
				if (heightMode == View.MeasureSpec.AT_MOST)
					pHeight = Math.min(pHeight, movieTmp.height());
			}
		}
	
		setMeasuredDimension(pWidth, pHeight);
	}
}
