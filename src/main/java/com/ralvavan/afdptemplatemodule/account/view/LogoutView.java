/*
 * Sign-out form. onFinishInflate finds the user name and logout button, tints the button and fills
 * in the name through refreshUI. A click tracks the logout, shows the progress layout and asks the
 * controller to unlink. onAccountUnlinked then hides the progress and either tells the
 * AccountListener or shows the error message.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;

/**
 * View shown while an account is linked: its login and the button that unlinks the device through
 * the kiosk's account controller.
 */
public class LogoutView extends AccountView {

    protected TextView _userNameTextView;
    protected TextView _logoutBtn;

    public LogoutView(Context context) {
        this(context, null);
    }

    public LogoutView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LogoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _userNameTextView = (TextView) findViewById(R.id.accountUserName);
        _logoutBtn = (TextView) findViewById(R.id.logoutBtn);
        // Tinted here directly, because this form does not pass its button to setLayoutBackground.
        _logoutBtn.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
        _logoutBtn.setTextColor(_oppositeColor);
        _logoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before unlinking, while the controller's user data still holds the
                // account.
                trackAndSendAnalyticsEvent(_accountController.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_logout);
                displayProgressBar();
                _accountController.unlinkDeviceWithUser();
            }
        });
        // Fills in the user name as soon as the views exist.
        refreshUI();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // With no user connected, or in the layout editor, the name keeps its previous text.
        if (_accountController != null && _accountController.isUserConnected()) {
            _userNameTextView.setText(_accountController.getUsername());
        }
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }

    @Override
    public void onAccountLinked(String email, ConnectionError error) {

    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {
        // Only the form on screen answers; a user-cancelled request shows nothing.
        if (isShown()) {
            hideProgressBar();
            if (ConnectionError.isSuccess(error)) {
                if (_accountListener != null) {
                    _accountListener.onAccountUnlinked();
                }
            } else if (error != null && error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
                displayMessage(error.getMessage(), true);
            }
        }
    }
}
