package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Implementation of the {@link RemoveableLinearLayout} with buttons "go to next RM" / "go to previous RM" / "go to first RM" / "Close".
 * <P>
 * This kind of INavigationView is designed for reading mode in pages+zones.<BR />
 * </P>
 */
public class NavigationView extends RemoveableLinearLayout implements OnClickListener {

    private final static String LOG_TAG = "NavigationView";

    private static String TAG_BUTTON_ENABLE = "ButtonEnable";
    private static String TAG_BUTTON_DISABLE = "ButtonDisable";

    private ImageView _buttonGoToNextRM;
    private ImageView _buttonGoToPreviousRM;
    private ImageView _buttonGoToFirstRM;
    private ImageView _buttonClose;
    private ImageView _buttonIncreaseZoom;
    private ImageView _buttonDecreaseZoom;

    private boolean _RTL;

    private INavigationBarListener _barListener;

    /**
     * Constructor with the boolean parameter which is setting the reading mode.
     *
     * @param context Calling context
     * @param rightToLeft <code>true</code> if the reading mode is Right-To-Left, <code>false</code> otherwise.
     */
    public NavigationView(Context context, boolean rightToLeft) {
        super(context);

        _RTL = rightToLeft;

        // Both the layout choice and the later image choice in the enable methods call
        // isAvailableWidth(). Each enable method's result only fits the layout if the test gives
        // the same answer as it did here.
        if (!isAvailableWidth()) {
            buildUIForSmartphone();
        } else {
            buildUIForTablet();
        }

    }

    /**
     * Constructor
     *
     * @param context Calling context
     */
    public NavigationView(Context context) {
        this(context, false);
    }

    /**
     * Tells whether the screen is large enough for the tablet layout.
     *
     * @return <code>true</code> if both screen dimensions exceed 550 pixels, <code>false</code> otherwise (smartphone).
     */
    public boolean isAvailableWidth() {
        // getContext() is cast to Activity, so this view must be created with an Activity context.
        // Any other Context throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both dimensions must exceed 550 pixels, whatever the orientation. For example, 600x1024
        // gets the tablet layout, while 540x960 and 550x2000 get the smartphone layout. Because
        // both sides are tested, rotating the device gives the same result.
        return !(metrics.heightPixels <= 550 || metrics.widthPixels <= 550);
    }

    /**
     * Building the user interface for a smartphone.<BR />
     * Used by the constructor.
     * <P>
     * NavigationView's layout :
     * <UL>
     * <LI>linear horizontal</LI>
     * <LI>gravity center</LI>
     * <LI>background shaded</LI>
     * </UL>
     * 3 zones :
     * <UL>
     * <LI>left : <I>previous zones</I> button</LI>
     * <LI>center : 4 buttons</LI>
     * <UL>
     * <LI><I>go to first zone</I> button</LI>
     * <LI><I>decrease zoom</I> button</LI>
     * <LI><I>increase zoom</I> button</LI>
     * <LI><I>close</I> buttons</LI>
     * </UL>
     * <LI>right : <I>next zones</I> button</LI>
     * </UL>
     * </P>
     */
    public void buildUIForSmartphone() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // On smartphones the shaded background covers the whole bar. The tablet layout puts it
        // only behind the centre group.
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToNextRM.setOnClickListener(this);
        // This must run after the button is created, since it sets the tag and image on
        // _buttonGoToNextRM. Without it the tag stays null, and onClick would treat the button as
        // disabled and quit.
        enableGoToNextRMButton(true);

        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToPreviousRM.setOnClickListener(this);
        // This sets the initial enabled tag and image for the previous button. The call has to
        // come after the button is created.
        enableGoToPreviousRMButton(true);

        // This single LayoutParams object is shared by the four centre buttons. Changing it for
        // one button changes it for all of them.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // This gives 2 dp of padding on every side of each centre button, converted to pixels for
        // the current density.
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

        _buttonIncreaseZoom = new ImageView(getContext());
        _buttonIncreaseZoom.setLayoutParams(paramsButton);
        _buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        _buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonIncreaseZoom.setOnClickListener(this);

        _buttonDecreaseZoom = new ImageView(getContext());
        _buttonDecreaseZoom.setLayoutParams(paramsButton);
        _buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        _buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonDecreaseZoom.setOnClickListener(this);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonDecreaseZoom);
        centerBackgroundLayout.addView(_buttonIncreaseZoom);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 makes the centre column take all remaining width. This pushes the previous and
        // next buttons to the two edges of the bar.
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        // The centre group sits at the bottom, aligned with the side buttons, which also use
        // BOTTOM gravity.
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayout.addView(centerBackgroundLayout);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        // The order of addView sets the on-screen order: previous on the left, then the centre,
        // then next on the right. Right-to-left mode does not reorder the views; only the click
        // actions are swapped.
        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    /**
     * Building the user interface for a tablet.<BR />
     * Used by the constructor.
     * <P>
     * NavigationView's layout :
     * <UL>
     * <LI>linear horizontal</LI>
     * <LI>gravity center</LI>
     * </UL>
     * 3 zones :
     * <UL>
     * <LI>left : <I>previous zones</I> button</LI>
     * <LI>center : shaded background with 4 buttons</LI>
     * <UL>
     * <LI><I>go to first zone</I> button</LI>
     * <LI><I>decrease zoom</I> button</LI>
     * <LI><I>increase zoom</I> button</LI>
     * <LI><I>close</I> buttons</LI>
     * </UL>
     * <LI>right : <I>next zones</I> button</LI>
     * </UL>
     * </P>
     */
    public void buildUIForTablet() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        // Unlike the smartphone layout, no scale type is set here. The tablet images are applied
        // as backgrounds by the enable methods, not with setImageResource.
        _buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToNextRM.setOnClickListener(this);
        enableGoToNextRMButton(true);

        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _buttonGoToPreviousRM.setOnClickListener(this);
        enableGoToPreviousRMButton(true);

        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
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

        _buttonIncreaseZoom = new ImageView(getContext());
        _buttonIncreaseZoom.setLayoutParams(paramsButton);
        _buttonIncreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
        _buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonIncreaseZoom.setOnClickListener(this);

        _buttonDecreaseZoom = new ImageView(getContext());
        _buttonDecreaseZoom.setLayoutParams(paramsButton);
        _buttonDecreaseZoom.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        _buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
        _buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
        _buttonDecreaseZoom.setOnClickListener(this);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        leftLayout.setGravity(Gravity.BOTTOM);
        leftLayout.addView(_buttonGoToPreviousRM);

        LinearLayout centerBackgroundLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterBackgroundLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        centerBackgroundLayout.setLayoutParams(paramsCenterBackgroundLayout);
        centerBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerBackgroundLayout.setGravity(Gravity.CENTER);
        // On tablets only the centre group gets the shaded background.
        centerBackgroundLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerBackgroundLayout.addView(_buttonGoToFirstRM);
        centerBackgroundLayout.addView(_buttonDecreaseZoom);
        centerBackgroundLayout.addView(_buttonIncreaseZoom);
        centerBackgroundLayout.addView(_buttonClose);

        LinearLayout centerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsCenterLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsCenterLayout.weight = 1;
        centerLayout.setLayoutParams(paramsCenterLayout);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayout.addView(centerBackgroundLayout);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(_buttonGoToNextRM);

        addView(leftLayout);
        addView(centerLayout);
        addView(rightLayout);
    }

    /**
     * This method check the type of the {@link View} and call an internal method.
     * <UL>
     * <LI><I>Next RM</I> button : {@link #performGoToNextRM()}</LI>
     * <LI><I>Previous RM</I> button : {@link #performGoToPreviousRM()}</LI>
     * <LI><I>First RM</I> button : {@link #performGoToFirstRM()}</LI>
     * <LI><I>Increase zoom</I> button : {@link #performIncreaseZoom()}</LI>
     * <LI><I>Decrease zoom</I> button : {@link #performDecreaseZoom()}</LI>
     * <LI><I>quit</I> button : {@link #performQuit()}</LI>
     * </UL>
     * <p/>
     * The next and previous buttons are swapped when the reading mode is RTL.
     * A disabled next or previous button quits instead.
     *
     * @param v The {@link View}, which the user interact with
     * @see #isBeingAnimated()
     * @see #performDecreaseZoom()
     * @see #performGoToFirstRM()
     * @see #performGoToNextRM()
     * @see #performGoToPreviousRM()
     * @see #performIncreaseZoom()
     * @see #performQuit()
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while isBeingAnimated() reports true, so a tap during a show or hide
        // animation never reaches the listener.
        if (!isBeingAnimated()) {

            if (v == _buttonGoToFirstRM) {
                performGoToFirstRM();

            } else if (v == _buttonGoToNextRM) {
                // The tag is compared by reference, not with equals(). This only matches when the
                // tag was set from the TAG_BUTTON_ENABLE constant itself, as
                // enableGoToNextRMButton does. Any other string with the same text would be
                // treated as disabled and would quit.
                if (v.getTag() == TAG_BUTTON_ENABLE) {
                    // In right-to-left reading the on-screen "next" button means going back in
                    // reading order, so the two actions are swapped here and in the
                    // previous-button branch.
                    if (_RTL) {
                        performGoToPreviousRM();
                    } else {
                        performGoToNextRM();
                    }
                } else {
                    // A disabled next button acts as an exit. This covers any tag other than
                    // TAG_BUTTON_ENABLE, including a null tag.
                    performQuit();
                }

            } else if (v == _buttonGoToPreviousRM) {

                // This is the same reference comparison as for the next button. The tag has to
                // come from enableGoToPreviousRMButton.
                if (v.getTag() == TAG_BUTTON_ENABLE) {
                    if (_RTL) {
                        performGoToNextRM();
                    } else {
                        performGoToPreviousRM();
                    }
                } else {
                    // A disabled previous button quits, matching the "end" image set by
                    // enableGoToPreviousRMButton(false).
                    performQuit();
                }

            } else if (v == _buttonDecreaseZoom) {
                performDecreaseZoom();

            } else if (v == _buttonIncreaseZoom) {
                performIncreaseZoom();

            } else if (v == _buttonClose) {
                performQuit();
            }

        }
    }

    /**
     * Allow to enable or disable the "Next RM" button.<BR />
     * A disabled button becomes an "exit" button.
     *
     * @param enable <code>true</code> to enable the <I>next RM</I> button, <code>false</code> to disable it.
     */
    public void enableGoToNextRMButton(boolean enable) {
        // The tag, not View.setEnabled, records the state, so a disabled button still receives
        // clicks and onClick turns them into a quit.
        if (enable) {
            _buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);

            // The smartphone layout sets the foreground image, and the tablet layout sets the
            // background. An image set for one layout is not cleared when switching to the other.
            if (!isAvailableWidth()) {
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
            } else {
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
            }

        } else {
            _buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);

            if (!isAvailableWidth()) {
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
            } else {
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
            }

        }
    }

    /**
     * Allow to enable or disable the "Previous RM" button.<BR />
     * A disabled button becomes an "exit" button.
     *
     * @param enable <code>true</code> to enable the <I>previous RM</I> button, <code>false</code> to disable it.
     */
    public void enableGoToPreviousRMButton(boolean enable) {
        // This works like enableGoToNextRMButton. The tag drives onClick, and the image source
        // depends on the same width test used by the constructor.
        if (enable) {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);

            if (!isAvailableWidth()) {
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
            } else {
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
            }

        } else {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);

            if (!isAvailableWidth()) {
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
            } else {
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
            }

        }
    }

    /**
     * Allow to enable or disable the "Increase zoom" button.
     *
     * @param enable <code>true</code> to enable the <I>increase zoom</I> button, <code>false</code> to disable it.
     */
    public void enableIncreaseZoomRMButton(boolean enable) {
        // Zoom buttons use View.setEnabled, so a disabled zoom button does not deliver clicks at
        // all. This differs from the next and previous buttons, which quit when disabled.
        if (enable) {
            _buttonIncreaseZoom.setEnabled(true);
            // Enabling clears the background drawable, leaving only the icon. Disabling adds the
            // afdpreader_navigation_bar_enable_button background instead.
            AQViewUtils.setBackgroundDrawable(_buttonIncreaseZoom, null);
        } else {
            _buttonIncreaseZoom.setEnabled(false);
            _buttonIncreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
    }

    /**
     * Allow to enable or disable the "Decrease zoom" button.
     *
     * @param enable <code>true</code> to enable the <I>decrease zoom</I> button, <code>false</code> to disable it.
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
     * Allow to define a {@link INavigationBarListener} which will be notified when the user has interacted with the view
     * (for example when one of the buttons has been clicked).
     * <p/>
     *
     * @param listener The {@link INavigationBarListener} which will be notified.
     */
    public void setBarListener(INavigationBarListener listener) {
        // The listener may be null. Every perform method then does nothing.
        this._barListener = listener;
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user wants to go to the first reading motion.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performGoToFirstRM() {
        if (_barListener != null) {
            _barListener.toFirst(this);
        }
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user wants to go to the previous reading motion.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performGoToPreviousRM() {
        if (_barListener != null) {
            _barListener.toPrevious(this);
        }
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user wants to go to the next reading motion.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performGoToNextRM() {
        if (_barListener != null) {
            _barListener.toNext(this);
        }
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user quit the {@link NavigationView}.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performQuit() {
        if (_barListener != null) {
            _barListener.quit(this);
        }
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user wants to decrease the zoom.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performDecreaseZoom() {
        if (_barListener != null) {
            // Zoom callbacks take no argument, unlike the navigation and quit callbacks, which
            // receive this view.
            _barListener.decreaseZoom();
        }
    }

    /**
     * Allow to tell the {@link INavigationBarListener} that the user wants to increase the zoom.<BR />
     * DO NOTHING if the listener is null.
     *
     * @see #setBarListener(INavigationBarListener)
     */
    public void performIncreaseZoom() {
        if (_barListener != null) {
            _barListener.increaseZoom();
        }
    }
}
