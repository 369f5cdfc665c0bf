/*
 * Builds a horizontal navigation bar: a previous button at the left edge, a next button at the
 * right edge, and a centred pair of go-to-first and close buttons. The constructor picks one of
 * two layouts once, from the display size. Taps reach onClick(), which ignores them while
 * isBeingAnimated() is true, swaps next and previous in right-to-left mode, and calls the matching
 * perform method. Each perform method forwards to the INavigationBarListener given to
 * setNavigationBarListener(), and does nothing while none is set.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

@Deprecated
public class RMDetectorBar extends RemoveableLinearLayout implements View.OnClickListener {
    
    /**
     * Whichever build method ran sets all five fields, and onClick() matches taps against them by
     * reference.
     */
    private ImageView _buttonGoToFirstRM;
    private ImageView _buttonGoToNextRM;
    private ImageView _buttonGoToPreviousRM;
    private ImageView _buttonGoToInitialRM;
    private ImageView _buttonClose;

    /**
     * Null until setNavigationBarListener() is called, and every perform method checks for that.
     */
    private INavigationBarListener _onRMDetectorBarListener;
    
    /**
     * When true, the next and previous buttons trade actions in onClick(); the layout itself is
     * not mirrored.
     */
    private boolean _RTL;

    public RMDetectorBar(Context context) {
        // Defaults to left-to-right.
        this(context, false);
    }

    public RMDetectorBar(Context context, boolean rightToLeft) {
        super(context);
        
        _RTL = rightToLeft;
        
        // The layout is chosen here only, so a later change in display size does not rebuild it.
        // isAvailableWidth() casts the context to Activity, so any other context throws
        // ClassCastException.
        if (!isAvailableWidth()) {
            buildUIForSmartphone();
        } else {
            buildUIForTablet();
        }
    }

    public boolean isAvailableWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Both sides must be strictly over 550 pixels of the default display. A 480x800 display
        // gives false and the smartphone layout; a 600x1024 display gives true and the tablet
        // layout.
        return (metrics.heightPixels > 550 && metrics.widthPixels > 550);
    }

    /**
     * Differs from the tablet layout in two ways: the middle background covers the whole bar, and
     * the arrows are image content scaled with FIT_CENTER instead of backgrounds.
     */
    public void buildUIForSmartphone() {
        
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        // next button
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
        // As image content with FIT_CENTER, the drawable is scaled to fit the full-height view
        // while keeping its aspect ratio.
        _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
        _buttonGoToNextRM.setOnClickListener(this);

        // previous button
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
        _buttonGoToPreviousRM.setOnClickListener(this);

        // This one LayoutParams object is shared by three buttons, so changing any of its fields
        // changes all three.
        LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        int paddingTB = Pixels.convertDipsToPixels(2);
        int paddingLR = Pixels.convertDipsToPixels(2);

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        // A 2dp inset on every side keeps each icon off the edges of its centre-group slot.
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        _buttonGoToInitialRM = new ImageView(getContext());
        _buttonGoToInitialRM.setLayoutParams(paramsButton);
        _buttonGoToInitialRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        _buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        _buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToInitialRM.setOnClickListener(this);

        // left layout
        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        // center layout
        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Sets the centre group 8dp below the top of the bar, while the arrows keep the full
        // height.
        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(8);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A weight of 1 gives the centre layout all the width the two wrap-content side layouts
        // leave over. That pushes the next button to the right edge, and the gravity keeps the
        // pair centred and at the bottom.
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        centerLayout.addView(centerBackgroundLayout);

        // right layout
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // The order of these three calls sets the left-to-right order, since the bar is
        // horizontal.
        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    /**
     * Same structure as the smartphone layout. Here the bar has no background of its own, the
     * arrows use their drawables as backgrounds stretched to the view's bounds, and only the
     * centre group gets the middle background.
     */
    public void buildUIForTablet() {
        
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // next button
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // A background here, with no scale type, unlike the smartphone layout's FIT_CENTER image.
        _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        _buttonGoToNextRM.setOnClickListener(this);

        // previous button
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        _buttonGoToPreviousRM.setOnClickListener(this);

        LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        int paddingTB = Pixels.convertDipsToPixels(2);
        int paddingLR = Pixels.convertDipsToPixels(2);

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        _buttonGoToInitialRM = new ImageView(getContext());
        _buttonGoToInitialRM.setLayoutParams(paramsButton);
        _buttonGoToInitialRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
        _buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToInitialRM.setOnClickListener(this);

        // left layout
        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        // center layout
        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(8);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        // Only the centre group gets this background in the tablet layout, where the smartphone
        // layout puts it on the whole bar.
        centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        centerLayout.addView(centerBackgroundLayout);

        // right layout
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    @Override
    public void onClick(View v) {
        // isBeingAnimated() comes from RemoveableLinearLayout. While it returns true, every tap is
        // dropped without reaching the listener.
        if (!isBeingAnimated()) {
            // Views are compared by reference, so a view not built by this bar matches no branch
            // and does nothing.
            if (v == _buttonGoToFirstRM) {
                performGoToFirstRM();
            } else if (v == _buttonGoToNextRM) {
                // In right-to-left mode, the right-edge next button calls toPrevious and the
                // left-edge previous button calls toNext.
                if(_RTL)		{
                    performGoToPreviousRM();
                }   else    {
                    performGoToNextRM();
                }
            } else if (v == _buttonGoToPreviousRM) {
                if(_RTL)		{
                    performGoToNextRM();
                }   else    {
                    performGoToPreviousRM();
                }
            } else if (v == _buttonGoToInitialRM) {
                performGoToInitialRM();
            } else if (v == _buttonClose) {
                performQuit();
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns every perform method into a no-op.
     */
    public void setNavigationBarListener(final INavigationBarListener listener) {
        _onRMDetectorBarListener = listener;
    }

    /**
     * Performs the ToFirst operation.
     */
    public void performGoToFirstRM() {
        // The perform methods are public, so calling them directly skips the animation check done
        // in onClick().
        if (_onRMDetectorBarListener != null) {
            _onRMDetectorBarListener.toFirst(this);
        }
    }

    /**
     * Performs the ToPrevious operation.
     */
    public void performGoToPreviousRM() {
        if (_onRMDetectorBarListener != null) {
            _onRMDetectorBarListener.toPrevious(this);
        }
    }

    /**
     * Performs the ToNext operation.
     */
    public void performGoToNextRM() {
        if (_onRMDetectorBarListener != null) {
            _onRMDetectorBarListener.toNext(this);
        }
    }

    /**
     * Performs the Quit operation.
     */
    public void performQuit() {
        if (_onRMDetectorBarListener != null) {
            _onRMDetectorBarListener.quit(this);
        }
    }

    /**
     * Performs the GoToInitialRM operation.
     */
    public void performGoToInitialRM() {
        if (_onRMDetectorBarListener != null) {
            // Unlike the other callbacks, this one does not pass the bar to the listener.
            _onRMDetectorBarListener.goToInitialRM();
        }
    }

}
