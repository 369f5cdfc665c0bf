/*
 * Sign-in form. One text watcher on the login and password fields enables the login button only
 * while both hold non-blank text. The button, and Done on the password field, call
 * validateConnection, which either shakes the empty fields or shows the progress layout and asks
 * the controller to link the device. The controller's answer arrives in onAccountLinked, which
 * hides the progress and then either tracks the login and tells the AccountListener, or shows the
 * error.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.framework.utils.view.EditTextUtils;

/**
 * View that displays the sign in form: login and password, linked to the account through the
 * kiosk's account controller.
 */
public class LoginView extends AccountView implements TextView.OnEditorActionListener {

    protected EditText _passwordInput;
    protected TextView _loginBtn;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        // The -1 reaches AccountView, which turns it into 0, meaning no default style.
        this(context, attrs, -1);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must hold the login field, the password field and the login button, since all
        // three are used here without null checks.
        _loginInput.setOnEditorActionListener(this);

        _passwordInput = (EditText) findViewById(R.id.loginPassword);
        _passwordInput.setOnEditorActionListener(this);
        // Keeps the password field in the default font, the same as the login field.
        _passwordInput.setTypeface(Typeface.DEFAULT);

        _loginBtn = (TextView) findViewById(R.id.loginBtn);
        _loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                validateConnection();
            }
        });

        // One watcher serves both fields, so an edit in either one re-evaluates the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginBtn();
            }
        };
        _loginInput.addTextChangedListener(watcher);
        _passwordInput.addTextChangedListener(watcher);

        // Runs after the views are found, because both calls tint them.
        setLayoutBackground(getRootView(), _loginBtn, _progressLayout);
        setColor();
        // Sets the first state, which is disabled while both fields are empty.
        updateLoginBtn();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // The typed login stays; only the password is cleared, and the button state follows.
        _passwordInput.setText("");
        updateLoginBtn();
    }

    @Override
    protected void setColor() {
        super.setColor();
        // The password cursor gets the same dark colour as the login cursor.
        EditTextUtils.setCursorDrawableColor(_passwordInput, _darkColor);
        _loginBtn.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void updateLoginBtn() {
        updateButton(_loginBtn, isFieldSet(_loginInput) && isFieldSet(_passwordInput));
    }

    /**
     * Sends login and password to the account controller; the answer comes back in
     * onAccountLinked.
     */
    private void validateConnection() {
        // Done on the password field can reach here while the button is disabled, so both fields
        // are checked again.
        if (!isFieldSet(_loginInput) || !isFieldSet(_passwordInput)) {
            displayMessage(getResources().getString(R.string.login_error_toast), true);
            launchInputErrorAnimation(_loginInput);
            launchInputErrorAnimation(_passwordInput);
            return;
        }
        hideKeyboard();
        displayProgressBar();
        // The login is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces in it are kept.
        _accountController.linkDeviceWithUser(_loginInput.getText().toString().trim(), _passwordInput.getText().toString(), true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Done on the login moves to the password; Done on the password signs in.
        if (actionId == EditorInfo.IME_ACTION_DONE && v == _loginInput) {
            _passwordInput.requestFocus();
            handled = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && v == _passwordInput) {
            validateConnection();
        }
        // Done on the password field returns false, so the editor's default handling of the action
        // still runs; Done on the login field is consumed after focus moves.
        return handled;
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }

    @Override
    public void onAccountLinked(String email, ConnectionError error) {
        // Register links through the same controller: only the sign in shown answers here.
        if (isShown()) {
            hideProgressBar();
            // The login is tracked before the listener hears of it, using the account the
            // controller now holds.
            if (ConnectionError.isSuccess(error)) {
                trackAndSendAnalyticsEvent(_accountController.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_login);
                if (_accountListener != null) {
                    _accountListener.onAccountLinked();
                }
            } else if (error != null && error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
                displayMessage(error.getMessage(), true);
                launchInputErrorAnimation(_loginInput);
                launchInputErrorAnimation(_passwordInput);
            }
        }
    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {

    }
}
