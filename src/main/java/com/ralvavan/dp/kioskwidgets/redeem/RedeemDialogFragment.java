/*
 * Shows a dialog where the user types a voucher code and sends it through KioskKitController, with
 * a progress overlay while the request runs. The code comes from the factory arguments or from
 * setRedeemCode and is prefilled into the field. Both the validate button and the keyboard's Done
 * action go through validateVoucher. The fragment passes itself as the voucher listener, so the
 * controller's success or failure callback first updates this dialog and then forwards the result
 * to an optional outer listener. The background setters only affect a view built after they are
 * called, because the drawables are read while the view is inflated.
 */
package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.SKSnackbar;

public class RedeemDialogFragment extends DialogFragment implements TextView.OnEditorActionListener, TextWatcher, KioskKitVoucherListener {

    /**
     * Bundle key that getInstance writes the code under and onCreateDialog reads it back from.
     */
    public static final String EXTRA_REDEEM_CODE = "EXTRA_VOUNCHER_CODE";

    /**
     * Null until initInflatedView runs; setRedeemCode relies on that to choose between writing the
     * field and storing the code for later.
     */
    protected EditText _codeEditTextView;

    protected TextView _validationTextView;

    protected FrameLayout _progressLayout;

    protected TextView _errorTextView;

    /**
     * The three drawables are optional; a null one leaves that view with the background from its
     * layout.
     */
    protected Drawable _validationButtonBackground;

    protected Drawable _popupBackground;

    protected Drawable _spinnerBackground;

    /**
     * Outer listener, told of each result after this fragment has handled it; may be null.
     */
    protected KioskKitVoucherListener _voucherListener;

    /**
     * Code waiting to be prefilled; null means the field starts empty.
     */
    private String _code;

    /**
     * A null code is allowed: getString then returns null, so the field is not prefilled.
     */
    public static RedeemDialogFragment getInstance(@Nullable String code) {
        Bundle args = new Bundle();
        args.putString(EXTRA_REDEEM_CODE, code);
        RedeemDialogFragment fragment = new RedeemDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A code given to setRedeemCode before the dialog is built wins over the factory's.
        if(getArguments() != null && _code == null)
        {
            _code = getArguments().getString(EXTRA_REDEEM_CODE);
        }
        // The theme applies to the dialog frame; the content view is inflated from the activity's
        // own inflater.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));
        builder.setView(initInflatedView());
        Dialog dial = builder.create();
        // Touching outside also closes the dialog while a request is still running; the completion
        // callback handles that case.
        dial.setCanceledOnTouchOutside(true);
        return dial;
    }

    private View initInflatedView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the AlertDialog hosts the view through setView.
        View inflatedView = inflater.inflate(R.layout.redeem_layout, null);

        TextView tempView = (TextView) inflatedView.findViewById(R.id.redeemEmailTextView);
        // The linked login replaces the layout's text only when one exists.
        if (!TextUtils.isEmpty(KioskKitController.getInstance(getActivity()).getLinkedLogin())) {
            tempView.setText(KioskKitController.getInstance(getActivity()).getLinkedLogin());
        }
        _codeEditTextView = (EditText) inflatedView.findViewById(R.id.redeemCodeEditText);
        // Both listeners must be registered before the prefill below, so that its setText reaches
        // afterTextChanged.
        _codeEditTextView.setOnEditorActionListener(this);
        _codeEditTextView.addTextChangedListener(this);

        _validationTextView = (TextView) inflatedView.findViewById(R.id.redeemValidateTextView);
        _validationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateVoucher();
            }
        });

        _progressLayout = (FrameLayout) inflatedView.findViewById(R.id.redeemProgressLayout);
        _errorTextView = (TextView) inflatedView.findViewById(R.id.redeemErrorTextView);

        setLayoutBackground(inflatedView, _validationTextView, _progressLayout);

        // Prefills the field with the code of the arguments, or of setRedeemCode before the view
        // existed.
        if(_code != null) {
            // Because the text watcher is already attached, this setText enables the validate
            // button for a non-empty code.
            _codeEditTextView.setText(_code);
        }

        return inflatedView;
    }

    /**
     * Only the drawables that were set replace a background; for example, with only the popup
     * drawable set, the button and spinner keep their layout backgrounds.
     */
    public void setLayoutBackground(View inflatedView, View validationTextView, View progressLayout) {
        if (_popupBackground != null) {
            AQViewUtils.setBackgroundDrawable(inflatedView, _popupBackground);
        }

        if (_validationButtonBackground != null) {
            AQViewUtils.setBackgroundDrawable(validationTextView, _validationButtonBackground);
        }

        if (_spinnerBackground != null) {
            AQViewUtils.setBackgroundDrawable(progressLayout, _spinnerBackground);
        }
    }

    private void validateVoucher() {
        // An empty field does nothing: no overlay and no request. The overlay is shown first so it
        // covers the dialog until a callback hides it.
        if (!TextUtils.isEmpty(_codeEditTextView.getText())) {
            _progressLayout.setVisibility(View.VISIBLE);
            // Passing this as the listener routes the result to onUseVoucherCompleted or
            // onUseVoucherFailed below.
            KioskKitController.getInstance(getActivity()).requestUseVoucher(_codeEditTextView.getText().toString(), this);
        }
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is consumed; any other action returns false so the system keeps its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // The keyboard is hidden before validating so the overlay and any error shake are not
            // covered by it.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            validateVoucher();

            handled = true;
        }
        return handled;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        // The button stays disabled while the field is empty, for example right after the last
        // character is deleted.
        _validationTextView.setEnabled(!TextUtils.isEmpty(_codeEditTextView.getText().toString()));
        _validationTextView.requestLayout();
    }

    private void showError() {
        // The shake animation on the field marks a code as rejected.
        Animation shake = AnimationUtils.loadAnimation(_codeEditTextView.getContext(), R.anim.redeem_edittext_translate);
        _codeEditTextView.startAnimation(shake);
    }

    /**
     * Callback for a successful validation. The outer listener is notified before dismiss, and the
     * snackbar is attached to the activity content view so it stays visible after the dialog has
     * gone. A dialog the user closed while the code was checked has left its activity: the
     * listener is still told, with no dismiss nor snackbar.
     */
    @Override public void onUseVoucherCompleted(String code) {
        _progressLayout.setVisibility(View.GONE);
        if (_voucherListener != null) {
            _voucherListener.onUseVoucherCompleted(code);
        }
        if (isAdded()) {
            dismiss();
            SKSnackbar.make(getActivity().findViewById(android.R.id.content), "Voucher Activated: " + code, 0).show();
        }
    }

    /**
     * On failure the dialog stays open so the code can be corrected. The progress overlay is
     * hidden, the error message is shown, the field shakes, and only then is the outer listener
     * told.
     */
    @Override public void onUseVoucherFailed(String code, ConnectionError error) {
        _progressLayout.setVisibility(View.GONE);
        _errorTextView.setText(error.getMessage());
        _errorTextView.setVisibility(View.VISIBLE);
        showError();
        if (_voucherListener != null) {
            _voucherListener.onUseVoucherFailed(code, error);
        }
    }

    public void setKioskKitVoucherListener(KioskKitVoucherListener voucherListener) {
        _voucherListener = voucherListener;
    }

    public void setValidateButtonBackground(Drawable drawable) {
        _validationButtonBackground = drawable;
    }

    public void setPopupBackground(Drawable drawable) {
        _popupBackground = drawable;
    }

    public void setSpinnerBackground(Drawable drawable) {
        _spinnerBackground = drawable;
    }

    /**
     * Before the view exists the code is kept for the prefill; afterwards it goes straight into
     * the field, which also refreshes the button through afterTextChanged.
     */
    public void setRedeemCode(String code) {
        if(_codeEditTextView != null) {
            _codeEditTextView.setText(code);
        } else {
            _code = code;
        }
    }
}
