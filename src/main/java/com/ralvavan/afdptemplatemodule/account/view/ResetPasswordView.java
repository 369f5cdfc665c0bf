/*
 * Password reset form built on AccountView: after inflation it finds and colors the send and back
 * buttons and keeps the send button enabled only while the login input holds text.
 * displayNotification hides the keyboard, shows progress and asks _accountController to reset the
 * password for the entered login. Its callback hides progress, then either hands a mail-sent
 * message to the account listener for the login view or shows an error in _messageTextView. The
 * back button is disabled while progress is displayed.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;

/**
 * View that displays ResetPassword form.
 */
public class ResetPasswordView extends AccountView {

    private TextView _sendEmailBtn;
    protected TextView _backBtn;

    public ResetPasswordView(Context context) {
        this(context, null);
    }

    public ResetPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In layout preview nothing is looked up or wired, so the button fields stay null.
        if (!isInEditMode()) {
            _sendEmailBtn = (TextView) findViewById(R.id.sendEmail);
            _backBtn = (TextView) findViewById(R.id.backButtonFromReset);
            // The back button takes _darkColor for both its tint and text, unlike the send button,
            // which uses _oppositeColor for text.
            _backBtn.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
            _backBtn.setTextColor(_darkColor);
            // setColor dereferences _sendEmailBtn, so it must run after the lookup above.
            setColor();
            initSendEmailBtn();

        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        updateButton(_sendEmailBtn, isButtonEnabled());
    }

    @Override
    protected void setColor() {
        super.setColor();
        _sendEmailBtn.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
        _sendEmailBtn.setTextColor(_oppositeColor);
    }

    private void initSendEmailBtn() {
        // Sets the initial state before any typing, e.g. an empty login leaves the button
        // disabled.
        updateButton(_sendEmailBtn, isButtonEnabled());

        _loginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // By onTextChanged the input already holds the new text, so isButtonEnabled sees
                // the edit that triggered it.
                updateButton(_sendEmailBtn, isButtonEnabled());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean isButtonEnabled() {
        // Any non-empty text counts, including whitespace only: " " has length 1 and enables the
        // button.
        return !TextUtils.isEmpty(_loginInput.getText().toString());
    }

    /**
     * Display the forgotten password notification
     */
    public void displayNotification() {
        displayProgressBar();
        hideKeyboard();

        // The login is read once when the request starts; later edits do not change it.
        _accountController.resetPassword(_loginInput.getText().toString(), new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError error) {
                // Progress is hidden before either outcome branch, re-enabling the back button.
                hideProgressBar();
                Resources resources = getResources();
                // Success is recognised by identity with the NO_ERROR constant; with no listener
                // set, the success message is not shown anywhere.
                if (error == ConnectionError.NO_ERROR) {
                    if (_accountListener != null) {
                        _accountListener.onDisplayMessageToLoginView(resources.getString(R.string.account_reset_password_mail_sent), false);
                    }
                } else {
                    String message;
                    // Mail-send failures and missing connectivity get the not-sent message plus an
                    // input shake; any other error type gets the generic error message without
                    // animation.
                    if (error.getType() == ConnectionError.ConnectionErrorType.SendMailFailedError ||
                            error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
                        message = resources.getString(R.string.account_reset_password_mail_not_sent);
                        launchInputErrorAnimation(_loginInput);

                    } else {
                        message = resources.getString(R.string.account_reset_password_mail_error);
                    }

                    // Errors are shown directly in this view's message text rather than handed to
                    // the listener.
                    _messageTextView.setText(message);
                    _messageTextView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    protected void displayProgressBar() {
        _backBtn.setEnabled(false);
        _backBtn.setTextColor(getButtonColor(false));
        super.displayProgressBar();
    }

    @Override
    protected void hideProgressBar() {
        _backBtn.setEnabled(true);
        super.hideProgressBar();
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }

    @Override
    public void onAccountLinked(String email, ConnectionError error) {

    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {

    }
}
