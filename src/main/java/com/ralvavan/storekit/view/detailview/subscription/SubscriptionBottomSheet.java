/*
 * Shows the subscription list as a bottom sheet that opens fully expanded and closes when it
 * collapses. onCreate computes the sheet size from the screen and sets up the state callback.
 * onCreateView sizes the list and fills it from the same argument keys that the activity reads
 * from its extras. onResume, after the dialog has attached the view, configures the behavior,
 * window width and callback, then expands the sheet.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;

import java.util.List;

public class SubscriptionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Caps the sheet width, in pixels, on tablets in landscape.
     */
    private static final int DEFAULT_WIDTH = 1800;
    /**
     * Fraction of the screen height used for the list on tablets.
     */
    private static final double PERCENT_HEIGHT = 0.7;

    private BottomSheetBehavior _behavior;
    private BottomSheetBehavior.BottomSheetCallback _callback;
    private int _peekHeight;
    private boolean _isHideable;
    private int _width;
    private int _height;
    private View _rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeUI();
    }

    private void initializeUI() {

        // A peek height of 0 combined with hideable means the collapsed state shows nothing, which
        // the callback turns into a dismiss.
        _peekHeight = 0;
        _isHideable = true;

        calculateBottomSheetSize();

        _callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // With a zero peek height, collapsing hides the sheet
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Dismissing removes the fragment instead of leaving an invisible collapsed
                    // sheet.
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        };
    }

    /**
     * Phones use the full screen. Tablets use 70% of the height, and in landscape the width is
     * capped. For example, a tablet in landscape at 2560x1600 gets a width of 1800 and a height of
     * 1120, while a tablet in portrait at 1600x2560 gets 1600 and 1792.
     */
    private void calculateBottomSheetSize() {

        int orientation = getResources().getConfiguration().orientation;
        boolean isTablet = getResources().getBoolean(R.bool.app_is_tablet);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        if (!isTablet) {

            _width = screenSize.x;
            _height = screenSize.y;
        } else {

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                _width = screenSize.x;
                _height = (int) (screenSize.y*PERCENT_HEIGHT);
            } else {

                if (screenSize.x < DEFAULT_WIDTH) {
                    _width = screenSize.x;
                } else {
                    _width = DEFAULT_WIDTH;
                }

                _height = (int) (screenSize.y*PERCENT_HEIGHT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _rootView = inflater.inflate(R.layout.subscription_new_view, container, false);

        SubscriptionNewListView listView = (SubscriptionNewListView) _rootView.findViewById(R.id.list_view);
        // Only the list height is fixed; its width fills the sheet.
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _height));

        if(getArguments() != null) {
            String titleId = getArguments().getString("subscription_title_ID_key");
            String fromView = getArguments().getString("subscription_from_view_key");
            List<String> skuList =  getArguments().getStringArrayList("subscription_sku_list_key");

            // A non-empty title id takes priority over the SKU list, as in the activity.
            if(!TextUtils.isEmpty(titleId)) {
                listView.updateModel(titleId);
            }
            else {
                listView.updateModel(skuList);
            }

            if(!TextUtils.isEmpty(fromView)) {
                listView.setFromView(fromView);
            }
        }

        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sheet's parent view exists only after the dialog has added the content, so the
        // behavior is looked up here rather than in onCreateView. This runs on every resume.
        initBehavior(_rootView, getDialog());

        // The sheet is forced open in full on each resume, skipping the zero peek height.
        _behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initBehavior(View rootView, Dialog dialog) {
        // The behavior belongs to the sheet container that wraps the root view, not to the root
        // view itself.
        _behavior = BottomSheetBehavior.from((View) rootView.getParent());
        _behavior.setPeekHeight(_peekHeight);
        _behavior.setHideable(_isHideable);

        if (_width > 0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The current window attributes are copied so that only the width and height change.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = _width;

            dialog.getWindow().setAttributes(lp);

            // show is called again to apply the new window size.
            dialog.show();
        }

        if (_callback != null) {
            _behavior.setBottomSheetCallback(_callback);
        }
    }
}
