/*
 * Shows any layout resource as a bottom sheet dialog that opens fully expanded and closes itself
 * once dragged down to the collapsed state. onCreate builds the state callback, onCreateView
 * inflates the layout and hands it to the optional updater, and onResume binds the sheet behavior
 * to the inflated view's parent. Only the layout id survives recreation, through the saved state
 * bundle.
 */
package com.ralvavan.framework.utils.view.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GenericBottomSheet extends BottomSheetDialogFragment {
    @LayoutRes
    private int _layoutRes;
    private View _rootView;

    private BottomSheetBehavior _behavior;
    private BottomSheetBehavior.BottomSheetCallback _callback;
    private BottomSheetUpdater _updater;
    private boolean _isHideable = true;
    private int _peekHeight = 0;
    private static final String KEY_LAYOUT_RES = "generic_bottom_sheet_layout_res";

    public void setLayoutRes(@LayoutRes int layoutRes){
        _layoutRes = layoutRes;
    }

    public void setPeekHeight(int peekHeight){
        _peekHeight = peekHeight;
    }

    public void isHideable(boolean canHide){
        _isHideable = canHide;
    }

    public View getRootView() {
        return _rootView;
    }

    public void setBottomSheetUpdater(BottomSheetUpdater updater){
        _updater = updater;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current id when the bundle lacks the key.
            _layoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES, _layoutRes);
        }
        // initializeUI resets peek height to 0 and hideable to true, so values given to
        // setPeekHeight or isHideable before onCreate are replaced; values set later, before
        // onResume, reach initBehavior.
        initializeUI();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The updater and the peek and hide settings are not saved, only the layout id.
        outState.putInt(KEY_LAYOUT_RES, _layoutRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(_layoutRes, container, false);

        // The updater only gets the view here, so it must be set before onCreateView runs.
        if(_updater != null) {
            _updater.initView(_rootView);
        }

        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs _rootView from onCreateView; its parent is the dialog's sheet container, which
        // carries the behavior.
        initBehavior(_rootView, getDialog());
        _behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initializeUI() {
        _peekHeight = 0;
        _isHideable = true;
        _callback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With a peek height of 0, a collapsed sheet shows nothing, so it is dismissed
                // instead.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
    }

    private void initBehavior(View rootView, Dialog dialog) {
        _behavior = BottomSheetBehavior.from((View) rootView.getParent());
        _behavior.setPeekHeight(_peekHeight);
        _behavior.setHideable(_isHideable);

        dialog.show();

        if (_callback != null) {
            _behavior.setBottomSheetCallback(_callback);
        }
    }

    public interface BottomSheetUpdater {
        void initView(View rootView);
    }
}
