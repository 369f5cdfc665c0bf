/*
 * Displays an article as a full-screen overlay. An image viewer and a WebView holding the
 * article's HTML sit side by side, with an ImageView on top for an enlarged picture. showHide
 * toggles it with 400 ms fades. The end of the first fade-in posts initSceneInBackground for the
 * article's next scene and sets _readyToClose, which attemptToClose requires. The end of the
 * fade-out hides the view, runs onClose and then posts its removal from the parent. While an
 * enlarged picture is shown, an orientation listener swaps between a screen-fitted bitmap and a
 * rotated copy. The context is cast to MainPlayerGL throughout, so it must be that activity.
 */
package com.ralvavan.playeranime.textmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveDevice;

public class AFAveArticleViewer extends FrameLayout
{
	/**
	 * Values held in _imageOrientation and passed to updatePict; they say which bitmap variant the
	 * enlarged-picture view currently shows.
	 */
	private static int 		ORIENTATION_VERTICAL    = 0;
	private static int 		ORIENTATION_HORIZONTAL  = 1;
	
    private int             _imageOrientation       = ORIENTATION_HORIZONTAL;
    
	/**
	 * Run from onClose at the end of the fade-out. The constructor's onclose argument goes to
	 * _onTryToClose, not here.
	 */
	private Runnable        _onClose;
    private AFAveArticle    _articleData            = null;
    private ImageView		_imageView				= null;
    private AFAveImageViewer _imageViewer  			= null;
    private WebView         _webView				= null;
	/**
	 * Screen-fitted copy made by showPicture and its lazily built rotated variant. This view owns
	 * both: hidePicture recycles and clears them.
	 */
	private Bitmap 			_toShowHorizontal		= null;
	private Bitmap 			_toShowVertical			= null;
    /**
     * Set once the first fade-in ends and cleared in onClose. attemptToClose does nothing while it
     * is false.
     */
    private boolean         _readyToClose           = false;
    private String          _contentHTML            = "";
    private Runnable        _onTryToClose;
    private OrientationEventListener _orientationListener;

    /**
     * Touch position at the last ACTION_DOWN on the web view, used to judge whether a gesture is
     * mostly vertical.
     */
    private int                         lastEventY;
    private int                         lastEventX;

	private AlphaAnimation _AnimAppear;
	private AlphaAnimation _AnimDisappear;
	
	
	public AFAveArticleViewer(Context context, Runnable onclose, boolean withDrm, String login)
	{
		super(context);
		Log.d("PlayerAnime", "Image ArticleViewer instanciation.");
		//first hide the globalcontainer because there is nothing in
		setVisibility(View.GONE);
		
		setLayoutParams(new LinearLayout.LayoutParams(AFAveDevice.screenWidth, AFAveDevice.screenHeight));
		
		LinearLayout main = new LinearLayout(context);
		main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		main.setOrientation(LinearLayout.HORIZONTAL);
		
		_onTryToClose = onclose;
		_imageViewer = new AFAveImageViewer(context, withDrm, login);

        lastEventY = 0;
        lastEventX = 0;

		_webView = new WebView(context);
		// Weight 1 gives the web view whatever width the image viewer leaves. setArticle passes
		// the image viewer LayoutParams of a third of the screen width, so on a 960-pixel-wide
		// screen that is 320 for the viewer and up to 640 for the text.
		_webView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, 1));
		_webView.getSettings().setJavaScriptEnabled(true);
        _webView.setBackgroundColor(Color.WHITE);
        _webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if  (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    lastEventY = (int)event.getY();
                    lastEventX = (int)event.getX();
                }
                // Moves are always forwarded to the activity. Other actions are forwarded unless
                // the vertical distance from the down point is larger. A down has zero distance
                // and is forwarded; an up with dy 100 and dx 20 stays with the web view, while dx
                // 100 and dy 20 goes to the activity. Returning false lets the web view handle
                // every event as well.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    ((MainPlayerGL)v.getContext()).onTouchEvent(event);
                else {
                    if (!(Math.abs(event.getY() - lastEventY) > Math.abs(event.getX() - lastEventX)))
                        ((MainPlayerGL)v.getContext()).onTouchEvent(event);
                }
                return (false);
            }
        });
		
        //the image viewer and the article view sit side by side in a horizontal layout
		main.addView(_imageViewer);		
		main.addView(_webView);
        
		_imageView = new ImageView(context);
		_imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_imageView.setVisibility(View.GONE);
		_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                // The parent cast holds because the image view is added directly to this frame.
                if (arg0.isShown())
                    ((AFAveArticleViewer)arg0.getParent()).hidePicture();
			}
		});
		
		// The image view is added before the layout, so it starts underneath. showPicture brings
		// it to the front.
		addView(_imageView);

		addView(main);
		
		_AnimAppear = new AlphaAnimation(0, 1);
		_AnimAppear.setStartOffset(0);
		_AnimAppear.setDuration(400);
		_AnimAppear.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {	}
			
			public void onAnimationRepeat(Animation animation) {	}
			
			public void onAnimationEnd(Animation animation) 
			{
				// The guard limits the scene jump to the first fade-in after each close, since
				// onClose resets the flag.
				if (_readyToClose == false)
				{
					MainPlayerGL._myHandler.post(new Runnable() {
						public void run() 
						{
							initSceneInBackground(_articleData.getIdNextScene());
						}
					});
					_readyToClose = true;
				}
			}
		});

		_AnimDisappear = new AlphaAnimation(1, 0);
		_AnimDisappear.setStartOffset(0);
		_AnimDisappear.setDuration(400);
		// Fill-after keeps the view transparent until the end listener sets it GONE.
		_AnimDisappear.setFillAfter(true);
		_AnimDisappear.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) { }
			
			public void onAnimationRepeat(Animation animation) {	}
			
			public void onAnimationEnd(Animation animation) 
			{
				setVisibility(View.GONE);
				onClose();
				// Removal is posted so it happens after this animation callback has returned, not
				// during it.
				MainPlayerGL._myHandler.post(new Runnable() {
					public void run() 
					{
						((ViewGroup)getParent()).removeView(AFAveArticleViewer.this);
					}
				});

			}
		});
		
		setAnimation(_AnimAppear);

        _orientationListener = new OrientationEventListener(getContext()) {
            public void onOrientationChanged(int orientation) {

                // Angles from 91 to 304 degrees select the landscape bitmap; above 305 or below 90
                // select the rotated one. 90 and 305 themselves change nothing.
                // ORIENTATION_UNKNOWN (-1) is below 90 and so selects the rotated variant.
                // updatePict ignores both calls unless an enlarged picture is showing.
                if (_imageOrientation == ORIENTATION_VERTICAL  && (orientation < 305 && orientation > 90)) {
                    updatePict(ORIENTATION_HORIZONTAL);
                }

                if (_imageOrientation == ORIENTATION_HORIZONTAL && (orientation > 305 || (orientation < 90))) {
                    updatePict(ORIENTATION_VERTICAL);
                }
            }
        };
        // Enabled here and again in onAttachedToWindow, disabled in onDetachedFromWindow.
        _orientationListener.enable();
	}
	
	public void initSceneInBackground(String id)
	{			
		int[] page_scene = ((MainPlayerGL) getContext())._cinematic.pageScenePosition(id);

		// Index 0 goes to the scene number and index 1 to the page number. A result of {0, 0} is
		// treated as no position, so the controller is not moved; the render request and the pause
		// happen in every case.
		if (page_scene[0] != 0 || page_scene[1] != 0)
		{
			((MainPlayerGL) getContext()).playerController.currentSceneNumber = page_scene[0];
			((MainPlayerGL) getContext()).playerController.currentPageNumber = page_scene[1];

			((MainPlayerGL) getContext()).playerController.goToBarEvent = true;
		}
		
		((MainPlayerGL) getContext())._GLSurfaceView.requestRender();
		((MainPlayerGL) getContext()).playerController.pause = true;

	}


   public int[] getScenePage()
   {
	   int[] result = null;
	   
	   // Returns null when no article has been set.
	   if (_articleData != null)
	   {
		   result = ((MainPlayerGL) getContext())._cinematic.pageScenePosition(_articleData.getIdFirstScene());
	   }
	  
	   return result;
   }
	
	
	/**
	 * 
	 * @param color ignored: the background is always white and the web view transparent
	 */
	@Override
	public void setBackgroundColor(int color)
	{
		super.setBackgroundColor(Color.WHITE);
		_webView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setArticle(AFAveArticle data)
	{
		// A null article is only logged; the view keeps its previous content.
		if (data == null)
		{
			Log.e("", "trying to display an article = null");
			return;
		}
		
		// The image viewer is reset only when an earlier article is being replaced.
		if (_articleData != null)
			_imageViewer.reset();
		
		setBackgroundColor(Color.WHITE);
		setArticleData(data);
		
		_imageViewer.setPictures(_articleData.getImages());
        _imageViewer.setOrientation(AFAveImageViewer.VERTICAL);
		_imageViewer.setGlobalLayoutParams(new LinearLayout.LayoutParams(AFAveDevice.screenWidth / 3, AFAveDevice.screenHeight));

		_imageViewer.setBackgroundColor(Color.WHITE);

		if (_articleData.getTextContent().isEmpty())
		{
			Log.e("setArticle", "pkoi y a rien la ?");
			_contentHTML = "<P ALIGN=\"LEFT\"><FONT FACE=\"Arial\" SIZE=\"4\" COLOR=\"#000000\" LETTERSPACING=\"0\" KERNING=\"0\">No text to be display.</FONT></P>";
				
		}
		else
		{
			_contentHTML = "";
			// The text parts are joined in order with no separator, so each part must carry its
			// own HTML markup. An empty list gets the fixed message above instead.
			for (int j = 0; j < _articleData.getTextContent().size(); j++)
			{
				_contentHTML = _contentHTML.concat(_articleData.getTextContent().get(j).getText());
			}
		}
		
		// The same string serves as base URL and history URL, so relative references in the HTML
		// resolve against it.
		_webView.loadDataWithBaseURL("fake://this/is/not/real", _contentHTML, "text/html", "utf-8", "fake://this/is/not/real");

        lastEventY = 0;
        lastEventX = 0;
	}

    public void updatePict(int orientation)
    {
        // Does nothing unless the enlarged picture is visible and its bitmap still exists, which
        // is not the case after hidePicture.
        if (_imageView.getVisibility() == View.VISIBLE && _toShowHorizontal != null)
        {
            if (orientation == ORIENTATION_VERTICAL)
            {
                if (_toShowVertical == null)
                {
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // ROTATE THE BITMAP
                    matrix.postRotate (-90);

                    // "RECREATE" THE NEW BITMAP
                    int newWidth;
                    int newHeight;

                    //this fit on height
                    if ((float)_toShowHorizontal.getWidth() / _toShowHorizontal.getHeight() >= (float)AFAveDevice.screenHeight/AFAveDevice.screenWidth)
                    {
                        newWidth = AFAveDevice.screenHeight;
                        newHeight = (int)(AFAveDevice.screenHeight * (1.0f * _toShowHorizontal.getHeight() / _toShowHorizontal.getWidth()));
                        _imageView.setPadding(0, 0, 0, 0);
                    }
                    else //this fit on width
                    {
                        newHeight = AFAveDevice.screenWidth;
                        newWidth = (int)(AFAveDevice.screenWidth * (1.0f * _toShowHorizontal.getWidth()) / _toShowHorizontal.getHeight());
                        _imageView.setPadding(0, 0, 0, 0);
                    }

                    // CALCULATE THE SCALE
                    float scaleWidth = ((float) newWidth) / _toShowHorizontal.getWidth();
                    float scaleHeight = ((float) newHeight) / _toShowHorizontal.getHeight();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight);

                    // Built once and cached until hidePicture recycles it; later turns to vertical
                    // reuse it.
                    _toShowVertical = Bitmap.createBitmap(_toShowHorizontal, 0, 0, _toShowHorizontal.getWidth(), _toShowHorizontal.getHeight(), matrix, true);
                }
                _imageView.setImageBitmap(_toShowVertical);
                _imageOrientation = ORIENTATION_VERTICAL;
            }
            else
            {
                _imageOrientation = ORIENTATION_HORIZONTAL;
                _imageView.setImageBitmap(_toShowHorizontal);
            }
        }
    }
	
	public void showPicture(Bitmap toShow)
	{
		_toShowHorizontal = toShow;
		int newWidth;
		int newHeight;
		
		// Scales to fit the screen while keeping the aspect ratio and centres the result with
		// equal padding. With a 800x480 screen and a 1000x500 bitmap, the ratio 2 is at least
		// 1.67, so it becomes 800x400 with 40 pixels of padding above and below.
		if ((float)toShow.getWidth() / toShow.getHeight() >= (float)AFAveDevice.screenWidth/AFAveDevice.screenHeight)
		{
			newWidth = AFAveDevice.screenWidth;
			newHeight = (int)(AFAveDevice.screenWidth * (1.0f * toShow.getHeight() / toShow.getWidth()));
			_toShowHorizontal = Bitmap.createScaledBitmap(toShow, newWidth, newHeight, true);
			_imageView.setPadding(0, (AFAveDevice.screenHeight - newHeight) / 2, 0, (AFAveDevice.screenHeight - newHeight) /2);
		}
		else
		{
			newHeight = AFAveDevice.screenHeight;
			newWidth = (int)(AFAveDevice.screenHeight * (1.0f * toShow.getWidth()) / toShow.getHeight());
			_toShowHorizontal = Bitmap.createScaledBitmap(toShow, newWidth, newHeight, true);
			_imageView.setPadding((AFAveDevice.screenWidth - newWidth) / 2, 0, (AFAveDevice.screenWidth - newWidth) / 2, 0);
		}
		
		_imageView.setImageBitmap(_toShowHorizontal);
		_imageView.setVisibility(View.VISIBLE);
		// Translucent grey behind the picture fills the padding area around it.
		_imageView.setBackgroundColor(0xCC555555);
		bringChildToFront(_imageView);
	}
	
	public void hidePicture()
	{
		_imageView.setVisibility(View.GONE);
		bringChildToFront(_webView);
		bringChildToFront(_imageViewer);
		// Assumes a picture is shown, since _toShowHorizontal is dereferenced. The click handler
		// and back() check visibility before calling.
		_toShowHorizontal.recycle();
		_toShowHorizontal = null;
		if(_toShowVertical != null)
		{
			_toShowVertical.recycle();
			_toShowVertical = null;
		}
	}
	
	public void showHide()
	{
		// GONE means closed: it becomes visible and fades in. Any other state fades out, and the
		// fade-out's end listener hides the view and removes it.
		if (getVisibility() == View.GONE)
		{
			setVisibility(View.VISIBLE);
			startAnimation(_AnimAppear);
		}
		else
		{
			startAnimation(_AnimDisappear);
		}
	}

	public void setArticleData(AFAveArticle _articleData) 
	{
		this._articleData = _articleData;
	}

	/**
	 * call it when you push on x
	 */
	public void attemptToClose()
	{
		// Before the first fade-in has finished this does nothing. Afterwards the try-to-close
		// callback takes over closing when set; otherwise the view fades itself out.
		if (_readyToClose)
		{
			if (_onTryToClose != null)
				_onTryToClose.run();
			else
				showHide();
		}
	}
	
	public void gotoScenePage(int scene, int page)
	{
		// The scene and page arguments are not used; this only starts the fade-out, whose end runs
		// onClose and removes the view.
		startAnimation(_AnimDisappear);
	}

	protected void onClose()
	{	
		if (_onClose != null)
			_onClose.run();
		_imageViewer.reset();
		// Clearing the flag lets the next fade-in post the scene jump again and blocks
		// attemptToClose until then.
		_readyToClose = false;
		((MainPlayerGL) getContext())._GLSurfaceView.requestRender();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		_orientationListener.enable();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_orientationListener.disable();
		super.onDetachedFromWindow();
	}

	public AFAveArticle getArticleData() 
	{
		return _articleData;
	}

	public Runnable getOnClose() 
	{
		return _onClose;
	}
	
	public void setOnClose(Runnable onClose) 
	{
		this._onClose = onClose;
	}

	public Runnable getOnTryToClose() 
	{
		return _onTryToClose;
	}

	public void setOnTryToClose(Runnable onTryToClose) 
	{
		this._onTryToClose = onTryToClose;
	}
	
	public boolean isShown(AFAveArticle art)
	{
		// Matches by reference, so an equal but different article object returns false.
		return isShown() && art != null && (_articleData == art);
	}

    public boolean back() {
        // Returns true when the back press was used to close the enlarged picture, false when
        // there was none to close.
        if (_imageView.isShown())
        {
            hidePicture();
            return true;
        }
        return false;
    }
}
