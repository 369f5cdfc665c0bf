/*
 * Builds a horizontal bar of image buttons for stepping through RM items. Previous and next sit at
 * the two edges, and a centre group holds first-item, reflow, zoom out, zoom in and close. At
 * construction it measures the display and builds one of two nearly identical layouts, and it
 * repeats that measurement whenever the edge buttons change state so their drawables match the
 * chosen layout. Clicks pass through onClick to the perform methods, which forward to the listener
 * given to setNavigationBarListener and do nothing while none is set. Each edge button carries an
 * enable or disable tag that decides whether a click navigates or quits, and the RTL flag swaps
 * the two directions.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * The bar is the click listener for every button it creates, and it consults the superclass's
 * isBeingAnimated before handling any click.
 */
@Deprecated
public class RMNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {

    private static final String LOG_TAG = "RMNavigationBar";

    /**
     * onClick compares view tags against these fields with ==, which tests identity, so an edge
     * button's tag must be assigned from these very fields for a match to succeed.
     */
    private static String TAG_BUTTON_ENABLE = "ButtonEnable";

    private static String TAG_BUTTON_DISABLE = "ButtonDisable";
    private ImageView _buttonClose;
    private ImageView _buttonDecreaseZoom;
    private ImageView _buttonGoToNextRM;
    private ImageView _buttonGoToPreviousRM;
    private ImageView _buttonIncreaseZoom;
    private ImageView _buttonGoToFirstRM;
    private ImageView _buttonGoToReflow;
    /**
     * Receives every user action; while it is null, clicks are silently ignored.
     */
    private INavigationBarListener _onRMDetectorBarListener;
    /**
     * When true, the next button calls toPrevious and the previous button calls toNext; it only
     * affects click routing, not layout or drawables.
     */
    private boolean _RTL;

    public RMNavigationBar(Context context, boolean RTL) {
        super(context);
        _RTL = RTL;
        // The smartphone layout is used unless both display dimensions exceed 550 pixels; for
        // example, 480×800 gives the smartphone layout because 480 is not above 550, while
        // 1200×1920 gives the tablet layout.
        if (!isAvailableWidth())
            buildUIForSmartphone();
        else
            buildUIForTablet();

    }

    /**
     * Defaults to left-to-right routing.
     */
    public RMNavigationBar(Context context) {
        this(context, false);
    }

    public boolean isAvailableWidth() {
        // The context must be an Activity, otherwise the cast on the next line throws
        // ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Compares raw pixels, not dips, and the test is strict, so a dimension of exactly 550
        // counts as too small.
        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

    /**
     * The smartphone layout puts the background on the whole bar, and the edge buttons get their
     * drawables as FIT_CENTER images rather than as backgrounds.
     */
    public void buildUIForSmartphone() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        this.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        /*
         * Next RM Button
         */
        _buttonGoToNextRM = new ImageView(getContext());
        LinearLayout.LayoutParams paramsButtonNextRM = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonGoToNextRM.setLayoutParams(paramsButtonNextRM);
        _buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        _buttonGoToNextRM.setOnClickListener(this);
        // Must run after the button is created, because the enable method dereferences the field
        // to set its tag and drawable.
        enableGoToNextRMButton(true);

        /*
         * Previous RM Button
         */
        _buttonGoToPreviousRM = new ImageView(getContext());
        LinearLayout.LayoutParams paramsButtonPreviousRM = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonGoToPreviousRM.setLayoutParams(paramsButtonPreviousRM);
        _buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToPreviousRM.setOnClickListener(this);
        enableGoToPreviousRMButton(true);


        /*
         * Other buttons
         */
        LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        final int paddingTB = Pixels.convertDipsToPixels(2);
        final int paddingLR = Pixels.convertDipsToPixels(2);

        // Go to first zone

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        // Close

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        // Increase zoom

        _buttonIncreaseZoom = new ImageView(getContext());
        _buttonIncreaseZoom.setLayoutParams(paramsButton);
        _buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        _buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonIncreaseZoom.setOnClickListener(this);

        // Decrease zoom

        _buttonDecreaseZoom = new ImageView(getContext());
        _buttonDecreaseZoom.setLayoutParams(paramsButton);
        _buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        _buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonDecreaseZoom.setOnClickListener(this);

        // Go to Reflow

        _buttonGoToReflow = new ImageView(getContext());
        _buttonGoToReflow.setLayoutParams(paramsButton);
        _buttonGoToReflow.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
        _buttonGoToReflow.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToReflow.setOnClickListener(this);
        // The call hides the reflow button whatever argument is passed.
        enableGoToReflowButton(false);

        /*
         * Left layout
         */

        LinearLayout leftLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsLeftLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayout.setLayoutParams(paramsLeftLayout);
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        /*
         * Center background layout
         */

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The 8 dp top margin sets the centre group lower than the edge buttons within the bar's
        // height.
        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(8);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonGoToReflow);
        centerBackgroundLayout.addView(_buttonDecreaseZoom);
        centerBackgroundLayout.addView(_buttonIncreaseZoom);
        centerBackgroundLayout.addView(_buttonClose);

        /*
         * Center layout
         */

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // With weight 1 and WRAP_CONTENT, the centre column takes all leftover width, which pins
        // the edge columns to the bar's ends.
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerLayout.addView(centerBackgroundLayout);

        /*
         * right layout
         */

        LinearLayout rightLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsRightLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayout.setLayoutParams(paramsRightLayout);
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // The previous button is always added on the left; RTL only changes what the edge buttons
        // do in onClick, not where they sit.
        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }


    /**
     * Differs from the smartphone layout in three ways: the bar itself has no background, the
     * centre group gets the background instead, and the edge buttons get no scale type because
     * their drawables are set as backgrounds by the enable methods.
     */
    public void buildUIForTablet() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        /*
         * Next RM Button
         */
        _buttonGoToNextRM = new ImageView(getContext());
        final LinearLayout.LayoutParams paramsButtonNextRM = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonGoToNextRM.setLayoutParams(paramsButtonNextRM);
        _buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        _buttonGoToNextRM.setOnClickListener(this);
        // Must follow the button's creation; here isAvailableWidth is true, so the drawable goes
        // on as a background.
        enableGoToNextRMButton(true);

        /*
         * Previous RM Button
         */
        _buttonGoToPreviousRM = new ImageView(getContext());
        final LinearLayout.LayoutParams paramsButtonPreviousRM = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonGoToPreviousRM.setLayoutParams(paramsButtonPreviousRM);
        _buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToPreviousRM.setOnClickListener(this);
        enableGoToPreviousRMButton(true);

        /*
         * Other buttons
         */
        LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        final int paddingTB = Pixels.convertDipsToPixels(2);
        final int paddingLR = Pixels.convertDipsToPixels(2);

        // Go to first zone

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(paramsButton);
        _buttonGoToFirstRM.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        // Close

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(paramsButton);
        _buttonClose.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        // Increase zoom

        _buttonIncreaseZoom = new ImageView(getContext());
        _buttonIncreaseZoom.setLayoutParams(paramsButton);
        _buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        _buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonIncreaseZoom.setOnClickListener(this);

        // Decrease zoom

        _buttonDecreaseZoom = new ImageView(getContext());
        _buttonDecreaseZoom.setLayoutParams(paramsButton);
        _buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        _buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonDecreaseZoom.setOnClickListener(this);

        // Go to Reflow

        _buttonGoToReflow = new ImageView(getContext());
        _buttonGoToReflow.setLayoutParams(paramsButton);
        _buttonGoToReflow.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
        _buttonGoToReflow.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToReflow.setOnClickListener(this);
        // Hides the reflow button here as well.
        enableGoToReflowButton(false);

        /*
         * Left layout
         */

        LinearLayout leftLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsLeftLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayout.setLayoutParams(paramsLeftLayout);
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        /*
         * Center background layout
         */

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterBackgroundLayout.topMargin = Pixels.convertDipsToPixels(8);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        // Only the centre group carries the bar background in this layout.
        centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonGoToReflow);
        centerBackgroundLayout.addView(_buttonDecreaseZoom);
        centerBackgroundLayout.addView(_buttonIncreaseZoom);
        centerBackgroundLayout.addView(_buttonClose);

        /*
         * Center layout
         */

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerLayout.addView(centerBackgroundLayout);

        /*
         * right layout
         */

        LinearLayout rightLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsRightLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayout.setLayoutParams(paramsRightLayout);
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped entirely while the superclass reports an animation in progress.
        if (isBeingAnimated())
            return;

        if (v == _buttonGoToFirstRM)
            performGoToFirstRM();
        else if (v == _buttonGoToNextRM) {
            // A tag other than TAG_BUTTON_ENABLE, such as after enableGoToNextRMButton(false),
            // makes this button quit instead of navigating.
            if (v.getTag() == TAG_BUTTON_ENABLE) {
                if (_RTL)
                    performGoToPreviousRM();
                else
                    performGoToNextRM();
            } else
                performQuit();
        } else if (v == _buttonGoToPreviousRM) {
            // Mirrors the next button: if enabled it navigates, honouring RTL, and otherwise it
            // quits.
            if (v.getTag() == TAG_BUTTON_ENABLE) {
                if (_RTL)
                    performGoToNextRM();
                else
                    performGoToPreviousRM();
            } else
                performQuit();
        } else if (v == _buttonDecreaseZoom)
            performDecreaseZoom();
        else if (v == _buttonIncreaseZoom)
            performIncreaseZoom();
        else if (v == _buttonClose)
            performQuit();
        else if (v == _buttonGoToReflow)
            perfomGoToReflow();
    }

    /**
     * Records the state in the tag that onClick reads and picks the matching drawable. The display
     * is measured again on each call, so the smartphone branch uses setImageResource and the
     * tablet branch uses setBackgroundResource, matching how each layout was built.
     */
    public void enableGoToNextRMButton(boolean enable) {
        if (enable) {
            _buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);
            if (!isAvailableWidth())
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);

            else
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        } else {
            _buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);
            if (!isAvailableWidth())
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
            else
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
        }
    }

    /**
     * Same scheme as the next button: the tag drives onClick, and the drawable kind follows the
     * same display measurement.
     */
    public void enableGoToPreviousRMButton(boolean enable) {
        if (enable) {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);
            if (!isAvailableWidth())
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
            else
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        } else {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);
            if (!isAvailableWidth())
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
            else
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
        }
    }

    /**
     * Unlike the edge buttons, this uses the view's enabled state, so a disabled button dispatches
     * no clicks. The disabled look is a background drawable, and enabling clears the background to
     * null through AQViewUtils.
     */
    public void enableIncreaseZoomRMButton(boolean enable) {
        if (enable) {
            _buttonIncreaseZoom.setEnabled(true);
            AQViewUtils.setBackgroundDrawable(_buttonIncreaseZoom, null);
        } else {
            _buttonIncreaseZoom.setEnabled(false);
            _buttonIncreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Same scheme as the zoom-in button.
     */
    public void enableDecreaseZoomRMButton(boolean enable) {
        if (enable) {
            _buttonDecreaseZoom.setEnabled(true);
            AQViewUtils.setBackgroundDrawable(_buttonDecreaseZoom, null);
        } else {
            _buttonDecreaseZoom.setEnabled(false);
            _buttonDecreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * The argument is only logged; the button ends up disabled, GONE and with the same background
     * on every call.
     */
    public void enableGoToReflowButton(boolean enable) {
        if (Debug.LOGENABLED)
            Log.d("reflow btn", "enable: " + enable);
        // The reflow button is always kept disabled and hidden
        _buttonGoToReflow.setEnabled(false);
        _buttonGoToReflow.setVisibility(GONE);
        _buttonGoToReflow.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setNavigationBarListener(INavigationBarListener listener) {
        _onRMDetectorBarListener = listener;
    }

    /**
     * The navigation and quit callbacks pass this bar, while the zoom and reflow callbacks take no
     * argument.
     */
    public void performGoToFirstRM() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.toFirst(this);
    }

    public void performGoToPreviousRM() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.toPrevious(this);
    }

    public void performGoToNextRM() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.toNext(this);
    }

    public void performQuit() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.quit(this);
    }

    public void performDecreaseZoom() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.decreaseZoom();
    }

    public void performIncreaseZoom() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.increaseZoom();
    }

    /**
     * Private and called only from onClick for the reflow button.
     */
    private void perfomGoToReflow() {
        if (_onRMDetectorBarListener != null)
            _onRMDetectorBarListener.goToReflow();
    }
}
