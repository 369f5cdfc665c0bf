/*
 * Builds a 40 dp tall, transparent bar of image buttons for the gallery screens: a quit button on
 * the left, and gallery, full-screen and detail buttons on the right. The constructor that takes a
 * gallery reads the button image names from the gallery description, starts loading each image
 * through a BitmapWrapper, and then wires the listeners. Loaded images come back through the
 * BitmapWrapperListener callbacks, which put each bitmap on its button. The display type (0
 * gallery, 1 full screen, 2 detail) dims its own button and leaves it without click handling,
 * while clicks on the other buttons are forwarded by tag to the GalleryNavigationBarListener.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;

public class GalleryNavigationBar extends FrameLayout implements BitmapWrapper.BitmapWrapperListener {

    private ImageView _quitButton;
    private ImageView _galleryButton;
    private ImageView _fullscreenButton;
    private ImageView _detailButton;
    /**
     * Each wrapper is kept so that the bitmap callbacks can tell, by reference, which button a
     * loaded image belongs to.
     */
    private BitmapWrapper _quitWrapper;
    private BitmapWrapper _galleryWrapper;
	private BitmapWrapper _fullscreenWrapper;
    private BitmapWrapper _detailWrapper;
	private GalleryNavigationBarListener _galleryNavigationBarListener;
    private AVEGalleryDescription _galleryDescription;
    /**
     * The display type: 0, 1 and 2 make the gallery, full-screen and detail button the current
     * one, as chosen in getButtonOfTypeDisplay.
     */
    private int _typeDisplay;

    /**
     * Only the gallery constructor builds the buttons; the two attribute constructors leave them
     * unbuilt and leave the type at 0.
     */
    public GalleryNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _typeDisplay = 0;
    }

    public GalleryNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _typeDisplay = 0;
    }

    public GalleryNavigationBar(Context context, AVEGallery gallery, int typeDisplay) {
        super(context);
        _typeDisplay = 0;
        _galleryDescription = gallery.getGalleryDescription();
        _typeDisplay = typeDisplay;
        // buildUI must run first, since buildListeners attaches handlers to the buttons it
        // creates.
        buildUI();
        buildListeners();
    }

	private BitmapWrapper initAndLoadWrapper(String pictureName) {
		BitmapWrapper wrapper = new BitmapWrapper(getContext(), pictureName, this);
		// The size limit is set before the load starts so that it applies to this load; the result
		// comes back later through onValidBitmap or onInvalidBitmap.
		wrapper.setMaxSize(128);
		wrapper.load();
		return wrapper;
	}

    public void buildUI(){
        LinearLayout quitButtonLayout = new LinearLayout(getContext());
        LinearLayout navigationButton = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams =new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(40));
        FrameLayout.LayoutParams layoutParamsPanel =new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams layoutParamsPanel2 =new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        quitButtonLayout.setLayoutParams(layoutParamsPanel);
        navigationButton.setLayoutParams(layoutParamsPanel2);
        setBackgroundColor(Color.TRANSPARENT);
        quitButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        navigationButton.setBackgroundColor(Color.TRANSPARENT);

        _quitButton = new ImageView(getContext());
        _galleryButton = new ImageView(getContext());
        _fullscreenButton = new ImageView(getContext());
        _detailButton = new ImageView(getContext());
        // A single layout-params object, 40 by 40 dp, is shared by all four buttons.
        LinearLayout.LayoutParams buttonParams =  new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(40), Pixels.convertDipsToPixels(40));
        _quitButton.setLayoutParams(buttonParams);
        _quitButton.setBackgroundColor(Color.TRANSPARENT);
        _galleryButton.setLayoutParams(buttonParams);
        _galleryButton.setBackgroundColor(Color.TRANSPARENT);
        _fullscreenButton.setLayoutParams(buttonParams);
        _fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        _detailButton.setLayoutParams(buttonParams);
        _detailButton.setBackgroundColor(Color.TRANSPARENT);
        // ButtonListener switches on these tags to pick the callback to call.
        _quitButton.setTag(buttonAction.QUIT);
        _galleryButton.setTag(buttonAction.OPEN_GALLERY);
        _fullscreenButton.setTag(buttonAction.OPEN_FULL_SCREEN);
        _detailButton.setTag(buttonAction.OPEN_DETAILS);
        _quitWrapper = initAndLoadWrapper(this._galleryDescription.getImageQuitButton());
        _detailWrapper = initAndLoadWrapper(this._galleryDescription.getImageDetailButton());
        _fullscreenWrapper = initAndLoadWrapper(this._galleryDescription.getFullScreenButtonImage());
        _galleryWrapper = initAndLoadWrapper(this._galleryDescription.getImageGalleryButton());
        // Padding is 5 dp on each button; only the detail button, last in the right-hand row, also
        // gets right padding.
        int padding = Pixels.convertDipsToPixels(5);
        _quitButton.setPadding(padding, padding, 0, padding);
        _detailButton.setPadding(padding, padding, padding, padding);
        _fullscreenButton.setPadding(padding, padding, 0, padding);
        _galleryButton.setPadding(padding, padding, 0, padding);

        setForegroundGravity(Gravity.LEFT);
        quitButtonLayout.setGravity(Gravity.LEFT);
        navigationButton.setGravity(Gravity.RIGHT);

        quitButtonLayout.addView(_quitButton);
        // The order in which the buttons are added gives the right-hand row: gallery, full screen,
        // detail.
        navigationButton.addView(_galleryButton);
        navigationButton.addView(_fullscreenButton);
        navigationButton.addView(_detailButton);

        // The button for the current display type is dimmed with a grey multiply filter; in
        // full-screen mode (type 1) the bar also gets a dark background with alpha 50 of 255.
        ImageView currentButton = getButtonOfTypeDisplay(_typeDisplay);
        currentButton.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        if(_typeDisplay == 1){
            setBackgroundColor(Color.argb(50,0,0,0));
        }

        // Both rows are stacked in this FrameLayout: the wrap-content quit row sits at the left,
        // and the full-width row pushes its buttons to the right.
        addView(quitButtonLayout);
        addView(navigationButton);
    }

    private void buildListeners() {
        _quitButton.setOnClickListener(new ButtonListener());
        // The current display's own button gets neither click nor touch handling, so pressing it
        // does nothing; the quit button is always clickable but gets no press tint.
        if(_typeDisplay != 2){
            _detailButton.setOnClickListener(new ButtonListener());
            _detailButton.setOnTouchListener(_buttonListener);
        }
        if(_typeDisplay != 1){
            _fullscreenButton.setOnClickListener(new ButtonListener());
            _fullscreenButton.setOnTouchListener(_buttonListener);
        }
        if(_typeDisplay != 0){
            _galleryButton.setOnClickListener(new ButtonListener());
            _galleryButton.setOnTouchListener(_buttonListener);
        }
    }

    /**
     * This must be set before any button is clicked, since ButtonListener calls the listener
     * directly.
     */
    public void setListener(GalleryNavigationBarListener galleryActivity) {
		_galleryNavigationBarListener = galleryActivity;
	}
    
    /**
     * Returns null for a display type other than 0, 1 or 2.
     */
    public ImageView getButtonOfTypeDisplay(int typeDisplay) {
        ImageView button = null;
        switch (_typeDisplay){
            case 0:
                button = _galleryButton;
                break;
            case 1:
                button = _fullscreenButton;
                break;
            case 2:
                button = _detailButton;
                break;
        }
        return button;
    }

    class ButtonListener implements OnClickListener {
        @Override
		public void onClick(View v) {
			buttonAction tag = (buttonAction) v.getTag();
			switch (tag) {
			case QUIT:
				_galleryNavigationBarListener.onQuitButtonPressed();
				break;
			case OPEN_DETAILS:
				_galleryNavigationBarListener.onDetailButtonPressed();
				break;
			case OPEN_FULL_SCREEN:
				_galleryNavigationBarListener.onFullscreenButtonPressed();
				break;
			case OPEN_GALLERY:
                _galleryNavigationBarListener.onGalleryButtonPressed();
				break;
			}
		}
    }

    @Override
	public void onValidBitmap(final BitmapWrapper wrapper, final Bitmap result) {
            // Wrappers are matched by identity, and a wrapper that is none of the four is ignored.
            if (wrapper == _quitWrapper) {
                _quitButton.setImageBitmap(result);
            }
            if (wrapper == _detailWrapper) {
                _detailButton.setImageBitmap(result);
            }
            if (wrapper == _fullscreenWrapper) {
                _fullscreenButton.setImageBitmap(result);
			}
            if (wrapper == _galleryWrapper) {
				_galleryButton.setImageBitmap(result);
            }
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
		// A failed load sets the button to a transparent image.
		if (wrapper == _quitWrapper) {
            _quitButton.setImageResource(android.R.color.transparent);
        }
		if (wrapper == _detailWrapper) {
            _detailButton.setImageResource(android.R.color.transparent);
        }
        if (wrapper == _fullscreenWrapper) {
            _fullscreenButton.setImageResource(android.R.color.transparent);
        }
        if (wrapper == _galleryWrapper) {
            _galleryButton.setImageResource(android.R.color.transparent);
        }
		// A BitmapUnloadedException is not reported; every other error has its stack trace
		// printed.
		if (!(error instanceof BitmapWrapper.BitmapUnloadedException)) {
			error.printStackTrace();
		}
	}

    /**
     * The action attached to each button as its tag.
     */
    enum buttonAction{
        QUIT,
        OPEN_GALLERY,
        OPEN_FULL_SCREEN,
        OPEN_DETAILS
    }

    /**
     * Tints the button light grey while pressed and clears the tint on release; returning false
     * lets the click listener still receive the click.
     */
    View.OnTouchListener _buttonListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                   break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setColorFilter(null);
                    break;
                default:
                    // Do nothing
            }
            return false;
        }
    };
}
