/*
 * Animates the viewer's _translate from one value to another on a background thread, posting each
 * step to the viewer's handler so display runs there, then posts an optional end callback. Speed
 * is the fraction of the run covered per 25 ms tick.
 */
package com.ralvavan.playeranime.imageviewer;

public class AFAveImageViewerAnimation {
	
	public static final float DEFAULT_SPEED = 0.1f;
	private AFAveImageViewer _mContext;
	private int _from;
	private int _to;
	private int _currentValue = 0;
	private float _speed;
	private boolean _isRunning;
	
	private Runnable onAnimationEnd = null;
	
	public AFAveImageViewerAnimation(AFAveImageViewer context, int from, int to, float speed)
	{
		this.setContext(context);
		_from = from;
		_currentValue = _from;
		_to = to;
		_speed = speed;
		_isRunning = false;
	}
	
	public void startAnimation()
	{
		if (!_isRunning)
		{
			_isRunning=true;
			Thread anim = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					playAnimation();
				}
			});
			
			anim.start();
		}
	}

	
	
	public void stopAnimation()
	{
		_isRunning=false;
	}
	


	
	/**
	 * With DEFAULT_SPEED 0.1 the loop runs about 11 ticks, roughly 275 ms. stopAnimation only
	 * clears the flag, so the loop ends at its next check and the end callback is still posted.
	 */
	private synchronized void playAnimation()
	{
		float count=0.0f; // START
			
		while (( count < 1.001f) && _isRunning)
		{
			
			try { this.wait(25);}
			catch (InterruptedException e) { e.printStackTrace();  }
				
			_currentValue = (int) ( easeInOutQuad(count , _from , _to-_from, 1.0f) );
			count+=_speed;
			
			this.getContext()._myHandler.post( new Runnable() 
			{
				public void run()
				{
					// Reads _currentValue when it runs, not when posted, so it may show a later
					// step.
					AFAveImageViewerAnimation.this.getContext()._translate = AFAveImageViewerAnimation.this._currentValue;
					AFAveImageViewerAnimation.this.getContext().display();
				}
				
			});
			
					
					
		}
		
		_isRunning=false;
		if (null!=onAnimationEnd)
			this.getContext()._myHandler.post(onAnimationEnd);
	}
	
	
	/**
	 * First half accelerates, second decelerates; from 0 by -400 over 1, time 0.25 gives -50 and
	 * 0.5 gives -200.
	 */
	public static float easeInOutQuad ( float time, float begin, float change, float duration ) 
	{
			time /= duration / 2;
			
			if (time < 1) 
				return change / 2 * time * time + begin;

			
			time--;
			return -change / 2 * (time * (time - 2) - 1) + begin;
	}

	
	public void setOnAnimationEnd( Runnable r)
	{
		this.onAnimationEnd = r;
	}
	
	public Runnable getOnAnimationEnd()
	{
		return onAnimationEnd;
	}
	

	public void setContext(AFAveImageViewer _mContext) {
		this._mContext = _mContext;
	}

	public AFAveImageViewer getContext() {
		return _mContext;
	}
	

}
