/*
 * Shared behaviour of the account forms. Each subclass inflates its own children, and
 * onFinishInflate here first picks out the optional login field, message line and progress layout,
 * then the subclass looks up its own. Outside the layout editor, the constructor reads the account
 * controller and two theme colours once; the helpers below use those colours to tint cursors,
 * buttons and messages. The form is registered with the controller only between attach and detach.
 * Subclasses answer the controller's callbacks by toggling the progress layout, showing a message
 * or calling the AccountListener.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.framework.utils.view.EditTextUtils;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Base of the account forms of AccountDialogFragment: the login field, a message line and a
 * progress layout, found in the form's own children. The form listens to the kiosk's account
 * controller while it is attached to a window, and reports to the AccountListener.
 */
public abstract class AccountView extends LinearLayout implements AccountControllerListener {

    /**
     * Null in a form whose layout has no login field.
     */
    protected EditText _loginInput;
    protected TextView _messageTextView;
    protected View _progressLayout;

    /**
     * Null in the layout editor, because the constructor skips the lookup there; the attach and
     * detach hooks check for it.
     */
    protected AccountControllerInterface _accountController;
    protected AccountListener _accountListener;

    /**
     * Theme colours read once at construction; both stay 0 in the layout editor.
     */
    protected int _darkColor;
    protected int _oppositeColor;

    public AccountView(Context context) {
        this(context, null);
    }

    public AccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Subclasses pass -1 as "no default style".
        super(context, attrs, Math.max(defStyleAttr, 0));
        setOrientation(VERTICAL);
        // The layout editor's preview runs without the app's singletons, so the controller and
        // colours are read only on a device.
        if (!isInEditMode()) {
            _accountController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getAccountController();
            _darkColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
            _oppositeColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryOppositeColor();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The logout form has no login field; every use below checks for it.
        _loginInput = (EditText) findViewById(R.id.login);
        _messageTextView = (TextView) findViewById(R.id.accountMessage);
        _progressLayout = findViewById(R.id.accountProgressLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_accountController != null) {
            // Paired with the removal in onDetachedFromWindow, so the controller holds the form
            // only while it is attached.
            _accountController.addAccountControllerListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the controller would keep calling a form that is no longer in a
        // window.
        if (_accountController != null) {
            _accountController.removeAccountControllerListener(this);
        }
        super.onDetachedFromWindow();
    }

    public void setAccountListener(AccountListener listener) {
        _accountListener = listener;
    }

    /**
     * Back to the form's first state: no message, no progress.
     */
    public void refreshUI() {
        if (_messageTextView != null) {
            _messageTextView.setText("");
            _messageTextView.setVisibility(GONE);
        }
        hideProgressBar();
    }

    public void setLogin(String login) {
        if (_loginInput != null) {
            // A null login clears the field rather than showing the text "null".
            _loginInput.setText(login == null ? "" : login);
        }
    }

    public String getLogin() {
        // Forms without a login field report an empty login instead of null.
        return _loginInput == null ? "" : _loginInput.getText().toString();
    }

    protected void setColor() {
        if (_loginInput != null) {
            // Only the login cursor is tinted here; subclasses override this to tint their own
            // fields too.
            EditTextUtils.setCursorDrawableColor(_loginInput, _darkColor);
        }
    }

    /**
     * Colours the form's action button and its progress layout with the kiosk theme.
     */
    protected void setLayoutBackground(View rootView, TextView actionButton, View progressLayout) {
        if (actionButton != null && actionButton.getBackground() != null) {
            actionButton.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (progressLayout != null) {
            // Half-transparent white over the form while a request runs.
            progressLayout.setBackgroundColor(Color.argb(128, 255, 255, 255));
        }
    }

    /**
     * Text colour of an action button in the given state.
     */
    protected int getButtonColor(boolean enabled) {
        // Enabled buttons take the theme's opposite colour, disabled ones light grey.
        return enabled ? _oppositeColor : Color.LTGRAY;
    }

    protected void updateButton(TextView button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            button.setTextColor(getButtonColor(enabled));
        }
    }

    protected boolean isFieldSet(EditText field) {
        // The text is trimmed first, so a field holding only "  " counts as empty; a null field
        // counts as not set.
        return field != null && !TextUtils.isEmpty(field.getText().toString().trim());
    }

    public void displayMessage(String message, boolean isAnError) {
        if (_messageTextView != null) {
            _messageTextView.setText(message);
            // Errors are shown in red; other messages use the theme's dark colour.
            _messageTextView.setTextColor(isAnError ? Color.RED : _darkColor);
            _messageTextView.setVisibility(VISIBLE);
        }
    }

    protected void displayProgressBar() {
        if (_progressLayout != null) {
            _progressLayout.setVisibility(VISIBLE);
        }
    }

    protected void hideProgressBar() {
        if (_progressLayout != null) {
            _progressLayout.setVisibility(GONE);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this form's window token, so the keyboard closes whichever of the form's fields
            // has focus.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Shakes the input sideways to show it holds a wrong value.
     */
    protected void launchInputErrorAnimation(View input) {
        if (input != null) {
            // Moves from 0 to 10 px along x. With CycleInterpolator(5) the offset follows a sine
            // wave of 5 cycles, so over the 500 ms it swings between -10 and +10 px five times,
            // 100 ms per cycle.
            TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
            shake.setDuration(500);
            shake.setInterpolator(new CycleInterpolator(5));
            input.startAnimation(shake);
        }
    }

    /**
     * Sends an account event of the given type; login and logout are also tracked as such.
     */
    protected void trackAndSendAnalyticsEvent(Account account, ModuleTrackingImpl.ModuleTrackingType type) {
        DefaultAnalyticsEvent event = new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event");
        if (account != null) {
            // The account's encrypted mail serves as the user id; with no account, the event goes
            // out without one.
            event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID, account.getCryptedMail());
        }

        AnalyticsDispatcherInterface analyticsController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController();
        // Only login and logout get the extra tracking call; every type, these two included, is
        // then sent by sendEvent.
        if (type == ModuleTrackingImpl.ModuleTrackingType.va_login) {
            analyticsController.trackLogin(event);
        } else if (type == ModuleTrackingImpl.ModuleTrackingType.va_logout) {
            analyticsController.trackLogOut(event);
        }
        analyticsController.sendEvent(event);
    }
}
