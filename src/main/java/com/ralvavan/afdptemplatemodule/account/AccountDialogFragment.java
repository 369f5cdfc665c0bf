/*
 * Shows an account panel either as an AlertDialog or embedded as a plain fragment view. Its core
 * is a ViewFlipper whose children are the sign-in, SAML sign-in, register, reset-password and
 * logout panels. createBindView inflates the layout, wires the buttons and slide animations, then
 * picks the starting child from the connection state, the arguments and any saved state. The child
 * views get this fragment as their AccountListener; its callbacks clear caches, set a dismiss
 * message and forward to a host implementing OnAccountDialogListener. onDismiss passes that
 * message to the host in a Bundle, while a cancel passes null.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.AccountView;
import com.ralvavan.afdptemplatemodule.account.view.LoginView;
import com.ralvavan.afdptemplatemodule.account.view.LogoutView;
import com.ralvavan.afdptemplatemodule.account.view.RegisterView;
import com.ralvavan.afdptemplatemodule.account.view.ResetPasswordView;
import com.ralvavan.afdptemplatemodule.account.view.SamlConnectionView;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;

/**
 * Hosts that implement OnForceLoginListener keep the panel shown after a successful login, logout
 * or account creation; other hosts have it dismissed.
 */
public class AccountDialogFragment extends DialogFragment implements AccountListener {

    private static final String ARG_ROOT_VIEW_HEIGHT = "ARG_ROOT_VIEW_HEIGHT";
    /**
     * These values equal the flipper positions for sign-in (0), SAML sign-in (1) and sign-up (2).
     */
    public static final int OPEN_ACCOUNT_CREATION_VALUE = 2;
    public static final int OPEN_SAML_ACCOUNT_VALUE = 1;
    public static final int OPEN_ACCOUNT_VALUE = 0;

    private static final String ARG_USED_AS_FRAGMENT = "ARG_USED_AS_FRAGMENT";
    private static final String ARG_CURRENT_LOGIN = "ARG_CURRENT_LOGIN";
    public static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";

    /**
     * These indexes go straight to setDisplayedChild, so they depend on the order of the flipper's
     * children in the inflated layout.
     */
    private static final int SAML_SIGN_IN_POSITION = 1;
    private static final int SIGN_IN_POSITION = 0;
    private static final int SIGN_UP_POSITION = 2;
    private static final int RESET_POSITION = 3;

    /**
     * Shown by default whenever the account controller reports a connected user.
     */
    private static final int LOG_OUT_POSITION = 4;

    public static final String ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN = "account";
    public static final String ACCOUNT_DISMISS_MESSAGE = "account_message";


    /**
     * Chooses between returning the inflated view from onCreateView (true) and wrapping it in an
     * AlertDialog (false).
     */
    protected boolean _usedAsFragment;
    /**
     * Height for the SAML view in fragment mode; it stays 0 when the one-argument factory is used.
     */
    protected int _rootViewHeight;
    protected View _inflatedView;
    protected ViewFlipper _connectRegisterViewFlipper;
    protected LoginView _loginView;
    protected SamlConnectionView _samlConnectionView;
    protected RegisterView _registerView;
    protected LogoutView _logoutView;
    protected ResetPasswordView _resetPasswordView;
    protected OnAccountDialogListener _accountListener;
    protected View _registerBtn;
    protected View _resetPasswordBtn;
    protected View _backToSignInFromResetBtn;
    protected View _sendEmailBtn;
    protected Button _backToSignInFromRegisterBtn;
    protected AccountControllerInterface _accountController;

    /**
     * The left pair is used when going back to sign-in or SAML; the right pair is used when going
     * forward to register or reset.
     */
    private Animation _inLeft;
    private Animation _inRight;
    private Animation _outLeft;
    private Animation _outRight;

    protected ResetPasswordMode _resetPasswordMode;
    /**
     * Stays null until a success callback sets it; onDismiss forwards it whether or not it is set.
     */
    protected String _dismissMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView;
        if(_usedAsFragment){
            createBindView(savedInstanceState);
            // With no dialog window in fragment mode, the keyboard is hidden on the host
            // activity's window instead.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            rootView = _inflatedView;

        } else {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme wrapper styles the builder's dialog and the view inflated for it.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));

        createBindView(savedInstanceState);

        builder.setView(_inflatedView);

        final Dialog dialog = builder.create();
        // A tap outside cancels the dialog, which runs onCancel and sends the host a null bundle.
        dialog.setCanceledOnTouchOutside(true);

        // When the kiosk is not linked, every panel is measured, so the dialog keeps the size of
        // the largest one as the user flips between them. When linked, only the displayed panel
        // sizes it.
        _connectRegisterViewFlipper.setMeasureAllChildren(!KioskKitController.getInstance(getActivity()).isLinked());

        return dialog;
    }

    /**
     * The view must be inflated before buildFlipViews, which attaches listeners to the button
     * fields set during inflation. Example: no user connected, no ARG_SELECTED_INDEX argument,
     * SAML enabled gives index 1. If the saved state holds index 2 and the login "a@b", the
     * register panel opens with "a@b" filled in.
     */
    private void createBindView(Bundle savedInstanceState) {

        initInflatedView();

        buildFlipViews();

        // When a user is connected, the arguments and saved state are ignored and the logout panel
        // is shown.
        int selectedIndex = LOG_OUT_POSITION;

        if (!_accountController.isUserConnected()) {

            // An explicit index in the arguments wins over the SAML default; neither newInstance
            // factory shown sets this key.
            if (getArguments() != null && getArguments().containsKey(ARG_SELECTED_INDEX)) {
                selectedIndex = getArguments().getInt(ARG_SELECTED_INDEX);
            } else {

                if (_accountController.isSamlLoginEnable()) {
                    selectedIndex = SAML_SIGN_IN_POSITION;
                } else {
                    selectedIndex = SIGN_IN_POSITION;
                }
            }

            if (savedInstanceState != null) {
                // A saved index overrides both the argument and the default.
                selectedIndex = savedInstanceState.getInt(ARG_SELECTED_INDEX, selectedIndex);

                String currentLogin = savedInstanceState.getString(ARG_CURRENT_LOGIN, "");
                if (!TextUtils.isEmpty(currentLogin)) {

                    // A restored login is applied only to the sign-in or register panel; other
                    // positions ignore it.
                    if (selectedIndex == SIGN_IN_POSITION) {
                        _loginView.setLogin(currentLogin);
                    } else if (selectedIndex == SIGN_UP_POSITION) {
                        _registerView.setLogin(currentLogin);
                    }
                }
            }

            // The SAML view is refreshed whenever SAML is enabled, even when another panel is
            // shown.
            if (_accountController.isSamlLoginEnable()) {
                _samlConnectionView.refreshUI();
            }
        }

        _connectRegisterViewFlipper.setDisplayedChild(selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller is fetched here because createBindView, which runs later from
        // onCreateDialog or onCreateView, reads it.
        _accountController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getAccountController();

        // fromId throws IllegalArgumentException if the stored parameter is not -1, 0 or 1.
        _resetPasswordMode = ResetPasswordMode.fromId(KioskParams.getResetPasswordMode(getContext()));

        // Arguments take precedence over saved state. Both factories always set this key, so the
        // saved-state branch only runs for instances built without them.
        if (getArguments() != null && getArguments().containsKey(ARG_USED_AS_FRAGMENT)) {
            _usedAsFragment = (boolean) getArguments().get(ARG_USED_AS_FRAGMENT);
            _rootViewHeight = getArguments().getInt(ARG_ROOT_VIEW_HEIGHT);

        } else if (savedInstanceState != null) {
            _usedAsFragment = savedInstanceState.getBoolean(ARG_USED_AS_FRAGMENT);
            _rootViewHeight = savedInstanceState.getInt(ARG_ROOT_VIEW_HEIGHT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_USED_AS_FRAGMENT, _usedAsFragment);

        // This reads the views built by createBindView, so it assumes they exist when the state is
        // saved.
        outState.putInt(ARG_SELECTED_INDEX, _connectRegisterViewFlipper.getDisplayedChild());

        // The sign-in field is preferred and the register field is the fallback; the
        // reset-password field is never saved.
        String login = _loginView.getLogin();
        if (TextUtils.isEmpty(login)) {
            login = _registerView.getLogin();
        }

        if (!TextUtils.isEmpty(login)) {
            outState.putString(ARG_CURRENT_LOGIN, login);
        }
    }

    private View initInflatedView(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with a null parent gives a detached view, which the dialog builder or
        // onCreateView then attaches.
        _inflatedView = inflater.inflate(R.layout.account_dialog_fragment, null);

        _connectRegisterViewFlipper = (ViewFlipper) _inflatedView.findViewById(R.id.viewFlipper);

        _loginView = (LoginView) _inflatedView.findViewById(R.id.loginView);
        _registerBtn = _inflatedView.findViewById(R.id.registerBtn);
        _resetPasswordBtn = _inflatedView.findViewById(R.id.forgotPassword);

        _samlConnectionView = (SamlConnectionView) _inflatedView.findViewById(R.id.samlConnectionView);

        _registerView = (RegisterView) _inflatedView.findViewById(R.id.registerView);
        _backToSignInFromRegisterBtn = (Button) _inflatedView.findViewById(R.id.backButtonFromRegister);

        _resetPasswordView = (ResetPasswordView) _inflatedView.findViewById(R.id.resetPasswordView);
        _backToSignInFromResetBtn = _inflatedView.findViewById(R.id.backButtonFromReset);
        _sendEmailBtn = _inflatedView.findViewById(R.id.sendEmail);

        _logoutView = (LogoutView) _inflatedView.findViewById(R.id.logoutView);
        // Listeners are attached here and again in onResume, after onPause clears them.
        addAccountViewListeners();

        // Only the embedded mode gets the background, the optional title removal and the explicit
        // SAML height.
        if (_usedAsFragment) {

            Drawable accountDrawable = ContextCompat.getDrawable(getContext(), R.drawable.account_force_login_viewflipper_background);

            //Since SDK version 16, a new method setBackground in imposed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _connectRegisterViewFlipper.setBackground(accountDrawable);
            } else {
                _connectRegisterViewFlipper.setBackgroundDrawable(accountDrawable);
            }

            // When neither account creation nor password reset is offered, the title is hidden and
            // the flipper measures only the visible panel.
            boolean showOnlyTiggeLogo = !KioskParams.canCreateAccount(getContext())
                    && _resetPasswordMode.equals(ResetPasswordMode.none);

            if (showOnlyTiggeLogo) {
                _loginView.findViewById(R.id.accountTitle).setVisibility(View.GONE);
                ((FrameLayout) _inflatedView.findViewById(R.id.viewFlipper)).setMeasureAllChildren(false);
            }

            if (_accountController.isSamlLoginEnable()) {
                // The SAML view fills the width and takes the height passed to newInstance, or 0
                // when none was given.
                _samlConnectionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _rootViewHeight));
            }
        }

        return _inflatedView;
    }
    private void buildFlipViews() {

        // INVISIBLE keeps the register button's space in the layout, unlike the reset button
        // below, which is set to GONE and collapses.
        if(!KioskParams.canCreateAccount(getContext())) {
            _registerBtn.setVisibility(View.INVISIBLE);
        } else {
            // go to register view
            _registerBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty create-account URL resource selects the native register panel; any
                    // other value opens it in a web view.
                    String createAccountUrl = getContext().getResources().getString(R.string.afsmt_create_account_url);
                    if (TextUtils.isEmpty(createAccountUrl)) {
                       showRegisterView();
                    } else {
                        openCreateAccountWebView();
                    }
                }
            });
        }

        // backs to sign in
        _backToSignInFromRegisterBtn.setOnClickListener(onBackToSignIn());
        _backToSignInFromResetBtn.setOnClickListener(onBackToSignIn());

        // go to reset password view or web view
        if (_resetPasswordMode.equals(ResetPasswordMode.none)) {
            _resetPasswordBtn.setVisibility(View.GONE);
        } else {
            _resetPasswordBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In any mode other than none, the URL flag from KioskParams, not the enum
                    // value, chooses between the web page and the native reset panel.
                    if (KioskParams.canResetPasswordByURL(getContext())) {
                        openResetPasswordWebView();
                    } else {
                        showResetPasswordView();
                    }
                }
            });
        }

        // send email
        _sendEmailBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This skips the notification if the fragment is no longer attached to an activity
                // when the click arrives.
                if (getActivity() != null) {
                    _resetPasswordView.displayNotification();
                }
            }
        });
        // The animations are loaded here but are only assigned to the flipper when a show method
        // runs.
        buildAnimations();
    }

    /**
     * A new listener is created on each call; both back buttons return to the standard sign-in
     * panel, never to SAML.
     */
    private View.OnClickListener onBackToSignIn() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStandardConnectView();
            }
        };
    }

    private void buildAnimations() {
        _inLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_left);
        _outRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_right);
        _inRight = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_right);
        _outLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_left);

        // The back-from-register button is disabled while the sign-in panel slides in, so it can't
        // be tapped again until the transition ends.
        _inLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _backToSignInFromRegisterBtn.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _backToSignInFromRegisterBtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The same guard applies to the register button while a panel slides in from the right.
        _inRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _registerBtn.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _registerBtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showStandardConnectView() {
        _connectRegisterViewFlipper.setInAnimation(_inLeft);
        _connectRegisterViewFlipper.setOutAnimation(_outRight);

        _connectRegisterViewFlipper.setDisplayedChild(SIGN_IN_POSITION);

        // The login follows the user back: the register field is used if filled, otherwise the
        // reset field.
        String login;
        if (!TextUtils.isEmpty(_registerView.getLogin())) {
            login = _registerView.getLogin();
        } else {
            login = _resetPasswordView.getLogin();
        }

        // refreshAllViews already sets the login on the sign-in view; the next line sets it again.
        refreshAllViews(_loginView, login);
        _loginView.setLogin(login);
    }

    /**
     * Uses the same backward slide as standard sign-in and refreshes the SAML view after it is
     * shown.
     */
    private void showSAMLConnectView() {
        _connectRegisterViewFlipper.setInAnimation(_inLeft);
        _connectRegisterViewFlipper.setOutAnimation(_outRight);

        _connectRegisterViewFlipper.setDisplayedChild(SAML_SIGN_IN_POSITION);

        _samlConnectionView.refreshUI();
    }

    private void showRegisterView() {
        _connectRegisterViewFlipper.setInAnimation(_inRight);
        _connectRegisterViewFlipper.setOutAnimation(_outLeft);

        // The sign-in field's login is copied into the register panel after the flip.
        _connectRegisterViewFlipper.setDisplayedChild(SIGN_UP_POSITION);

        String login = _loginView.getLogin();

        refreshAllViews(_registerView, login);
        _registerView.setLogin(login);
    }

    private void showResetPasswordView() {
        // If the reset panel is already shown, the flip and animation are skipped, but the refresh
        // and login copy still run.
        if(_connectRegisterViewFlipper.getDisplayedChild() != RESET_POSITION) {
            _connectRegisterViewFlipper.setInAnimation(_inRight);
            _connectRegisterViewFlipper.setOutAnimation(_outLeft);

            _connectRegisterViewFlipper.setDisplayedChild(RESET_POSITION);
        }

        String login = _loginView.getLogin();

        refreshAllViews(_resetPasswordView, login);
        _resetPasswordView.setLogin(login);
    }

    /**
     * This refreshes only the three input panels, not the SAML or logout views, then writes the
     * login into the target panel.
     */
    private void refreshAllViews(AccountView inputToUpdate, String loginToSet){
        _loginView.refreshUI();
        _registerView.refreshUI();
        _resetPasswordView.refreshUI();

        inputToUpdate.setLogin(loginToSet);
    }

    @Override
    public void onPause() {
        // Clearing the child listeners first means no view points at this fragment while it is
        // paused.
        removeListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        addAccountViewListeners();

        // ANALYTICS SECTION
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView(ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN);
    }

    /**
     * This is the counterpart of addAccountViewListeners and must run before any new listener
     * attach to keep the pair balanced.
     */
    private void removeListeners() {
        _logoutView.setAccountListener(null);
        _loginView.setAccountListener(null);
        _samlConnectionView.setAccountListener(null);
        _registerView.setAccountListener(null);
        _resetPasswordView.setAccountListener(null);
        _logoutView.setAccountListener(null);
    }

    private void addAccountViewListeners() {
        _loginView.setAccountListener(this);
        _samlConnectionView.setAccountListener(this);
        _registerView.setAccountListener(this);
        _resetPasswordView.setAccountListener(this);
        _logoutView.setAccountListener(this);
    }


    @Override
    public void onAccountLinked() {

        // The issue, title and subscription caches are cleared, so later requests are not served
        // from data cached under the previous account state.
        ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

        // Without a host listener, nothing is dismissed and no message is set.
        if(_accountListener != null) {
            if (!(_accountListener instanceof OnForceLoginListener)) {
                dismiss();

            }
            // The message is set after dismiss() is requested; onDismiss forwards whatever is in
            // this field when it runs.
            _dismissMessage = getResources().getString(R.string.login_successfully);
            _accountListener.onAccountLinked();
        }
    }

    @Override
    public void onAccountUnlinked(Context context, String msg) {
        ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
        ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

        // The SAML view is reset so it does not keep the old session's state after logout.
        if (_samlConnectionView != null) {
            _samlConnectionView.reset();
        }

        if(_accountListener != null) {
            if (!(_accountListener instanceof OnForceLoginListener)) {
                dismiss();
            }

            // A null or empty message falls back to the default logout text; for example, the
            // no-argument overload passes null.
            _dismissMessage = TextUtils.isEmpty(msg) ? getResources().getString(R.string.logout_successfully) : msg;
            _accountListener.onAccountUnlinked();
        }
    }

    @Override
    public void onAccountUnlinked() {
        onAccountUnlinked(getContext(), null);
    }

    @Override
    public void onAccountCreated() {
        if(_accountListener != null) {
            if (!(_accountListener instanceof OnForceLoginListener)) {
                dismiss();
            }

            _dismissMessage = getResources().getString(R.string.sign_in_successfully);
            _accountListener.onAccountCreated();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host is captured only when the attaching context implements the interface. Otherwise
        // success callbacks reach no host and never dismiss the fragment.
        if (context instanceof OnAccountDialogListener) {
            _accountListener = (OnAccountDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here stops later callbacks from reaching a detached activity.
        _accountListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The bundle always carries the key, even when its value is null.
        Bundle bdl = new Bundle();
        bdl.putString(ACCOUNT_DISMISS_MESSAGE, _dismissMessage);
        if(_accountListener != null) {
            _accountListener.onDismiss(bdl);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if(_accountListener != null) {
            // A null bundle lets the host tell a cancel apart from a dismissal after an account
            // action.
            _accountListener.onDismiss(null);
        }
    }


    /**
     * No height is stored, so _rootViewHeight reads 0 in onCreate.
     */
    public static AccountDialogFragment newInstance(boolean usedAsFragment) {
        AccountDialogFragment fragment = new AccountDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_USED_AS_FRAGMENT, usedAsFragment);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * activityHeight is only used in fragment mode with SAML enabled, as the SAML view's height.
     */
    public static AccountDialogFragment newInstance(boolean usedAsFragment, int activityHeight) {
        AccountDialogFragment fragment = new AccountDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_USED_AS_FRAGMENT, usedAsFragment);
        args.putInt(ARG_ROOT_VIEW_HEIGHT, activityHeight);
        fragment.setArguments(args);

        return fragment;
    }

    private void openCreateAccountWebView() {

        // The URL resource is read again here; an empty value makes this a no-op.
        String url = getContext().getResources().getString(R.string.afsmt_create_account_url);
        if (!TextUtils.isEmpty(url)) {

            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // WebViewActivity is started from the fragment's context with the URL under the
            // "ARG_URL" extra, and no result is expected.
            intent.putExtra("ARG_URL", url);

            getContext().startActivity(intent);
        }
    }

    private void openResetPasswordWebView() {

        // Same pattern as account creation, using the forgot-password URL resource.
        String url = getResources().getString(R.string.afsmt_forgot_password_url);
        if (!TextUtils.isEmpty(url)) {

            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("ARG_URL", url);

            getContext().startActivity(intent);
        }
    }

    /**
     * Maps the integer reset-password parameter to a mode: -1 is none, 0 is byDefault and 1 is
     * byURL.
     */
    public enum ResetPasswordMode {
        none(-1),
        byDefault(0),
        byURL(1);

        int mode;

        ResetPasswordMode(int mode) {
            this.mode = mode;
        }

        /**
         * This is a linear scan over the three constants; any other id, such as 2, throws
         * IllegalArgumentException instead of returning null.
         */
        public static ResetPasswordMode fromId(int mode) {
            for (ResetPasswordMode f : values()) {
                if (f.mode == mode) return f;
            }
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDisplayMessageToLoginView(String message, boolean isAnError) {
        // It switches to standard sign-in first so the message shows on the visible panel,
        // carrying over the register or reset login.
        showStandardConnectView();
        _loginView.displayMessage(message, isAnError);
    }

    /**
     * The host activity implements this to receive the results; onDismiss gets a null bundle on
     * cancel and otherwise a bundle keyed by ACCOUNT_DISMISS_MESSAGE.
     */
    public interface OnAccountDialogListener {

        void onAccountLinked();

        void onAccountUnlinked();

        void onAccountCreated();

        void onDismiss(@Nullable Bundle bdl);
    }


    /**
     * This marker interface adds no methods; a host that implements it stops the fragment from
     * dismissing itself after an account action.
     */
    public interface OnForceLoginListener extends OnAccountDialogListener {

    }

}
