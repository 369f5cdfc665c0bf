/*
 * Lays out a bottom navigation strip with a previous button on the left, a centred pair of
 * go-to-first and close buttons, and a next button on the right, and turns taps on them into calls
 * on an INavigationBarListener. The constructor picks one of two layouts from the display size.
 * Both build the same four buttons and nested LinearLayouts and differ only in where the
 * backgrounds and next/previous drawables go. onClick maps each button to a perform method and
 * swaps next and previous in right-to-left mode. Each perform method forwards to the listener only
 * when one has been set.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * View used to navigate between reading modes
 */
public class DetectorView extends RemoveableLinearLayout implements View.OnClickListener {

    /**
     * The four button fields are assigned by whichever build method the constructor runs; onClick
     * compares the clicked view against them by reference.
     */
    private ImageView _buttonGoToFirstRM;
    private ImageView _buttonGoToNextRM;
    private ImageView _buttonGoToPreviousRM;
    private ImageView _buttonClose;
    private INavigationBarListener _barListener;
    /**
     * When true, the two side buttons keep their positions but swap meaning in onClick.
     */
    private boolean _RTL;

    public DetectorView(Context context, boolean RightToLeft) {
        super(context);
        this._RTL = RightToLeft;

        // _RTL is set first only because onClick reads it; neither build method uses it.
        if (!isAvailableWidth()) {
            buildUIForSmartphone();
        } else {
            buildUIForTablet();
        }
    }

    public DetectorView(Context context) {
       this(context, false);
    }

    public boolean isAvailableWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Both sides must exceed 550 pixels. A 1080 x 1920 screen passes and gets the tablet
        // layout, while 480 x 800 fails on its width and gets the smartphone one.
        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

    public void buildUIForSmartphone(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        // In this layout the whole strip carries the middle background; the tablet layout puts it
        // on the centre group only.
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        //Button goToNextRM
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Next and previous use the without_bc drawables as fitted images here, whereas the tablet
        // layout sets other drawables as the view background.
        _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
        _buttonGoToNextRM.setOnClickListener(this);

        //Button goToPreviousRM
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
        _buttonGoToPreviousRM.setOnClickListener(this);
        // One LayoutParams instance is shared by the go-to-first and close buttons, so changing it
        // later would resize both.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // Both centre buttons get 2 dp of padding on every side, converted to pixels once and
        // reused.
        int paddingTB = Pixels.convertDipsToPixels(2);
        int paddingLR = Pixels.convertDipsToPixels(2);

        //Button goToFirstRM
        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        //Button quitReadingModes
        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LayoutParams paramsCenterLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Giving the centre container all the leftover width pushes the previous and next
        // containers to the edges. Its gravity keeps the button pair centred and bottom-aligned.
        paramsCenterLayout.weight = 1.0F;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayout.addView(centerBackgroundLayout);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // Children are added left to right, so previous always sits on the left and next on the
        // right, independent of _RTL.
        this.addView(leftLayout);
        this.addView(centerLayout);
        this.addView(rightLayout);
    }

    public void buildUIForTablet(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        //Button goToNextRM
        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // These drawables are set as backgrounds, so they are stretched to the view bounds rather
        // than scaled with FIT_CENTER.
        _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        _buttonGoToNextRM.setOnClickListener(this);

        //Button goToPreviousRM
        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        _buttonGoToPreviousRM.setOnClickListener(this);
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        int paddingTB = Pixels.convertDipsToPixels(2);
        int paddingLR = Pixels.convertDipsToPixels(2);

        //Button goToFirstRM
        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        //Button quitReadingModes
        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LayoutParams paramsCenterLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterLayout.weight = 1.0F;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) ;
        centerLayout.addView(centerBackgroundLayout);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        this.addView(leftLayout);
        this.addView(centerLayout);
        this.addView(rightLayout);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the view is being animated, so no navigation starts
        // mid-animation.
        if (!isBeingAnimated()) {

            if (v == _buttonGoToFirstRM) {
                performGoToFirstRM();
            } else if (v == _buttonGoToNextRM) {
                // In right-to-left mode the right-hand button goes backwards. A tap on
                // _buttonGoToNextRM calls toPrevious, and a tap on _buttonGoToPreviousRM calls
                // toNext.
                if (_RTL) {
                    performGoToPreviousRM();
                } else {
                    performGoToNextRM();
                }
            } else if (v == _buttonGoToPreviousRM) {
                if (_RTL) {
                    performGoToNextRM();
                } else {
                    performGoToPreviousRM();
                }
            } else if (v == _buttonClose) {
                // A click on any view other than the four buttons falls through and does nothing.
                performQuit();
            }
        }
    }

    public void setBarListener(INavigationBarListener listener) {
        // May be null; the perform methods then do nothing.
        _barListener = listener;
    }

    /**
     * Each perform method passes this view to the listener and does nothing without a listener.
     * They can also be called directly, which bypasses the animation check in onClick.
     */
    public void performGoToFirstRM() {
        if (_barListener != null) {
            _barListener.toFirst(this);
        }
    }

    public void performGoToPreviousRM() {
        if (_barListener != null) {
            _barListener.toPrevious(this);
        }
    }

    public void performGoToNextRM() {
        if (_barListener != null) {
            _barListener.toNext(this);
        }
    }

    public void performQuit() {
        if (_barListener != null) {
            _barListener.quit(this);
        }
    }
}
