/*
 * Draws an annotation marker as a FrameLayout with a centered number label, a background that
 * switches between two drawables, and a bounce animation that runs a set number of times. Every
 * constructor calls buildUI, which creates the label, sets the first background and loads the
 * bounce animation with its repeat listener. toggle flips the selection flag and cross-fades the
 * background through animPinBackground. animatePin resets the bounce counter before starting. The
 * id, number and position are plain fields; among the constructors only the one taking them fills
 * them, and the others leave null and 0 until the setters run.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;

public class AnnotationPin extends FrameLayout
{
    static final Handler _handler = new Handler();
    private String _annotationId;
    private int _annotationNumber;
    private TextView _pinTextView;
    private Constants.Point _coordinate;
    private boolean _annotationSelected;
    private Animation _bounceAnimation;
    /**
     * Counts bounce runs finished since the last animatePin; the end listener compares it with
     * _bounceAnimationRepeatCount.
     */
    private int _bounceAnimationRepeatCount;
    private int _bounceAnimationNumberOfExecution = 0;


    public AnnotationPin(final Context context)
    {
        super(context);
        buildUI();
    }

    public AnnotationPin(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        buildUI();
    }

    public AnnotationPin(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public AnnotationPin(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }
    
    public AnnotationPin(final Context context, final String annotationId, final int annotationNumber, final Constants.Point coordinate)
    {
        super(context);
        _annotationId = annotationId;
        _annotationNumber = annotationNumber;
        _coordinate = coordinate;
        _annotationSelected = false;

        buildUI();
    }

    /**
     * Each pin starts with the annotation background, an empty centered label filling the pin, and
     * a loaded bounce animation.
     */
    private void buildUI()
    {
        _pinTextView = new TextView(getContext());
        _pinTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setTextAppearance(int) exists only from API 23, so older versions need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
        {
            _pinTextView.setTextAppearance(R.style.ComicsAnnotationPin_PinsMap);
        } else 
        {
            _pinTextView.setTextAppearance(getContext(), R.style.ComicsAnnotationPin_PinsMap);
        }
        setBackground(getContext().getResources().getDrawable(R.drawable.annotation, getContext().getTheme()));
        _pinTextView.setGravity(Gravity.CENTER);
        
        addView(_pinTextView);

        // The number of extra runs after the first, read once per pin.
        _bounceAnimationRepeatCount = getContext().getResources().getInteger(R.integer.comics_annotation_bounce_repeat_count);
        _bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_comics_annotation_bounce);
        _bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from the end callback repeats the bounce. With a repeat count of 2,
                // the ends at counts 1 and 2 restart it and the end at count 3 stops it, giving
                // three runs; a count of 0 gives one run.
                _bounceAnimationNumberOfExecution++;
                if (_bounceAnimationNumberOfExecution <= _bounceAnimationRepeatCount) {
                    startAnimation(_bounceAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Switches between the unselected look (annotation drawable, no text) and the selected look
     * (dot drawable showing the annotation number).
     */
    public void toggle()
    {
        if (_annotationSelected)
        {
            animPinBackground(R.drawable.annotation);
            _pinTextView.setText("");
            _annotationSelected = false;
        }
        else
        {
            animPinBackground(R.drawable.dot);
            _pinTextView.setText(String.valueOf(_annotationNumber));
            _annotationSelected = true;
        }
    }
    
    /**
     * Cross-fades from the current background to the target drawable over the platform's short
     * animation time in milliseconds; the current background, which may be an earlier
     * TransitionDrawable, becomes the first layer.
     */
    private void animPinBackground(int targetResId)
    {
        Drawable[] backgrounds = new Drawable[2];
        backgrounds[0] = getBackground();
        backgrounds[1] = getContext().getResources().getDrawable(targetResId, getContext().getTheme());

        TransitionDrawable trans = new TransitionDrawable(backgrounds);
        setBackground(trans);

        // Cross-fade fades the first layer out as the second fades in, rather than drawing the new
        // drawable over the old one.
        trans.setCrossFadeEnabled(true);
        trans.startTransition(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Resetting the counter first gives every call the full number of bounces, even after an
     * earlier sequence.
     */
    public void animatePin(){
        _bounceAnimationNumberOfExecution = 0;
        this.startAnimation(_bounceAnimation);
    }

    public String getAnnotationId()
    {
        return _annotationId;
    }

    public void setAnnotationId(String annotationId)
    {
        this._annotationId = annotationId;
    }

    public int getAnnotationNumber()
    {
        return _annotationNumber;
    }

    public void setAnnotationNumber(int annotationNumber)
    {
        this._annotationNumber = annotationNumber;
    }

    public Constants.Point getCoordinate()
    {
        return _coordinate;
    }

    public void setCoordinate(Constants.Point coordinate)
    {
        this._coordinate = coordinate;
    }

    public boolean isAnnotationSelected()
    {
        return _annotationSelected;
    }

    /**
     * Only the flag changes; the background and label stay as they are, and the next toggle acts
     * on the new flag.
     */
    public void setAnnotationSelected(boolean annotationSelected)
    {
        this._annotationSelected = annotationSelected;
    }
}
