/*
 * Registration form view built on AccountView. After inflation it wires the name, login and
 * password inputs and the legal checkbox, whose text watchers and check listener all call
 * updateRegisterBtn to keep the register button's enabled state current. A register click, or the
 * done action on the confirmation field, runs validateConnection; on valid input it tracks a
 * signup, shows progress and asks _accountController to create the account with name metadata. The
 * outcome returns through onAccountLinked. Which name fields and legal controls appear depends on
 * the connection's AccountExtraInfo and on KioskParams.hasLegalUrl.
 */
package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.framework.utils.view.ButtonUtils;
import com.ralvavan.framework.utils.view.EditTextUtils;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * View that displays register form.
 */
public class RegisterView extends AccountView implements TextView.OnEditorActionListener {

    // USER INPUT
    protected EditText _firstNameInput;
    protected EditText _lastNameInput;
    protected EditText _passwordInput;
    protected EditText _passwordVerifiedInput;
    /**
     * Typed as TextView; its enabled look is driven through updateButton rather than a
     * Button-specific API.
     */
    protected TextView _registerBtn;

    // LEGALS
    protected AppCompatCheckBox _legalsCheckbox;
    protected TextView _legalTextView;

    // BUTTONS
    protected Button _backBtn;

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // _loginInput is bound by the superclass, so this must follow super.onFinishInflate().
        _loginInput.setOnEditorActionListener(this);

        _firstNameInput = (EditText) findViewById(R.id.firstName);
        _firstNameInput.setOnEditorActionListener(this);
        // GONE when AccountExtraInfo is null or disables the field, so the hidden input takes no
        // space; updateRegisterBtn and buildAccountMetadata then ignore it.
        _firstNameInput.setVisibility(isFirstNameEnable() ? View.VISIBLE : View.GONE);

        _lastNameInput = (EditText) findViewById(R.id.lastName);
        _lastNameInput.setOnEditorActionListener(this);
        _lastNameInput.setVisibility(isLastNameEnable() ? View.VISIBLE : View.GONE);

        _passwordInput = (EditText) findViewById(R.id.loginPassword);
        _passwordInput.setOnEditorActionListener(this);
        // Forces the default typeface, which a password input type can otherwise swap for a
        // monospace one, so both password fields match the other inputs.
        _passwordInput.setTypeface(Typeface.DEFAULT);

        _passwordVerifiedInput = (EditText) findViewById(R.id.loginPasswordVerified);
        _passwordVerifiedInput.setOnEditorActionListener(this);
        _passwordVerifiedInput.setTypeface(Typeface.DEFAULT);

        _registerBtn = (TextView) findViewById(R.id.registerBtn);
        _registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                validateConnection();
            }
        });

        _legalsCheckbox = (AppCompatCheckBox) findViewById(R.id.registerLegalCheckbox);
        _legalTextView = (TextView) findViewById(R.id.legalLink);
        _backBtn = (Button) findViewById(R.id.backButtonFromRegister);

        // Both calls read _legalsCheckbox, _legalTextView and the inputs, so they must come after
        // all the lookups above.
        buildLegalsBox();
        activeRegisterBtnBehavior();

        setLayoutBackground(getRootView(), _registerBtn, _progressLayout);
        // The overridden setColor dereferences _passwordInput and _registerBtn, so it has to run
        // after they are found.
        setColor();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Re-evaluates the register button after the superclass refresh so its state matches the
        // current field contents and checkbox.
        updateRegisterBtn();
    }

    @Override
    protected void setColor() {
        super.setColor();

        EditTextUtils.setCursorDrawableColor(_passwordInput, _darkColor);
        EditTextUtils.setCursorDrawableColor(_passwordVerifiedInput, _darkColor);
        // SRC_ATOP paints _darkColor only where the background already has pixels, keeping the
        // button's shape while recoloring it.
        _registerBtn.getBackground().setColorFilter(_darkColor, PorterDuff.Mode.SRC_ATOP);
        _registerBtn.setTextColor(_oppositeColor);
    }

    /**
     * Set the params for the check box
     */
    private void setColorParams() {
        // Only called from buildLegalsBox, so the checkbox is themed only when a legal URL exists.
        int colorDark = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        int colorDarkWithAlpha = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();
        ButtonUtils.setCheckBoxColors(_legalsCheckbox, colorDark, colorDarkWithAlpha);
    }

    /**
     * build the legal box and set its text if a legal url exists
     */
    private void buildLegalsBox() {
        // Without a legal URL the checkbox and link keep whatever visibility the layout gives them
        // and get no click handling here.
        if (KioskParams.hasLegalUrl(getContext())) {
            setColorParams();
            _legalsCheckbox.setVisibility(View.VISIBLE);
            _legalTextView.setVisibility(View.VISIBLE);
            _legalTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLegalsUrl();
                }
            });
        }
    }

    /**
     * Apply listener behavior to the register button
     */
    private void activeRegisterBtnBehavior() {

        // Each field gets its own watcher instance, but all of them funnel into the same
        // updateRegisterBtn check; hidden name fields are watched too.
        _loginInput.addTextChangedListener(registerTextWatcher());
        _passwordInput.addTextChangedListener(registerTextWatcher());
        _passwordVerifiedInput.addTextChangedListener(registerTextWatcher());
        _firstNameInput.addTextChangedListener(registerTextWatcher());
        _lastNameInput.addTextChangedListener(registerTextWatcher());

        _legalsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRegisterBtn();
            }
        });
    }

    /**
     * create a textWatcher to check is every field is filled to enable the register button.
     */
    private TextWatcher registerTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterBtn();
            }
        };
    }

    /**
     * check if every field is filled to enable the register button
     */
    private void updateRegisterBtn() {
        // Example: login and both passwords filled, first name enabled but empty, no legal URL, so
        // isFirstNameOk is false and the button is disabled; if first name were not enabled, the
        // same input would enable it.
        boolean isLoginOk = isFieldSet(_loginInput);
        boolean isPasswordOk = isFieldSet(_passwordInput);
        boolean isPasswordVerifiedOk = isFieldSet(_passwordVerifiedInput);
        // Defaults to true so a name field that is not enabled never blocks the button.
        boolean isFirstNameOk = true;
        if (isFirstNameEnable() && !isFieldSet(_firstNameInput)){
            isFirstNameOk = false;
        }
        boolean isLastNameOk = true;
        if (isLastNameEnable() && !isFieldSet(_lastNameInput)){
            isLastNameOk = false;
        }
        boolean isCheckOk = true;
        // The checkbox counts only when a legal URL exists; otherwise isCheckOk stays true.
        if (KioskParams.hasLegalUrl(getContext())) {
            isCheckOk = _legalsCheckbox.isChecked();
        }
        boolean isFormValid = isLoginOk && isPasswordOk && isPasswordVerifiedOk && isFirstNameOk && isLastNameOk && isCheckOk;
        updateButton(_registerBtn, isFormValid);
    }

    /**
     * Open the legal url in a webview
     */
    private void openLegalsUrl() {
        // Re-checks the legal URL so the link does nothing when none is configured.
        if (KioskParams.hasLegalUrl(getContext())){
            String url = getContext().getResources().getString(R.string.afsmt_legals_url);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // WebViewActivity receives the page address under the "ARG_URL" extra.
            intent.putExtra("ARG_URL", url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Validate if login, password and confimation password are not empty
     * and if the legals checkbox is checked (only if it is displayed)
     */
    private void validateConnection() {
        // This check uses the Required flags for name fields and the checkbox's isShown state,
        // while updateRegisterBtn uses the Enable flags and hasLegalUrl; example: first name
        // enabled but not required and left empty, so the button stays disabled, but this branch
        // would let it pass.
        if ((_legalsCheckbox.isShown() && !_legalsCheckbox.isChecked())
                || TextUtils.isEmpty(_loginInput.getText().toString())
                || TextUtils.isEmpty(_passwordInput.getText().toString())
                || TextUtils.isEmpty(_passwordVerifiedInput.getText().toString())
                || (isFirstNameRequired() && TextUtils.isEmpty(_firstNameInput.getText().toString()))
                || (isLastNameRequired() && TextUtils.isEmpty(_lastNameInput.getText().toString()))) {
            //A required field is missing
            displayMessage(getResources().getString(R.string.register_error_toast), true);
        } else if (!_passwordInput.getText().toString().equals(_passwordVerifiedInput.getText().toString())) {
            //The two entered passwords don't match
            showError(getResources().getString(R.string.the_passwords_don_t_match__please_try_again_));
        } else {
            // The signup attempt is tracked before the request; the success event is tracked
            // separately in onAccountLinked.
            trackAndSendAnalyticsEvent(_accountController.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_signup);
            // Shows progress, which through the override also disables the back button, before the
            // asynchronous account creation starts.
            displayProgressBar();
            _accountController.createAccountWithNoPreviousDialog(_loginInput.getText().toString(), _passwordInput.getText().toString(), buildAccountMetadata(), true);
        }
    }

    /**
     * Keys are the AccountExtraType constant names; a field is included only when enabled, even if
     * its text is empty, and the map is empty when neither name field is enabled.
     */
    public Map<String, Object> buildAccountMetadata(){
        Map<String, Object> metadata = new HashMap<>();
        if (isFirstNameEnable())
            metadata.put(AccountExtraInfo.AccountExtraType.FIRST_NAME.name(), _firstNameInput.getText().toString());
        if (isLastNameEnable())
            metadata.put(AccountExtraInfo.AccountExtraType.LAST_NAME.name(), _lastNameInput.getText().toString());
        return metadata;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the done action after moving focus along first name, last name,
        // login, password, confirmation; on the confirmation field the form is validated and false
        // is returned, leaving default handling to run.
        boolean validate = false;

        if (actionId == EditorInfo.IME_ACTION_DONE && v == _firstNameInput) {
            _lastNameInput.requestFocus();
            validate = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && v == _lastNameInput) {
            _loginInput.requestFocus();
            validate = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && v == _loginInput) {
            _passwordInput.requestFocus();
            validate = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && v == _passwordInput) {
            _passwordVerifiedInput.requestFocus();
            validate = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE && v == _passwordVerifiedInput) {
            validateConnection();
        }


        return validate;
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }

    @Override
    public void onAccountLinked(String email, ConnectionError error) {
        // Results are ignored while this view is not on screen, so a hidden register form does not
        // react to account changes.
        if (isShown()) {
            if (ConnectionError.isSuccess(error)) {
                trackAndSendAnalyticsEvent(_accountController.getUserData().getAccount(), ModuleTrackingImpl.ModuleTrackingType.va_signup_success);
                hideProgressBar();
                // The listener is optional; with none set, success only hides progress.
                if (_accountListener != null)
                    _accountListener.onAccountCreated();
            } else {
                hideProgressBar();
                // On failure the controller's error message is shown and the inputs are shaken via
                // showError.
                showError(error.getMessage());
            }
        }
    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {

    }

    /**
     * Display error message and
     * launch error animation on inputs.
     *
     * @param msg - error message.
     */
    private void showError(String msg) {
        // Only the login and the two password inputs are animated, never the name fields.
        displayMessage(msg, true);
        launchInputErrorAnimation(_loginInput);
        launchInputErrorAnimation(_passwordInput);
        launchInputErrorAnimation(_passwordVerifiedInput);
    }

    @Override
    protected void displayProgressBar() {
        // The back button is disabled and greyed while a request is running, so the user cannot
        // leave mid-request.
        _backBtn.setEnabled(false);
        _backBtn.setTextColor(getButtonColor(false));
        super.displayProgressBar();
    }

    @Override
    protected void hideProgressBar() {
        // Re-enables back; the text color set in displayProgressBar is not reset here.
        _backBtn.setEnabled(true);
        super.hideProgressBar();
    }

    /**************************
     * METHOD FOR EXTRA FIELD *
     **************************/

    /**
     * return current AccountExtraInfo value from application data of the connection
     */
    public AccountExtraInfo getAccountExtraInfo() {
        // Fetched fresh on every call, so the name flags follow the current application data
        // rather than a cached copy.
        return ConnectionHelper.getInstance(getContext()).getApplicationData().getAccountExtraInfo();
    }

    /**
     * return true if first name is enabled as account extra field
     */
    public boolean isFirstNameEnable() {
        // A null AccountExtraInfo makes every name field disabled and not required.
        return getAccountExtraInfo() != null && getAccountExtraInfo().isFirstNameEnable();
    }

    /**
     * return true if last name is enabled as account extra field
     */
    public boolean isLastNameEnable() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().isLastNameEnable();
    }

    /**
     * return true if first name is required as account extra info
     */
    public boolean isFirstNameRequired() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().isFirstNameRequired();
    }

    /**
     * return true if last name is required as account extra info
     */
    public boolean isLastNameRequired() {
        return getAccountExtraInfo() != null && getAccountExtraInfo().isLastNameRequired();
    }
}
