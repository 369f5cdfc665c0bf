/*
 * Builds a card showing a word and its definition, with an optional image and a close icon in the
 * top-right corner. The constructor lays out all the views once. onPreload fills in the text from
 * the description, applies fixed text styling and decides whether the image is shown and where.
 * onLoad starts decoding the bitmaps, and the BitmapWrapper callbacks put each result into its
 * ImageView. onUnload and onDestroy release whichever wrappers were created; onPreload must run
 * before onLoad, because onLoad uses the close wrapper without a null check.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEDefinition extends LayoutElement<LEDefinitionDescription> implements BitmapWrapper.BitmapWrapperListener
{
	
	/**
	 * Shared by every instance. It is computed once from SEPARATOR_DIP on first construction and
	 * then reused as the base spacing unit for padding and corner radius; zero means it has not
	 * been computed yet.
	 */
	private static int _separator_px = 0;
    private ImageView _closeImageView;
	private LinearLayout _horizontalLayout;
	private LinearLayout _vertialLayout;
	private TextView _wordTextView;
	private TextView _definitionTextView;
	private ImageView _imageView;
	private BitmapWrapper _imageBitmapWrapper;
	private BitmapWrapper _closeBitmapWrapper;
	
	private static final int SEPARATOR_DIP = 15;
	
	public LEDefinition(Context context) {
	    super(context);
	    buildUI();
	}
	
	private void buildUI() {
		if (_separator_px == 0) {
			_separator_px = Pixels.convertDipsToPixels(SEPARATOR_DIP);
		}
		
		// One LayoutParams object is shared by the word, definition and image views, so editing it
		// for one of them changes all three.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = android.view.Gravity.CENTER;
		
	    _wordTextView = new TextView(getContext());
	    _wordTextView.setLayoutParams(layoutParams);
	    _wordTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	    _wordTextView.setEllipsize(null);
	    
	    _definitionTextView = new TextView(getContext());
	    _definitionTextView.setLayoutParams(layoutParams);
	    // Puts two separator units (2 × 15 dip) of space between the word and the definition.
	    _definitionTextView.setPadding(0, _separator_px * 2, 0, 0);
	    _definitionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	    _definitionTextView.setTextColor(Color.BLACK);
	    
	    _imageView = new ImageView(getContext());
	    _imageView.setLayoutParams(layoutParams);
	    
	    _vertialLayout = new LinearLayout(getContext());
	    // Weight 1.0 lets the text column take whatever width is left when an image is inserted to
	    // its left.
	    LinearLayout.LayoutParams layoutParamsVertical = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	    _vertialLayout.setLayoutParams(layoutParamsVertical);
	    _vertialLayout.setOrientation(LinearLayout.VERTICAL);
	    _vertialLayout.addView(_wordTextView);
	    _vertialLayout.addView(_definitionTextView);
	    
	    _horizontalLayout = new LinearLayout(getContext());
	    _horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
	    _horizontalLayout.setPadding(_separator_px * 2, _separator_px * 2, _separator_px * 2, _separator_px * 2);
	    // The card is three quarters of the display width, for example 810 px on a 1080 px wide
	    // display; its height follows the content.
	    FrameLayout.LayoutParams lpHorizontalLayout = new FrameLayout.LayoutParams(
	    		DeviceUtils.getDisplaySize(getContext()).x * 3 / 4, 
	    		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    // These margins are raw pixels and are not converted from dips, unlike the other spacing
	    // in this class.
	    lpHorizontalLayout.setMargins(30, 30, 30, 30);
	    _horizontalLayout.setLayoutParams(lpHorizontalLayout);
	    _horizontalLayout.setGravity(Gravity.CENTER);
	    
	    // Eight radii give an x and y pair for each corner, all one separator unit. The null inner
	    // shapes make a filled rounded rectangle, painted white as the card background.
	    RoundRectShape rss = new RoundRectShape(
	                                             new float[] { _separator_px, _separator_px,
	                                             			_separator_px, _separator_px,
	                                             			_separator_px, _separator_px,
	                                             			_separator_px, _separator_px },
	                                                       null,
	                                                       null);
	    ShapeDrawable sds = new ShapeDrawable(rss);
	    sds.getPaint().setColor(Color.WHITE);
	    AQViewUtils.setBackgroundDrawable(_horizontalLayout, sds);

	    _closeImageView = new ImageView(getContext());
        FrameLayout.LayoutParams lpClose = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lpClose.gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
        _closeImageView.setLayoutParams(lpClose);

        _horizontalLayout.addView(_vertialLayout);
	    // The card is added before the close icon so the icon draws on top of it.
	    addView(_horizontalLayout);
	    addView(_closeImageView);
	}

	@Override
	public LayoutElementEventWellListener<LEDefinition> getEventWellListener() {
		return null;
	}

	@Override
	public void onPreload() 
	{
		_wordTextView.setText(_layoutElementDescription.getWord());
		_definitionTextView.setText(_layoutElementDescription.getDefinition());
		
		// The close icon is always requested, whatever the image settings are.
		applyTheme(_layoutElementDescription.getType());
        _closeBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_definition, this);
        _closeBitmapWrapper.preload();
		
		// The image is only requested when it is enabled and a path is set. Otherwise
		// _imageBitmapWrapper stays null, which onLoad, onUnload and onDestroy check for.
		if (_layoutElementDescription.isImageEnabled() && !TextUtils.isEmpty(_layoutElementDescription.getImagePath()))
		{
			_imageBitmapWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getImagePath(), this);
			_imageBitmapWrapper.setMaxSize(100);
			_imageBitmapWrapper.preload();
			
			// LEFT puts the image before the text column in the row. TOP puts it above the word
			// and adds one separator of space between them. For any other position the bitmap is
			// still loaded, but the ImageView is never added to the layout.
			if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.LEFT)
			{
				_horizontalLayout.addView(_imageView, 0);
			}
			else if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.TOP)
			{
				_vertialLayout.addView(_imageView, 0);
				_wordTextView.setPadding(0, _separator_px, 0, 0);
			}
		}
	}

	@Override
	public void onLoad() 
	{
	    // Depends on onPreload having created the close wrapper.
	    _closeBitmapWrapper.load();
		if (_imageBitmapWrapper != null)
		{
			_imageBitmapWrapper.load();
		}
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onUnload() 
	{
		// The null checks cover the case where no image was requested and the case where unload
		// comes before preload.
		if (_imageBitmapWrapper != null)
		{
			_imageBitmapWrapper.unload();
		}
		if (_closeBitmapWrapper != null)
		{
            _closeBitmapWrapper.unload();
		}
	}

	@Override
	public void onDestroy() 
	{
		if (_imageBitmapWrapper != null)
		{
			_imageBitmapWrapper.destroy();
		}
		if (_closeBitmapWrapper != null)
		{
            _closeBitmapWrapper.destroy();
		}
	}

	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
	{
		// Both wrappers report to this one listener, so results are routed by wrapper identity.
		if (wrapper == _imageBitmapWrapper)
		{
			_imageView.setImageBitmap(result);
		}
		else if(wrapper == _closeBitmapWrapper)
		{
			_closeImageView.setImageBitmap(result);
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
	{
		if (wrapper == _imageBitmapWrapper)
		{
			// A failed decode clears the view to transparent.
			_imageView.setImageResource(android.R.color.transparent);
		}
		else if(wrapper == _closeBitmapWrapper)
		{
			_closeImageView.setImageResource(android.R.color.transparent);
		}
	}
	  
    /**
     * Makes the word bold, coloured and 30 sp, and the definition 20 sp. The switch on type has
     * only a default branch, so every type gets this same styling.
     */
    private void applyTheme(BayardType type)
    {
    	_wordTextView.setTypeface(Typeface.DEFAULT_BOLD);
    	_wordTextView.setTextColor(0xFFC01B13);
    	_definitionTextView.setTextSize(20);
    	_wordTextView.setTextSize(30);
    	
        switch (type)
        {
            default:
                break;
        }     
    }
}
