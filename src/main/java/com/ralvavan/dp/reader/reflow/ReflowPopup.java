/*
 * Shows a floating popup next to a highlighted zone on the current reader page. The popup holds a
 * two-line title, a reflow button and a progress spinner, framed by eight optional pointer arrows.
 * The caller first passes the page container and the zone's page-relative rects to setPopupXY,
 * which computes a target pixel position (_toX, _toY) and an arrow code. movePopup then either
 * fades the popup in at that spot or slides it there from the last position (_fromX, _fromY).
 * Tapping the button, or calling enableSpinner(true), swaps the button for the spinner and, one
 * second later, asks the reader's reflow controller to reflow and fades the popup out.
 */
package com.ralvavan.dp.reader.reflow;

import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

/**
 * The class is also a View.OnClickListener whose onClick forwards taps on the reflow button to the
 * OnReflowPopupListener.
 */
public class ReflowPopup implements View.OnClickListener {

    private static final String REFLOW_POPUP_TAG = "ReflowPopup";
    
    /**
     * Receives onGoToReflow from performGoToReflow; it may stay null, in which case taps routed
     * through onClick do nothing.
     */
    private OnReflowPopupListener _popupListener;
    
    /**
     * The last applied top-left position (from) and the target computed by setPopupXY (to), in
     * pixels, applied as left and top margins; from = (0,0) means no current position, so
     * movePopup fades in instead of sliding.
     */
    private double _fromX,_fromY,_toX,_toY;
    private AlphaAnimation _fadeInAnim;
    private AlphaAnimation _fadeOutAnim;
    /**
     * Slide animation built by movePopup; it is cleared and rebuilt on every call.
     */
    private TranslateAnimation translateAnimation;
    
    /**
     * Outer frame sized to the popup body plus one arrow thickness on each side; this is the view
     * added to the reader view and moved through its margins.
     */
    private FrameLayout _popupLayout;
    /**
     * Horizontal body holding the title, the button and the spinner, centered inside the frame.
     */
    private LinearLayout _popupGoToReflow;
    private ImageView _btnGoToReflow;
    private TextView _popupTitle;

    /**
     * Eight arrows around the body, four centered on the sides and four near the top and bottom
     * corners; popupArrowDirection shows at most one of them.
     */
    private ImageView _popupArrowTop;
    private ImageView _popupArrowTopLeft;
    private ImageView _popupArrowTopRight;
    private ImageView _popupArrowRight;
    private ImageView _popupArrowLeft;
    private ImageView _popupArrowBottom;
    private ImageView _popupArrowBottomLeft;
    private ImageView _popupArrowBottomRight;

    /**
     * Arrow code set by setPopupXY and read by popupArrowDirection: 1 above the zone, 2 right of
     * it, 3 below, 4 left, 5 and 6 above pinned left or right, 7 and 8 below pinned right or left,
     * 9 default with no arrow. It is not reset between calls.
     */
    private int _popupArrowFlag;
    /**
     * True from the end of a fade-in until the end of a fade-out, so it is still false while the
     * popup is fading in.
     */
    private boolean _isPopupAdded;
    private boolean _isSpinnerAdded;
    private ProgressBar _spinnerGoToReflow;
    /**
     * Worker that steps the progress value; a new one is started on each refeshUiAndGoToReflow.
     */
    private Thread _spinnerThread;
    /**
     * Written by the worker thread and read later by runnables posted to _handler, so each posted
     * update shows whatever value is current when it runs.
     */
    private int _spinnerProgress;
    
    private ReaderActivity _controller;
    private ReaderView _readerView;
    
    protected String _sceneId;
    
    /**
     * Delayed action posted one second after the spinner starts: it asks for the reflow, then
     * fades the popup out. It is always removed before being reposted, so only one is pending.
     */
    private Runnable _runGoToReflow = new Runnable() {
        
        @Override
        public void run() {
            goToReflow();
            removeReflowPopup();                
        }
    };
    
    /**
     * Used both for the delayed reflow and for posting progress updates from the worker thread.
     */
    private Handler _handler;
    
    protected boolean _isLongPressEnded;
    protected boolean _isScaleGesture;
    
    /**
     * Positions start at (0,0), so the first movePopup fades in. buildReflowPopup must run before
     * buildSpinner, because buildSpinner adds the spinner into the body layout created there.
     */
    public ReflowPopup(ReaderActivity controller, ReaderView readerView) {
        this._controller = controller;
        this._readerView = readerView;
        
        //position from (x,y)
        _fromX = 0f;
        _fromY = 0f;
        
        //position to (x,y)
        _toX = 0f;
        _toY = 0f;
        
        _handler = SafeHandler.getInstance().createHandler();
        
        buildReflowPopup();
        buildSpinner();
    }

    public void setOnReflowPopupListener(OnReflowPopupListener listener) {
        _popupListener = listener;
    }
    
    /**
     * Builds the view tree once: a 200dp title plus a 55dp button (a 255 by 55 dp body) centered
     * in a frame, with arrows pinned to the frame's edges and corners. The body's margins equal
     * the arrow sizes, so each arrow sits in the band between the body and the frame edge.
     */
    private void buildReflowPopup() {
        //Creation of _btnGoToReflow.
        _btnGoToReflow = new ImageView(_controller);
        _btnGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
        _btnGoToReflow.setScaleType(ScaleType.FIT_CENTER);
        _btnGoToReflow.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(55), Pixels
                .convertDipsToPixels(55)));
        // Taps go straight to refeshUiAndGoToReflow; any exception is printed rather than thrown
        // back into the click dispatch.
        _btnGoToReflow.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    refeshUiAndGoToReflow();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        

        //Creation of _popupTitle.
        _popupTitle = new TextView(_controller);
        // Long titles are cut with an ellipsis after two lines inside the 200 by 55 dp box.
        _popupTitle.setEllipsize(TruncateAt.END);
        _popupTitle.setMaxLines(2);
        _popupTitle.setGravity(Gravity.CENTER);
        _popupTitle.setPadding(Pixels.convertDipsToPixels(5), Pixels.convertDipsToPixels(5),
                Pixels.convertDipsToPixels(5), Pixels.convertDipsToPixels(5));
        _popupTitle.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(200), Pixels
                .convertDipsToPixels(55)));
        
        //Creation of arrows.
        _popupArrowTop = new ImageView(_controller);
        _popupArrowTop.setImageResource(R.drawable.popup_arrow_top);
        FrameLayout.LayoutParams popupArrowTopLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
                        | Gravity.TOP);
        _popupArrowTop.setLayoutParams(popupArrowTopLP); 
        _popupArrowTop.invalidate();
        // Measured right away so its size can be read before any layout pass; the arrow widths and
        // heights feed the body margins and the frame size below.
        _popupArrowTop.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        
        _popupArrowTopLeft  = new ImageView(_controller);
        _popupArrowTopLeft.setImageResource(R.drawable.popup_arrow_top);
        FrameLayout.LayoutParams popupArrowTopLeftLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        _popupArrowTopLeft.setLayoutParams(popupArrowTopLeftLP); 
        _popupArrowTopLeft.invalidate();
        _popupArrowTopLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Moves the corner arrow inward by half its own width so it does not sit flush with the
        // frame's left edge; a 20 px arrow gets a 10 px margin.
        popupArrowTopLeftLP.setMargins(_popupArrowTopLeft.getMeasuredWidth()/2, 0, 0, 0);
        
        _popupArrowTopRight  = new ImageView(_controller);
        _popupArrowTopRight.setImageResource(R.drawable.popup_arrow_top);
        FrameLayout.LayoutParams popupArrowTopRightLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        _popupArrowTopRight.setLayoutParams(popupArrowTopRightLP); 
        _popupArrowTopRight.invalidate();
        _popupArrowTopRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Same inward shift as the top-left arrow, taken from the right edge.
        popupArrowTopRightLP.setMargins(0, 0, _popupArrowTopRight.getMeasuredWidth()/2, 0);


        _popupArrowRight = new ImageView(_controller);
        _popupArrowRight.setImageResource(R.drawable.popup_arrow_right);
        FrameLayout.LayoutParams popupArrowRightLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                        | Gravity.RIGHT);
        _popupArrowRight.setLayoutParams(popupArrowRightLP);     
        _popupArrowRight.invalidate();
        _popupArrowRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        
        _popupArrowLeft  = new ImageView(_controller);
        _popupArrowLeft.setImageResource(R.drawable.popup_arrow_left);
        FrameLayout.LayoutParams popupArrowLeftLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
        _popupArrowLeft.setLayoutParams(popupArrowLeftLP); 
        _popupArrowLeft.invalidate();
        _popupArrowLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        
        _popupArrowBottom = new ImageView(_controller);
        _popupArrowBottom.setImageResource(R.drawable.popup_arrow_bottom);
        FrameLayout.LayoutParams popupArrowBottomtLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
                        | Gravity.BOTTOM);
        _popupArrowBottom.setLayoutParams(popupArrowBottomtLP); 
        _popupArrowBottom.invalidate();
        _popupArrowBottom.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
      
        
        _popupArrowBottomLeft  = new ImageView(_controller);
        _popupArrowBottomLeft.setImageResource(R.drawable.popup_arrow_bottom);
        FrameLayout.LayoutParams popupArrowBottomLeftLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        _popupArrowBottomLeft.setLayoutParams(popupArrowBottomLeftLP); 
        _popupArrowBottomLeft.invalidate();
        _popupArrowBottomLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Same half-width inset as the top-left arrow, on the bottom edge.
        popupArrowBottomLeftLP.setMargins(_popupArrowBottomLeft.getMeasuredWidth()/2, 0, 0, 0);
        
        
        _popupArrowBottomRight  = new ImageView(_controller);
        _popupArrowBottomRight.setImageResource(R.drawable.popup_arrow_bottom);
        FrameLayout.LayoutParams popupArrowBottomRightLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM| Gravity.RIGHT);
        _popupArrowBottomRight.setLayoutParams(popupArrowBottomRightLP); 
        _popupArrowBottomRight.invalidate();
        _popupArrowBottomRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Same half-width inset from the right, on the bottom edge.
        popupArrowBottomRightLP.setMargins(0, 0, _popupArrowBottomRight.getMeasuredWidth()/2, 0);

        
        //Creation of popup.
        _popupGoToReflow = new LinearLayout(_controller);
        _popupGoToReflow.setBackgroundResource(R.drawable.popup_edges);
        _popupGoToReflow.addView(_popupTitle);
        _popupGoToReflow.addView(_btnGoToReflow);
        final FrameLayout.LayoutParams popupGoToReflowLP = new FrameLayout.LayoutParams(
                Pixels.convertDipsToPixels(255),
                Pixels.convertDipsToPixels(55), Gravity.CENTER);
        // Margins of one arrow thickness per side leave the room the arrows occupy; the frame size
        // computed next adds those same thicknesses to the 255 by 55 dp body.
        popupGoToReflowLP.setMargins(_popupArrowLeft.getMeasuredWidth(), _popupArrowTop.getMeasuredHeight(), _popupArrowRight.getMeasuredWidth(), _popupArrowBottom.getMeasuredHeight());
        _popupGoToReflow.setLayoutParams(popupGoToReflowLP);


        //Layout containing the popup, the arrows and the "Reflow" button
        _popupLayout = new FrameLayout(_controller);
        // Example: if 255dp converts to 510 px and each side arrow is 20 px wide, w is 550 px;
        // setPopupXY recomputes the same w and h to place the frame.
        final int w = Pixels.convertDipsToPixels(255)+ _popupArrowLeft.getMeasuredWidth() + _popupArrowRight.getMeasuredWidth();
        final int h = Pixels.convertDipsToPixels(55) + _popupArrowTop.getMeasuredHeight() + _popupArrowBottom.getMeasuredHeight();
        FrameLayout.LayoutParams popupLP = new FrameLayout.LayoutParams(w, h,Gravity.NO_GRAVITY);
        _popupLayout.setLayoutParams(popupLP);
        _popupLayout.requestLayout();
        // The body is added first, so the arrows added after it draw on top of it.
        _popupLayout.addView(_popupGoToReflow);
        _popupLayout.addView(_popupArrowTop);
        _popupLayout.addView(_popupArrowTopLeft);
        _popupLayout.addView(_popupArrowTopRight);
        _popupLayout.addView(_popupArrowRight);
        _popupLayout.addView(_popupArrowLeft);
        _popupLayout.addView(_popupArrowBottom);
        _popupLayout.addView(_popupArrowBottomLeft);
        _popupLayout.addView(_popupArrowBottomRight);
    }
    
    /**
     * Adds a 55 by 55 dp ProgressBar after the button in the body. It is not hidden here; the fade
     * and click handlers control its visibility later.
     */
    private void buildSpinner() {
        _spinnerGoToReflow = new ProgressBar(_controller);
        _spinnerGoToReflow.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(55), Pixels
                .convertDipsToPixels(55)));
        _spinnerProgress = 0 ;
        _popupGoToReflow.addView(_spinnerGoToReflow);
        _isSpinnerAdded = true;
    }
    
    /**
     * Starts a worker that steps progress from 0 to 99 every 20 ms (about two seconds) and
     * schedules _runGoToReflow after one second, so the reflow starts while the steps are still
     * running.
     */
    private void spinnerGoToReflow() {
        
        _spinnerThread = new Thread(new Runnable() {

            public void run() {
                for (int i = 0; i < 100; i++) {
                    
                    try {
                        // An interrupt is only printed; the loop goes on with the next step.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    _spinnerProgress = i;
                        
                    // The view update is posted to _handler rather than made from the worker
                    // thread.
                    _handler.post(new Runnable() {
                            public void run() {
                                _spinnerGoToReflow.setProgress(_spinnerProgress);
                            }
                        });
                }
            }
        });
        
        _spinnerThread.start();
        // Removing first keeps at most one pending reflow when taps repeat.
        _handler.removeCallbacks(_runGoToReflow);
        _handler.postDelayed(_runGoToReflow, 1000);
    }

    /**
     * Exceptions from the reflow controller are caught so that _runGoToReflow still goes on to
     * remove the popup.
     */
    private void goToReflow() {
        try {
            _controller.getReflowController().performGoToReflow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Computes _toX, _toY and _popupArrowFlag for the zone but moves nothing, so movePopup must be
     * called afterwards. A null container, or a null or empty rect list, leaves the previous
     * target and flag untouched. Placements are tried in order: above the zone, below it, beside
     * it, and finally a centered default with no arrow.
     */
    public void setPopupXY(LayoutContainer currentLayoutContainer, List<Rect> relativeHighlightRects) {
        if (null != currentLayoutContainer) {
            
            //scaled current page
            Rect page = new Rect(currentLayoutContainer.getBounds().origin.x, currentLayoutContainer.getBounds().origin.y, currentLayoutContainer.getContentWidth(), currentLayoutContainer.getContentHeight());

            //offset margins
            Size padding = new Size(currentLayoutContainer.getPaddingLeft(), currentLayoutContainer.getPaddingTop());

            // Sum all rects of the containers.
            if (null != relativeHighlightRects && relativeHighlightRects.size() > 0) {
                // The rects are folded with union into one zone, starting from a copy of the
                // first; the loop unions that first rect with itself once.
                Rect sumRectZone = new Rect(relativeHighlightRects.get(0)); // Copy the first to initialize.
                for (Rect rect : relativeHighlightRects) {
                    sumRectZone = sumRectZone.union(rect);
                }

                //coordinate, scaled and reported with margins.
                final Rect sumScaledRectZoneAll = new Rect(page.origin.x + (sumRectZone.origin.x * page.size.width) + padding.width,
                        page.origin.y + (sumRectZone.origin.y * page.size.height) + padding.height,
                        (sumRectZone.size.width * page.size.width),
                        (sumRectZone.size.height * page.size.height));

                _popupLayout.invalidate();
                // Measures the frame again before the arrow sizes are read for w and h.
                _popupLayout.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                double xScene = sumScaledRectZoneAll.origin.x;
                double yScene = sumScaledRectZoneAll.origin.y;
                double wScene = sumScaledRectZoneAll.size.width;
                double hScene = sumScaledRectZoneAll.size.height;
                // Same frame size as built in buildReflowPopup.
                double w = Pixels.convertDipsToPixels(255)+ _popupArrowLeft.getMeasuredWidth() + _popupArrowRight.getMeasuredWidth();
                double h = Pixels.convertDipsToPixels(55) + _popupArrowTop.getMeasuredHeight() + _popupArrowBottom.getMeasuredHeight();
                

                //position to (x,y)
                double d = xScene + (sumScaledRectZoneAll.size.width-w)/2f;
                double d1 = yScene - h;
                // Bounds of the container's parent: their width and height are the limits the
                // frame is kept within, and their origin is compared with the zone's x and y.
                final double xPager = currentLayoutContainer.getParentBounds().origin.x;
                final double yPager = currentLayoutContainer.getParentBounds().origin.y;
                final double wPager = currentLayoutContainer.getParentBounds().size.width;
                final double hPager = currentLayoutContainer.getParentBounds().size.height;
                boolean xyCalculated = false;
                
                //Position above if y>h.
                if (!xyCalculated && (yScene > h || (yScene < h && wPager - (xScene + wScene) < w && xScene < w))) {
                    // Example: with yScene 230 and h 100, the frame's top goes to 130, so its
                    // bottom touches the zone's top and the bottom arrow points down at the zone.
                    if (yScene > h) {
                        _toY = yScene - h;
                        _popupArrowFlag = 1;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "top");
                        }
                        xyCalculated = true;
                    }
                         
                    //Position below.
                    if (!xyCalculated && hPager - (yScene + hScene) > h && wPager - (xScene + wScene) < w && xScene < w) {
                        _toY = yScene + hScene;
                        _popupArrowFlag = 3;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "bottom");
                        }
                        xyCalculated = true;
                    }
                        
                // This horizontal step runs even when neither above nor below was chosen, and a
                // later branch may then overwrite _toX. The first case centers the frame over the
                // zone when that keeps it between 0 and wPager. Example: xScene 170, wScene 300, w
                // 300 and wPager 720 give _toX = 0 + 170 = 170.
                if (xScene > xPager && xScene + wScene < wPager && wScene / 2f + xScene > w / 2f && (wScene + w) / 2f + xScene < wPager) {
                    
                    _toX = (wScene - w) / 2f + xScene;

                    //Position (x,y) in case text is desplayed on the left or right of Pager.
                    //Placement above and below the zones.
                    //Popup on the left of Pager.
                } else if (xScene < xPager && xScene + wScene < wPager && (xScene + wScene) > w) {

                    _toX = (xScene + wScene - w) / 2f;

                    //Popup on the right of Pager.
                } else if (xScene > xPager && xScene + wScene > wPager && (wPager - xScene) > w) {

                    _toX = (wPager - xScene - w) / 2.f + xScene;

                    //Popup around the x of Pager.
                } else if (xScene < xPager && xScene + wScene > wPager) {

                    _toX = (wPager - w) / 2f;
                    
                    //Popup by x = xPager if it is too long to the left of Pager can 
                    //be else, > xPager and xScene + wScene <w.
                } else if (xScene < xPager && xScene + wScene < w) {

                    _toX = xPager;
                    if (_popupArrowFlag == 1) {
                        _popupArrowFlag = 5;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "top l");
                        }
                    }
                    
                    if (_popupArrowFlag == 3) {
                        _popupArrowFlag = 8;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "bottom l");
                        }
                    }
                    
                    //Popup by x = (wPager - w)
                } else if (xScene > xPager && xScene + wScene > wPager
                        && (wPager - xScene) < w) {
                    
                    _toX = (wPager - w);
                    if (_popupArrowFlag == 1) {
                        _popupArrowFlag = 6;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "top r");
                        }
                    }
                    
                    if (_popupArrowFlag == 3) {
                        _popupArrowFlag = 7;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "bottom r");
                        }
                    }
                    
                    //Popup to the right / left if the selection (x) is too close to the wall of Pager.
                } else if (xScene > xPager && wScene / 2f + xScene < w / 2f) {
                    
                    _toX = xScene;
                    if (_popupArrowFlag == 1) {
                        _popupArrowFlag = 5;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "top l");
                        }
                    }
                    
                    if (_popupArrowFlag == 3) {
                        _popupArrowFlag = 8;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "bottom l");
                        }
                    }
                    
                } else if ( xScene > xPager && (wScene + w) / 2f + xScene > wPager) {

                    _toX = xScene + wScene - w;
                    if (_popupArrowFlag == 1) {
                        _popupArrowFlag = 6;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "top r");
                        }
                    }
                    
                    if (_popupArrowFlag == 3) {
                        _popupArrowFlag = 7;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "bottom r");
                        }
                        
                    }
                    
                }
            }
            
                
            //Position on the left or right of the zone if y is too small for
            //the popup to be placed above the zone.           
            if (!xyCalculated && yScene < h && ((wPager-(xScene +
                    wScene)) > w  || xScene > w)) {
                
                //Right of the zone.
                    if ((wPager - (xScene + wScene)) > w) {

                        // The frame's left edge goes to the zone's right edge, and code 2 shows
                        // the left arrow pointing back at the zone.
                        _toX = xScene + wScene;
                        _popupArrowFlag = 2;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "right");
                        }
                        xyCalculated = true;
                    }
                    
                
                    //Left of the zone.
                    if (!xyCalculated && xScene > w) {

                        // The frame's right edge goes to the zone's left edge, and code 4 shows
                        // the right arrow.
                        _toX = xScene - w;
                        _popupArrowFlag = 4;
                        if (Debug.LOGENABLED) {
                            Log.d(REFLOW_POPUP_TAG, "left");
                        }
                        xyCalculated = true;
                    }
                    
                // Vertical alignment for side placement: the frame is centered on the zone when
                // that keeps it between 0 and hPager. If none of the three cases match, _toY keeps
                // its previous value.
                if (yScene > yPager && yScene + hScene < hPager && hScene / 2f + yScene > h / 2f && (hScene + h) / 2f + yScene < hPager) {

                    _toY = (hScene - h) / 2f + yScene;

                } else if (yScene > yPager && yScene + hScene > hPager && (hPager - yScene) > h) {

                    // The zone overflows the bottom but more than h remains below its top.
                    // Example: hPager 1000, yScene 600 and h 100 give (1000 - 600 - 100) / 2 =
                    // 150.
                    _toY = (hPager - yScene - h) / 2.f;

                } else if (yScene < yPager && yScene + hScene < hPager && yScene + hScene > h) {

                    // The zone starts above the origin and ends below h, so the frame is centered
                    // over the span from 0 to the zone's bottom.
                    _toY = (yScene + hScene - h) / 2f;

                }
            }
                
                //Default position: horizontally centered in the Pager, without arrow.
            if (!xyCalculated) {             
                // Fallback: horizontally centered, top at h pixels, with every arrow hidden (code
                // 9).
                _toX = (wPager - w) / 2f;
                _toY = (h);
                _popupArrowFlag = 9;
                if (Debug.LOGENABLED) {
                    Log.d(REFLOW_POPUP_TAG, "default");
                }
            }        
            }
            
        }
    }
       
    /**
     * Applies the target from setPopupXY. With no current position, or while the popup is not
     * marked as added, it sets the margins directly and fades in. Otherwise it slides from the old
     * position with a translate animation and commits the new margins when the slide ends.
     */
    public void movePopup() {
        float deltaX = (float) Math.abs(_toX - _fromX);
        float deltaY = (float) Math.abs(_toY - _fromY);
       
        // Stops any running fade or slide so only the new animation acts on the frame.
        _popupLayout.clearAnimation();
        translateAnimation = null;
        
        popupArrowDirection();
        // (0,0) is treated as no previous position, so a popup that really sits at the origin also
        // fades in rather than slides.
        if ((_fromX == 0f && _fromY == 0f) || !_isPopupAdded) {
            FrameLayout.LayoutParams popupGoToReflowLayoutParams = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();
            // The margins are set on the frame's own FrameLayout params object, the same one
            // handed to the reader view when the frame is added; the cast requires those params to
            // stay FrameLayout ones.
            popupGoToReflowLayoutParams.setMargins((int) _toX, (int) _toY, 0, 0);
            if (!_isPopupAdded) {
                // The parent check keeps the frame from being added twice: after a fade-out it
                // stays attached but GONE, and a call during a fade-in finds it attached but not
                // yet marked as added.
                if (_popupLayout.getParent() == null) {
                    _readerView.addView(_popupLayout, popupGoToReflowLayoutParams);
                } else {
                    _popupLayout.setVisibility(View.VISIBLE);
                }
            }
            fadInAnimation(_popupLayout);
        } else {
            // The signs rebuild the offset to minus from; for example, from (170, 130) to (220,
            // 90) gives a slide of +50 in x and -40 in y.
            if (_fromX < _toX) {
                if (_fromY < _toY) {
                    translateAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
                } else {
                    translateAnimation = new TranslateAnimation(0, deltaX, 0, -deltaY);
                }
            } else {
                if (_fromY < _toY) {
                    translateAnimation = new TranslateAnimation(0, -deltaX, 0, deltaY);
                } else {
                    translateAnimation = new TranslateAnimation(0, -deltaX, 0, -deltaY);
                }
            }
            translateAnimation.setDuration(200);
            translateAnimation.setFillEnabled(true);
            // The from position is advanced at the start, so a call made during the slide measures
            // from the new target. The margins are committed at the end because a view animation
            // only moves the drawing, not the layout position.
            translateAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    _fromX = _toX;
                    _fromY = _toY;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    FrameLayout.LayoutParams popupGoToReflowLayoutParams = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();
                    popupGoToReflowLayoutParams.setMargins((int) _toX, (int) _toY, 0, 0);
                    _popupLayout.setLayoutParams(popupGoToReflowLayoutParams);
                }
            });
            _popupLayout.requestLayout();
            _popupLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Shows exactly one arrow, the one on the frame's side facing the zone (a popup above the zone
     * shows the bottom arrow, one below shows the top arrow, and so on), and hides the rest. Code
     * 9 hides all of them, and any other value, such as the initial 0, leaves visibility
     * unchanged.
     */
    private void popupArrowDirection() {
            
        if (_popupArrowFlag == 9) {
            
            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 3) {
            
            _popupArrowTop.setVisibility(View.VISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 4) {
            
            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.VISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 1) {
            
            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.VISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 2) {
            
            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.VISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 8 ) {

            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.VISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 7) {

            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.VISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE);
            
        } else if (_popupArrowFlag == 6) {

            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottomRight.setVisibility(View.VISIBLE);
            
        } else if (_popupArrowFlag == 5) {

            _popupArrowTop.setVisibility(View.INVISIBLE);
            _popupArrowTopLeft.setVisibility(View.INVISIBLE);
            _popupArrowTopRight.setVisibility(View.INVISIBLE);
            _popupArrowRight.setVisibility(View.INVISIBLE);
            _popupArrowLeft.setVisibility(View.INVISIBLE);
            _popupArrowBottom.setVisibility(View.INVISIBLE);
            _popupArrowBottomLeft.setVisibility(View.VISIBLE);
            _popupArrowBottomRight.setVisibility(View.INVISIBLE); 
        }
    } 
                
    /**
     * Fades out only once the popup is marked as added, so a call during the fade-in does nothing.
     */
    public void removeReflowPopup() {
        
        if (_isPopupAdded) {
            fadOutAnimation(_popupLayout);
        }
        
    }
    
    /**
     * Fades the frame in over 300 ms. At the end it marks the popup as added, records the target
     * as the current position, reapplies the margins with setLayoutParams so they take effect, and
     * makes the spinner visible.
     */
    private void fadInAnimation(final View view) {
        view.clearAnimation();
        _fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setAlpha(0.0f);
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(1.0f);
                FrameLayout.LayoutParams popupGoToReflowLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                popupGoToReflowLayoutParams.setMargins((int) _toX, (int) _toY, 0, 0);
                view.setLayoutParams(popupGoToReflowLayoutParams);
                if (_spinnerGoToReflow != null) {
                    _spinnerGoToReflow.setVisibility(View.VISIBLE);
                }
                _isPopupAdded = true;
                _fromX = _toX;
                _fromY = _toY;
            }
        });
        _fadeInAnim.setDuration(300);
        view.startAnimation(_fadeInAnim);
    }

    /**
     * Fades out over 200 ms, then resets the state movePopup reads: from goes back to (0,0) and
     * added to false, so the next show fades in again. It also restores the button, hides the
     * spinner and leaves the frame GONE but still attached.
     */
    private void fadOutAnimation(final View view) {
        view.clearAnimation();
        _fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setAlpha(1.0f);
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                  
                _fromX = 0f;
                _fromY = 0f;
                _isPopupAdded = false;
                if (_spinnerGoToReflow != null) {
                    _spinnerGoToReflow.setVisibility(View.GONE);
                }
                if (_btnGoToReflow !=null) {
                    _btnGoToReflow.setVisibility(View.VISIBLE);
                }
                view.setAlpha(0.0f);
                _popupLayout.setVisibility(View.GONE);
            }
            
        });
        _fadeOutAnim.setDuration(200);
        view.requestLayout();
        view.startAnimation(_fadeOutAnim);
    }

    /**
     * Forwards only taps on the reflow button to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == _btnGoToReflow) {
            performGoToReflow();
        }
    }

    private void performGoToReflow() {
        if (_popupListener != null) {
            _popupListener.onGoToReflow();
        }
    }
    
    public boolean isSpinnerAdded() {
        return _isSpinnerAdded;
    }
    
    /**
     * Shown in the title view, which is ellipsized after two lines.
     */
    public void setTitle(String articleTitle) {
        _popupTitle.setText(articleTitle);
    }

    /**
     * true behaves like tapping the reflow button. false cancels a pending reflow and swaps the
     * spinner back for the button, without stopping a progress thread that is already running.
     */
    public void enableSpinner(boolean enable) {
        if (enable) {
            refeshUiAndGoToReflow();
        } else {
            _spinnerGoToReflow.setVisibility(View.GONE);
            _btnGoToReflow.setVisibility(View.VISIBLE);
            _handler.removeCallbacks(_runGoToReflow);
        }
    }

    /**
     * Cancels any pending reflow, swaps the button for the spinner, then starts the progress steps
     * and reschedules the reflow one second out.
     */
    private void refeshUiAndGoToReflow() {
        _handler.removeCallbacks(_runGoToReflow);
        _btnGoToReflow.setVisibility(View.GONE);
        _spinnerGoToReflow.setVisibility(View.VISIBLE);
        spinnerGoToReflow();
    }
}
