/*
 * Runs the account flows (link, look up, create, unlink and password reset) by calling
 * _kkController and reacting to its asynchronous connection callbacks. The login, password and
 * mail-check flag are kept in fields between a request and its callback, so follow-up calls reuse
 * them. For example, linkOrCreateAccount leads to onAccountFounded, then to a link request or a
 * create prompt, then onAccountCreated, and finally onAccountLinked. TouchLocker is locked when a
 * flow starts and unlocked when it ends or is cancelled. Results go to the registered
 * AccountControllerListeners through performAccountLinked and performAccountUnlinked.
 */
package com.ralvavan.dp.kioskwidgets.account;

import android.content.Context;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.DialogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This controller perform several operations and displays dialogs about the user account.
 */
public class AccountController extends KioskController implements AccountActionListener, KioskKitConnectionListener, AccountControllerInterface {

    /**
     * A copy-on-write list lets a listener be added or removed while a notification loop runs,
     * without ConcurrentModificationException. Each loop walks a snapshot of the list.
     */
    protected CopyOnWriteArrayList<AccountControllerListener> _accountLayoutlistener;

    /**
     * The login and password are shared between the entry points and the callbacks.
     * onAccountFounded, onAccountCreated and the create-account dialog read them, and they are
     * cleared only after a successful unlink.
     */
    protected String _email;
    protected String _password;
    /**
     * This flag is set by each entry point and later passed to createUserAccount, so the create
     * dialog uses whatever value the last entry point stored.
     */
    protected boolean _checkMailFormat;

    public AccountController(Context context) {
        super(context);
        _accountLayoutlistener = new CopyOnWriteArrayList<>();
        // Registering in the constructor means callbacks arrive before the first onResume. onPause
        // and onResume later remove and re-add this controller.
        _kkController.addKioskKitConnectionListener(this);
    }

    /**
     * initialize registers the listener and sets the dialog listener that the confirmation prompts
     * rely on.
     */
    public void initialize(AccountControllerListener accountControllerListener, KioskDialogListener kioskDialogListener) {
        addAccountControllerListener(accountControllerListener);
        setKioskDialogListener(kioskDialogListener);
    }

    // ------------------
    // ------------------
    // ------------------
    // ID & Functions for AccountControllerInterface
    // ------------------
    // ------------------
    // ------------------

    public void addAccountControllerListener(AccountControllerListener listener) {
        // The listener gets a back-reference to this controller so that its link and unlink
        // actions call back here.
        if (listener != null)
            listener.addAccountActionListener(this);

        // The contains check stops duplicate registration, which would send every event twice. A
        // null listener can still be stored once, and the notification loops skip it.
        if (!_accountLayoutlistener.contains(listener))
            _accountLayoutlistener.add(listener);
    }

    public void removeAccountControllerListener(AccountControllerListener listener) {
        // Passing null clears the listener's back-reference before it is dropped from the list.
        if (listener != null)
            listener.addAccountActionListener(null);

        _accountLayoutlistener.remove(listener);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        // Listen to KioskKitController connection events
        _kkController.addKioskKitConnectionListener(this);

    }

    /**
     * While paused, this controller is not registered, so connection events from that period are
     * not received here.
     */
    @Override
    public void onPause() {
        // Stop listening to KioskKitController connection events
        _kkController.removeKioskKitConnectionListener(this);
    }

    /**
     * Link device
     *
     * @param login    login account
     * @param password password account
     */
    public void linkDeviceWithUser(String login, String password) {
        // Defaults the mail-check flag to false.
        linkDeviceWithUser(login, password, false);
    }

    @Override
    public void linkDeviceWithUser(String login, String password, boolean noDialog) {
        // Touch stays locked until onAccountLinked unlocks it, on success or failure.
        TouchLocker.getInstance().lock();
        // Link device directly with user's login and password
        _email = login;
        _password = password;
        _checkMailFormat = noDialog;
        _kkController.linkDeviceWithUser(_email, _password);
    }

    /**
     * Look up the account, then link it or offer to create it
     *
     * @param login    login account
     * @param password password account
     */
    public void linkOrCreateAccount(String login, String password, boolean checkMail) {
        // The lookup result arrives in the two-argument onAccountFounded. Only that overload acts;
        // the three-argument overload is empty.
        TouchLocker.getInstance().lock();
        // Look up the account before linking
        _email = login;
        _password = password;
        _checkMailFormat = checkMail;
        _kkController.lookUpUserAccount(_email);
    }

    public void resetPassword(String mail,
                              final OnResetPasswordListener listener) {
        TouchLocker.getInstance().lock();
        // The caller's listener is wrapped so touch is unlocked before the result is forwarded.
        // The listener must not be null, or the forward throws after the unlock.
        _kkController.resetUserPassword(mail, new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError error) {
                TouchLocker.getInstance().unlock();
                listener.onResetPassword(error);
            }
        });
    }

    @Override
    public void requestUpdateUserRights(KioskKitUpdateUserRightsListener kioskKitUpdateUserRightsListener) {
        _kkController.requestUpdateUserRights(kioskKitUpdateUserRightsListener);
    }

    /**
     * Ask before unlinking device
     */
    @Override
    public void promptUnlink() {
        // Yes goes on to unlinkDeviceWithUser. No or cancel unlocks touch and reports an unlink
        // result with UserCancelNoError, so listeners can leave any waiting state.
        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.account), _context.getResources().getString(R.string.do_you_want_to_unlink_this_device_from_this_account__), new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogResponse(boolean isPositiveResponse, Object tag) {
                if (isPositiveResponse) {
                    unlinkDeviceWithUser();
                } else {
                    TouchLocker.getInstance().unlock();
                    performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
                }
            }

            @Override
            public void dialogCancelled(Object tag) {
                TouchLocker.getInstance().unlock();
                performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
            }
        });
    }

    /**
     * Call KioskKit Controller to unlink device
     */
    @Override
    public void unlinkDeviceWithUser() {
        // The lock is released by this controller's own onAccountUnlinked, which needs it to be
        // registered as a connection listener at that point.
        TouchLocker.getInstance().lock();

        // Every known task is cancelled before unlinking.
        cancelAllTasks();

        // This listener is used once. On its first onAccountUnlinked it removes itself and stops
        // the session timer; all its other callbacks do nothing.
        _kkController.addKioskKitConnectionListener(new KioskKitConnectionListener() {
            @Override
            public void onAccountUnlinked(com.ralvavan.dp.kioskkit.KioskKitController controller, ConnectionError error) {
                _kkController.removeKioskKitConnectionListener(this);

                // Session data may be null, and the timer is cancelled only when it exists.
                if (_kkController.getSessionData() != null) {
                    _kkController.getSessionData().cancelTimer();
                }
            }

            @Override
            public void onAccountLinked(com.ralvavan.dp.kioskkit.KioskKitController controller, String accountMail, ConnectionError error) {

            }

            @Override
            public void onAccountCreated(com.ralvavan.dp.kioskkit.KioskKitController controller, ConnectionError error) {

            }

            @Override
            public void onAccountFounded(com.ralvavan.dp.kioskkit.KioskKitController controller, boolean accountFounded) {

            }

            @Override
            public void onAccountFounded(com.ralvavan.dp.kioskkit.KioskKitController controller, boolean accountFounded, ConnectionError error) {

            }

            @Override
            public void onForgottenParswordRequestSent(com.ralvavan.dp.kioskkit.KioskKitController controller, ConnectionError error) {

            }

            @Override
            public void onAdvantageNumberTested(com.ralvavan.dp.kioskkit.KioskKitController controller, ConnectionError error) {

            }

            @Override
            public void onInformationsGot(com.ralvavan.dp.kioskkit.KioskKitController controller, ConnectionError error, Map<String, String> informations) {

            }
        });

        // Perform action on unlinking
        _kkController.unlinkDeviceWithUser();
    }

    @Override
    public void createAccountWithNoPreviousDialog(String login, String password, boolean checkMail) {
        // Forwards to the overload with null metadata.
        createAccountWithNoPreviousDialog(login, password, null, checkMail);
    }

    @Override
    public void createAccountWithNoPreviousDialog(String login, String password, Map<String, Object> metaDatas, boolean checkMail) {
        // The credentials are stored so that, on success, onAccountCreated links the device with
        // the same login and password. Unlike the other entry points, this one does not lock
        // touch.
        _email = login;
        _password = password;
        _checkMailFormat = checkMail;
        // Uses a fixed connection type and passes the metadata and mail-check flag through
        // unchanged.
        _kkController.createUserAccount(_email, Account.ConnectionType.AvePublishingType, _password, metaDatas, _checkMailFormat);
    }

    /**
     * Reuses the stored credentials. It is reached from onAccountFounded when the lookup finds no
     * account.
     */
    private void createAccount() {
        createAccount(_email, _password);
    }

    /**
     * Ask the user, then call KioskKit Controller to create the account
     *
     * @param login
     * @param password
     */
    public void createAccount(String login, String password) {
        // Stores the arguments so onAccountCreated links with the same login and password.
        _email = login;
        _password = password;
        // Yes sends a create request using the stored mail-check flag. No or cancel unlocks touch
        // and reports a failed link with a null mail and UserCancelNoError.
        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.new_account), _context.getResources().getString(R.string.this_account_doest_not_exists__do_you_want_to_create_it_and_link_this_device__), new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogResponse(boolean isPositiveResponse, Object tag) {
                if (isPositiveResponse) {
                    _kkController.createUserAccount(_email, _password, _checkMailFormat);
                } else {
                    TouchLocker.getInstance().unlock();
                    performAccountLinked(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
                }
            }

            @Override
            public void dialogCancelled(Object tag) {
                TouchLocker.getInstance().unlock();
                performAccountLinked(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError));
            }
        });
    }

    @Override
    public void setUserDataPersistent(boolean isUserDataPersistence) {
        _kkController.setIsUserDataPersistent(isUserDataPersistence);
    }

    // ------------------
    // ------------------
    // ------------------
    // Implement KioskKitConnectionListener & its Functions
    // ------------------
    // ------------------
    // ------------------

    @Override
    public void onAccountLinked(KioskKitController kioskKitController, String accountMail, ConnectionError error) {
        // Listeners get the mail only on success, and null otherwise. Touch is unlocked after
        // notifying, in every case.
        if (ConnectionError.isSuccess(error)) {
            performAccountLinked(accountMail, error);
        } else {
            performAccountLinked(null, error);
        }

        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError error) {
        // Both outcomes notify listeners, but only a successful unlink clears the stored
        // credentials and resets the flag to false.
        if (ConnectionError.isSuccess(error)) {
            performAccountUnlinked(error);

            // Reset login & password saved
            _password = null;
            _email = null;
            _checkMailFormat = false;
        } else {
            performAccountUnlinked(error);
        }
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onAccountCreated(KioskKitController kioskKitController, ConnectionError error) {
        // On success, touch stays locked and the flow continues with a link request, which
        // onAccountLinked completes. On failure, touch is unlocked and the failure is reported as
        // a link result.
        if (ConnectionError.isSuccess(error)) {
            // Account created, so we link device
            _kkController.linkDeviceWithUser(_email, _password);
        } else {
            TouchLocker.getInstance().unlock();
            performAccountLinked(null, error);
        }
    }

    @Override
    public void onAccountFounded(KioskKitController kioskKitController, boolean accountFounded) {
        // If the account exists, the device is linked directly. If not, the user is asked whether
        // to create it, using the credentials stored by linkOrCreateAccount.
        if (accountFounded) {
            // This account founded, so we link device
            _kkController.linkDeviceWithUser(_email, _password);
        } else {
            // This account unfounded, so we offer to create it and link the device
            createAccount();
        }
    }

    @Override
    public void onAccountFounded(KioskKitController kioskKitController, boolean accountFounded, ConnectionError error) {

    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError error) {
    }

    @Override
    public void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError error) {

    }

    @Override
    public void onInformationsGot(KioskKitController controller, ConnectionError error,
                                  Map<String, String> informations) {
    }

    public String getAccountName() {
        return _kkController.getLinkedLogin();
    }

    public String getAccountMetadatas() {
        return _kkController.getAccountMetadatas();
    }

    // ------------------
    // ------------------
    // ------------------
    // Implement AccountActionListener & its function
    // ------------------
    // ------------------
    // ------------------

    @Override
    public void onLinkAccount(String password, String login, boolean noDialog) {
        // The listener passes the password first. This call puts the arguments back in
        // login-then-password order.
        linkDeviceWithUser(login, password, noDialog);
    }

    @Override
    public void onUnlinkAccount() {
        // An unlink request from the layout always goes through the confirmation dialog first.
        promptUnlink();
    }

    /**
     * Notify the listeners that the account was linked
     */
    protected void performAccountLinked(final String accountMail, final ConnectionError error) {
        // Null entries stored by addAccountControllerListener are skipped.
        for (AccountControllerListener listener : _accountLayoutlistener)
            if (listener != null) {
                listener.onAccountLinked(accountMail, error);
            }
    }

    /**
     * Notify the listeners that the account was unlinked
     */
    protected void performAccountUnlinked(final ConnectionError error) {
        for (AccountControllerListener listener : _accountLayoutlistener)
            if (listener != null) {
                listener.onAccountUnlinked(error);
            }
    }

    /**
     * Create dialog with title and content. The layout of this dialog contains a Yes and a No button
     *
     * @param resourceIconID
     * @param title
     * @param content
     * @param dialogListener
     */
    protected void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no question dialog with the light alert theme and localized Yes and No
        // labels, and passes null as the final argument.
        DialogUtils.showSimpleQuestionDial(_context, com.ralvavan.kiosk.R.style.ThemeLightAlertDialog, resourceIconID, title, content, _context.getString(com.ralvavan.kiosk.R.string.yes), _context.getString(com.ralvavan.kiosk.R.string.no), dialogListener, null);
    }

    public boolean isAccountLinked() {
        return _kkController.isLinked();
    }

    public boolean isTester() {
        return _kkController.isTester();
    }

    private void cancelAllTasks() {
        // Each task from the proxy's iterator is looked up by its id. Whatever the lookup returns,
        // if not null, is cancelled with false; a null result is ignored.
        TasksManagerProxy proxy = TasksManagerProxy.getInstance(_context);

        Iterator<Task<?, ?, ?>> tasks = proxy.getTasks();
        while (tasks.hasNext()) {
            Task<?, ?, ?> task = tasks.next();
            proxy.find(task.getId(), new TasksManagerProxy.SearchTaskRequestListener() {
                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> foundTask) {
                    if (foundTask != null) {
                        foundTask.cancel(false);
                    }
                }
            });
        }
    }

    // ------------------
    // ------------------
    // ------------------
    // ID & Functions for AccountControllerInterface
    // ------------------
    // ------------------
    // ------------------

    @Override
    public boolean isUserConnected() {
        // Gives the same answer as isAccountLinked.
        return _kkController.isLinked();
    }

    @Override
    public String getUsername() {
        return _kkController.getLinkedLogin();
    }

    @Override
    public String getUserEmail() {
        // Assumes both the user data and its account are non-null; either being null throws
        // NullPointerException. getCryptedUserId has the same precondition.
        return _kkController.getUserData().getAccount().getMail();
    }

    @Override
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    @Override
    public UserData getUserData() {
        return _kkController.getUserData();
    }

    @Override
    public boolean isSamlLoginEnable() {
        // SAML login counts as enabled only when identity provider data exists and carries an
        // entity id.
        return _kkController.getIdentityProviderData() != null && _kkController.getIdentityProviderData().getEntityId() != null;
    }
}
