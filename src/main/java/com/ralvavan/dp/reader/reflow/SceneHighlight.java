/*
 * Computes on-screen and page-relative rectangles for the shots of a reading motion and hands them
 * to a layout container. It then pulses the highlight by fading its alpha in and back out.
 * highlightArticle converts each zone and shot from page fractions into both coordinate spaces and
 * picks the shot under the target point. It then posts fadeIn at once and fadeOut 400 ms later on
 * the handler. Both fade animations report each step to onAnimationMultipleChanged, which writes
 * the alpha into the container. setLayoutContainer and setTargetPoint must be called before
 * highlightArticle, since it reads both fields.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class SceneHighlight implements AnimationMultiple.AnimationMultipleListener
{

    // FIELDS
    // ======
    
    private List<Rect> _scaledHighlightRects;
    /**
     * Shot rectangles as fractions of the page, filled in the same order as _scaledHighlightRects;
     * this is the list given to the container.
     */
    private List<Rect> _relativeHighlightRects;
    private Paint _highlightPaint;
    private LayoutContainer _layoutContainer;
    /**
     * Point tested against the scaled rectangles, both to detect a repeat tap on the current scene
     * and to pick _currentShot.
     */
    private Point _pTarget;
    private AnimationMultiple _animationFadeIn, _animationFadeOut;
    private Handler _handler;
    /**
     * Pending fade-out from the last highlightArticle call, kept so the next call can cancel it
     * before posting its own.
     */
    private Runnable _runFadOut;
    private boolean _isTheSameShot;
    /**
     * When false, only the shot under the target point is highlighted instead of every shot of the
     * motion.
     */
    private boolean _isChainedSceneUsed;
    private Rect _currentShot;

    
    // CONSTRUCTORS
    // ============
    public SceneHighlight()
    {
        _scaledHighlightRects = new ArrayList<Rect>();
        _relativeHighlightRects = new ArrayList<Rect>();
        _handler = SafeHandler.getInstance().createHandler();
        _isTheSameShot = false;
        _isChainedSceneUsed = true;
        _currentShot = new Rect();
        buildAnimations();
    }

    private void buildAnimations()
    {
        _highlightPaint = new Paint();
        _highlightPaint.setColor(Color.parseColor("#666666FA"));
        // Both fades run for 300 ms between zero and the alpha of the paint colour, so the peak
        // opacity comes from the colour string.
        _animationFadeIn = new AnimationMultiple(0, _highlightPaint.getAlpha(), 300);
        _animationFadeIn.addAnimationMultipleListener(this);
        _animationFadeOut = new AnimationMultiple(_highlightPaint.getAlpha(), 0, 300);
        _animationFadeOut.addAnimationMultipleListener(this);
    }

    /**
     * Returns true if the target point lies in any rectangle from the previous highlight; on an
     * empty list the loop does not run and the previous result is returned.
     */
    private boolean isTheSameScene()
    {

        for (Rect rect : _scaledHighlightRects)
        {
            if (rect.contains(_pTarget))
            {
                _isTheSameShot = true;
                break;
            }
            else
                _isTheSameShot = false;
        }
        return _isTheSameShot;
    }

    // METHODS
    // =======
    public void highlightArticle(LayoutContainer layoutContainer, ReadingMotion readingMotion)
    {
        _layoutContainer.setSceneAlphaHighlight(0);
        _layoutContainer.invalidate();
        // A tap inside the current highlight while a fade is still running keeps the running
        // animation and its pending fade-out.
        if (isTheSameScene() && (_animationFadeIn.isAnimationRunning() || _animationFadeOut.isAnimationRunning()))
            return;
        
        // Cancel the queued fade-out and stop both fades so the new pulse does not overlap the old
        // one.
        _handler.removeCallbacks(_runFadOut);
        if (_animationFadeIn.isAnimationRunning())
            _animationFadeIn.stopAnimation();
        if (_animationFadeOut.isAnimationRunning())
            _animationFadeOut.stopAnimation();
        
        _relativeHighlightRects.clear();
        _scaledHighlightRects.clear();
        Rect page = new Rect(layoutContainer.getBounds().origin.x, layoutContainer.getBounds().origin.y, layoutContainer.getContentWidth(),
                layoutContainer.getContentHeight());
        Size padding = new Size(layoutContainer.getPaddingLeft(), layoutContainer.getPaddingTop());

        List<ReadingZone> readingZones = readingMotion.getReadingZones();
        for (ReadingZone readingZone : readingZones)
        {
            Rect rectZone = readingZone.getZone();
            // Zone fractions are scaled by the content size and offset by page origin and padding,
            // e.g. origin (0,0), size 1000x1500, padding (20,30), zone (0.1,0.2,0.5,0.4) gives
            // (120,330,500,600).
            Rect scaledRectZone = new Rect(page.origin.x + rectZone.origin.x * page.size.width + padding.width, page.origin.y
                    + rectZone.origin.y * page.size.height + padding.height, rectZone.size.width * page.size.width, rectZone.size.height * page.size.height);
            for (String shotID : readingZone.getShots())
            {

                Rect shotRect = readingZone.getShotRects().get(shotID);
                // Shot fractions are relative to their zone, e.g. shot (0.5,0,0.5,1) in zone
                // (0.1,0.2,0.5,0.4) gives page fractions (0.35,0.2,0.25,0.4), and in the scaled
                // zone above (370,330,250,600).
                Rect relativeShotRect = new Rect(rectZone.origin.x + (shotRect.origin.x * rectZone.size.width), rectZone.origin.y + (shotRect.origin.y * rectZone.size.height), (shotRect.size.width * rectZone.size.width),
                        (shotRect.size.height * rectZone.size.height));
                _relativeHighlightRects.add(relativeShotRect);

                Rect scaledShotRect = new Rect(scaledRectZone.origin.x + (shotRect.origin.x * scaledRectZone.size.width), scaledRectZone.origin.y + (shotRect.origin.y * scaledRectZone.size.height),
                        (shotRect.size.width * scaledRectZone.size.width), (shotRect.size.height * scaledRectZone.size.height));
                _scaledHighlightRects.add(scaledShotRect);
                
                // If several shots contain the point the last one wins; if none does, _currentShot
                // keeps its earlier value.
                if(scaledShotRect.contains(_pTarget))
                    _currentShot = relativeShotRect;
            }
        }

        // Non-chained mode replaces the list with the single current shot, so the container and
        // getRelativeHighlightRects see only that one.
        if (!_isChainedSceneUsed)
        {
            _relativeHighlightRects.clear();
            _relativeHighlightRects.add(_currentShot);
            layoutContainer.setRelativeHighlightRects(_relativeHighlightRects);
        }
        else
            layoutContainer.setRelativeHighlightRects(_relativeHighlightRects);

        
        // Fade-in starts on the next handler pass and fade-out 400 ms later, which is 100 ms after
        // the 300 ms fade-in ends.
        _handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                fadeIn();
            }
        });
        _handler.postDelayed(_runFadOut = new Runnable()
        {

            @Override
            public void run()
            {
                fadeOut();
            }
        }, 400);
    }

    public void fadeIn()
    {
        // Resetting alpha here means each fade begins from its start value even before its first
        // animation step.
        _layoutContainer.setSceneAlphaHighlight(0);
        _layoutContainer.invalidate();
        _animationFadeIn.startAnimation();
    }
    
    public void fadeOut()
    {
        _layoutContainer.setSceneAlphaHighlight(_highlightPaint.getAlpha());
        _layoutContainer.invalidate();
        _animationFadeOut.startAnimation();
    }

    /**
     * Returns the field itself, the same list last passed to the container.
     */
    public List<Rect> getRelativeHighlightRects()
    {
        return _relativeHighlightRects;
    }

    public void setIsChainedSecenUsed(boolean isUsed)
    {
        _isChainedSceneUsed = isUsed;
    }
    // LISTENERS
    // =========
    @Override
    public void onAnimationMultipleStarted(Object sender)
    {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values)
    {
        // values[0] is the alpha interpolated by whichever fade is running, between zero and the
        // paint alpha.
        _layoutContainer.setSceneAlphaHighlight((int) values[0]);
        _layoutContainer.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {
    }

    @Override
    public void onAnimationMultipleStopped(Object sender)
    {
    }

    // GETTERS / SETTERS
    // =================
    public void setLayoutContainer(LayoutContainer layoutContainer)
    {
        this._layoutContainer = layoutContainer;
    }

    public void setTargetPoint(Point pTarget)
    {
        this._pTarget = pTarget;
    }

}
