/*
 * Image widget that fades from a default image to a remotely loaded one. A ViewSwitcher holds a
 * plain ImageView as child 0 and an AsyncImageView as child 1. The async view reports its load
 * events back here, and this class shows child 1 once an image arrives, then forwards each event
 * to one optional listener. Defaults set here go to both children, so the placeholder looks the
 * same before and after the switch.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.greendroid.ImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView.OnImageViewLoadListener;

public class AsyncAnimImageView extends ViewSwitcher implements OnImageViewLoadListener
{
	protected Animation _inAnimation;
	protected Animation _outAnimation;
	protected ImageView _defaultImageView;
	protected AsyncImageView _asyncImageView;
    protected ImageProcessor _imageProcessor;
	protected OnImageViewLoadListener _listener;

	public AsyncAnimImageView(Context context)
	{
		super(context);

		init();
	}

	public AsyncAnimImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}
	
	/**
	 * Animations are loaded first, because setAnimations applies them and buildUI then adds the
	 * children.
	 */
	private void init()
	{
		_inAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		_outAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		
		setAnimations();
		
		buildUI();
	}
	
	/**
	 * The order of the two addView calls fixes the child indices the show methods rely on: 0 is
	 * the default image and 1 the async image.
	 */
	protected void buildUI()
	{
		_defaultImageView = new ImageView(getContext());
		_defaultImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_defaultImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		_asyncImageView = new AsyncImageView(getContext());
		_asyncImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_asyncImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Registering this class as the async view's listener routes its load events through the
		// overrides below.
		_asyncImageView.setOnImageViewLoadListener(this);

		addView(_defaultImageView);
		addView(_asyncImageView);
	}
	
	public AsyncImageView getAsyncImageView()
	{
		return _asyncImageView;
	}
	
	public ImageView getDefaultImageView()
	{
		return _defaultImageView;
	}
	
	public void setDefaultImageResource(int resId)
	{
		_defaultImageView.setImageResource(resId);
		_asyncImageView.setDefaultImageResource(resId);		
	}
	
	public void setDefaultImageDrawable(Drawable defaultImageDrawable)
	{
		_defaultImageView.setImageDrawable(defaultImageDrawable);
		_asyncImageView.setDefaultImageDrawable(defaultImageDrawable);		
	}

    /**
     * The resource is decoded and processed once, and the same bitmap becomes the default of both
     * children; the processor is also handed to the async view. If decoding returns null, the
     * processor is not called and both children get null, but a decoded bitmap needs a non-null
     * imageProcessor.
     */
    public void setDefaultImageResource(int resId, ImageProcessor imageProcessor)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);

		if (bitmap != null)
        {
			bitmap = imageProcessor.processImage(bitmap);
		}
		_defaultImageView.setImageBitmap(bitmap);
		_asyncImageView.setDefaultImageBitmap(bitmap);
        _asyncImageView.setImageProcessor(imageProcessor);
    }
	
	public void setUrl(String url)
	{
		_asyncImageView.setUrl(url);
	}

	public void setUrl(String url, String id)
	{
		_asyncImageView.setUrl(url, id);
	}

	public void setUrl(String url, String id, boolean force)
	{
		_asyncImageView.setUrl(url, id, force);
	}
	
	/**
	 * Only one listener is kept: a later call replaces it, and null stops forwarding.
	 */
	public void setOnImageViewLoadListener(OnImageViewLoadListener listener)
	{
		_listener = listener;
	}
	
	public void setAnimations()
	{
		setInAnimation(_inAnimation);
		setOutAnimation(_outAnimation);
	}
	
	public void removeAnimations()
	{
		setInAnimation(null);
		setOutAnimation(null);
	}
	
	public void stopAnimations()
	{
		_defaultImageView.clearAnimation();
		_asyncImageView.clearAnimation();
	}

	public void showDefaultImageWithoutAnimation()
	{
		// Running fades are cleared and animations removed so the switch is immediate, then they
		// are restored so later switches fade again.
		stopAnimations();
		removeAnimations();
		setDisplayedChild(0);
		setAnimations();
	}
	
	public void showDefaultImageView()
	{
		setDisplayedChild(0);
	}
	
	public void showAsyncImageViewWithoutAnimation()
	{
		stopAnimations();
		removeAnimations();
		setDisplayedChild(1);			
		setAnimations();
	}
	
	public void showAsyncImageView()
	{
		setDisplayedChild(1);			
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadingStarted(AsyncImageView imageView)
	{
		if (_listener != null)
			_listener.onLoadingStarted(imageView);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadingEnded(final AsyncImageView imageView, final Bitmap image)
	{
		// A null image leaves the displayed child unchanged.
		if (image != null)
			showAsyncImageView();
		
		if (_listener != null)
			_listener.onLoadingEnded(imageView, image);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadingFailed(final AsyncImageView imageView, final Throwable error)
	{
		if (_listener != null)
			_listener.onLoadingFailed(imageView, error);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onImageAlreadyLoaded(final AsyncImageView imageView)
	{
		// An image that was already loaded is shown at once, with no fade.
		showAsyncImageViewWithoutAnimation();
		
		if (_listener != null)
			_listener.onImageAlreadyLoaded(imageView);
	}
}
