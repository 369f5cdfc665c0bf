/*
 * Robolectric tests that drive the account dialog the way a user does: open it from the main
 * screen's menu, fill the sign-in, register or reset form, press its button, then wait on the
 * dialog's views and on whether KioskKitController is linked. All tests share one local
 * KioskServer, started once for the class. Each test gets its own AppUnderTest, and after each
 * test that app is closed and the server's identity provider and session duration are cleared.
 * SAML sign-in is completed by handing the page's pre content to the web view's chrome client as a
 * console message. The public static signIn is also used elsewhere to reach a signed-in main
 * screen.
 */
package com.ralvavan.afdptemplatemodule.account.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.settings.jobs.SettingsJobsTest;
import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account dialog, opened from the main screen's account menu item. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Held so that tests can set the server's identity provider and session duration; set once in
     * startServer.
     */
    private static KioskServer sServer;

    /**
     * JUnit makes one instance per test, so each test has its own AppUnderTest, which close()
     * shuts after the test.
     */
    private final AppUnderTest _app = new AppUnderTest();

    /**
     * Runs once for the class, so every test here talks to the same local server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppUnderTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppUnderTest.stopServer();
    }

    @After
    public void close() {
        _app.close();
        // These run after every test, including one that failed before reaching its own finally,
        // so the next test starts with no identity provider and no session duration set.
        sServer.setIdentityProvider(null);
        sServer.setSessionDuration(null);
    }

    /** The main screen with its account dialog open. */
    private Dialog openAccountDialog(NextGenKioskMainActivity main) {
        return openAccountDialog(_app, main);
    }

    private static Dialog openAccountDialog(AppUnderTest app, NextGenKioskMainActivity main) {
        // clickMenuItem reports whether the activity handled the item, so a menu without the
        // account item fails here rather than in the wait below.
        assertTrue(shadowOf(main).clickMenuItem(2));
        // The dialog fragment is added after the click has been handled, so its presence is waited
        // for before its dialog is read. The dialog is then waited on again until it is showing.
        app.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN) != null);
        Dialog dialog = ((AccountDialogFragment) main.getSupportFragmentManager().findFragmentByTag(AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN)).getDialog();
        app.waitFor(dialog::isShowing);
        return dialog;
    }

    /**
     * Types the fixed account with the given password and presses the button. It does not wait for
     * the outcome, so each caller waits for linking or for the error message itself.
     */
    private static void signIn(Dialog dialog, String password) {
        View login = dialog.findViewById(R.id.loginView);
        ((EditText) login.findViewById(R.id.login)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        assertTrue(login.findViewById(R.id.loginBtn).performClick());
    }

    /** Signs the reader in from the main screen's account dialog, which then closes. */
    public static void signIn(AppUnderTest app, NextGenKioskMainActivity main) {
        // This password gets the account linked; aWrongPasswordShowsTheError uses another password
        // to get a refusal.
        signIn(openAccountDialog(app, main), "kiosk-reader");
        // Both conditions are required, so callers get a linked account and a main screen with no
        // account dialog left in front.
        app.waitFor(() -> KioskKitController.getInstance(main).isLinked() && main.getSupportFragmentManager().findFragmentByTag(AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN) == null);
    }

    @Test
    public void loginFromTheAccountDialog() {
        signIn(_app, _app.launch(NextGenKioskMainActivity.class));
    }

    /** The signed-in reader's rights update tells its caller how it ended. */
    @Test
    public void updatingTheRightsAnswersTheCaller() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        signIn(_app, main);
        ConnectionError[] answer = new ConnectionError[1];
        // The callback's third argument is the error. The one-element array lets the lambda store
        // it, and null there means no answer yet.
        NextGenApplication.getInstance().getKioskKitServiceFactory().getAccountService().updateUserRights(Callback.FLAG_WEBSERVICE, (result, flags, error) -> answer[0] = error);
        _app.waitFor(() -> answer[0] != null);
        // An answer alone is not enough: the error it carries must also count as a success.
        assertTrue(ConnectionError.isSuccess(answer[0]));
    }

    /**
     * Signs in through the SAML view shown (the account dialog's, the splash's sign-in): the page
     * its URL serves is read as the view's injected script does (Robolectric runs no JavaScript),
     * the inner HTML of its first pre logged on line 1.
     */
    private void signInWithSaml(View saml) throws Exception {
        assertTrue(saml.isShown());
        WebView web = (WebView) saml.findViewById(R.id.connectionWebView);
        // The view loads its URL some time after it is shown, so the URL is waited for before it
        // is parsed.
        _app.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The host and the two query parameters must match, so that the fetch below reaches the
        // test server's SAML service.
        assertEquals("localhost", url.getHost());
        assertEquals("sso", url.getQueryParameter("pattern"));
        assertEquals("requireSamlAuthentication", url.getQueryParameter("service"));
        // Fetches the page over HTTP and takes the first pre element. The lazy group stops at the
        // first closing tag, and DOTALL lets the content span lines.
        Matcher pre = Pattern.compile("<pre>(.*?)</pre>", Pattern.DOTALL).matcher(IOUtils.toString(new URL(url.toString()), StandardCharsets.UTF_8));
        assertTrue(pre.find());
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(pre.group(1), url.toString(), 1, ConsoleMessage.MessageLevel.LOG));
        _app.waitFor(() -> KioskKitController.getInstance(saml.getContext()).isLinked());
    }

    @Test
    public void samlSignIn() throws Exception {
        // With an identity provider set on the server, the test signs in through the dialog's
        // samlConnectionView.
        sServer.setIdentityProvider("https://idp.example.com/harbor");
        try {
            NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
            signInWithSaml(openAccountDialog(main).findViewById(R.id.samlConnectionView));
            // The mail comes from the SAML answer, not from a typed login, so it shows that the
            // answer's data reached the account.
            assertEquals("member@idp.example.com", KioskKitController.getInstance(main).getUserData().getAccount().getMail());
        } finally {
            sServer.setIdentityProvider(null);
        }
    }

    /** A SAML answer without its data object (the page's pre holds an error) shows the sign-in error. */
    @Test
    public void aSamlAnswerWithoutDataShowsTheError() {
        sServer.setIdentityProvider("https://idp.example.com/harbor");
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        View saml = openAccountDialog(main).findViewById(R.id.samlConnectionView);
        WebView web = (WebView) saml.findViewById(R.id.connectionWebView);
        _app.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is never fetched here: a JSON object holding only an error is delivered
        // directly. The view must report it and not link the account.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("{\"error\":\"access denied\"}", url, 1, ConsoleMessage.MessageLevel.LOG));
        TextView error = (TextView) saml.findViewById(R.id.error_tv);
        // The test waits until the error view is both shown and filled, so the check that the
        // account is not linked is not made too early.
        _app.waitFor(() -> error.isShown() && error.getText().length() > 0);
        assertFalse(KioskKitController.getInstance(main).isLinked());
    }

    /**
     * Signs in with SAML from the main screen for a session of five seconds (time enough to sign
     * in again at the splash and reach the main screen), lets meanwhile act from the main screen,
     * and follows the expiry to the splash: it shows its SAML sign-in, the account signed out.
     */
    private NextGenKioskSplashscreenActivity expireTheSession(Consumer<NextGenKioskMainActivity> meanwhile) throws Exception {
        sServer.setIdentityProvider("https://idp.example.com/harbor");
        // The duration is given as text. Expiry then follows the SAML sign-in below.
        sServer.setSessionDuration("5");
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        signInWithSaml(openAccountDialog(main).findViewById(R.id.samlConnectionView));
        // Runs while the session is still live, so whatever it opens is on screen when the expiry
        // sends the app back.
        meanwhile.accept(main);
        // The splash that follow returns must have been started by the expiry, as the flag checked
        // next shows.
        NextGenKioskSplashscreenActivity splash = _app.follow(NextGenKioskSplashscreenActivity.class);
        assertTrue(splash.isAnIntentFromExpiredConnection());
        assertFalse(KioskKitController.getInstance(splash).isLinked());
        // The SAML view may be added after the splash starts, so the test waits for it to exist
        // and be shown.
        _app.waitFor(() -> splash.findViewById(R.id.samlConnectionView) != null && splash.findViewById(R.id.samlConnectionView).isShown());
        return splash;
    }

    @Test
    public void anExpiredSessionGoesBackToTheSplash() throws Exception {
        // Nothing is done meanwhile. Signing in again from the splash must lead to a main screen
        // that is linked.
        NextGenKioskSplashscreenActivity splash = expireTheSession(main -> { });
        signInWithSaml(splash.findViewById(R.id.samlConnectionView));
        assertTrue(KioskKitController.getInstance(_app.follow(NextGenKioskMainActivity.class)).isLinked());
    }

    @Test
    public void anExpiredSessionWithSettingsInFrontGoesBackToTheSplash() throws Exception {
        expireTheSession(main -> {
            // Settings is opened in front of the main screen, so the expiry has to reach the
            // splash from behind another activity.
            SettingsJobsTest.openSettings(_app, main);
            _app.cover(main);
        });
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        Dialog dialog = openAccountDialog(main);
        signIn(dialog, "wrong");
        // The message lives in the login view. After the refusal, the dialog must stay open and
        // the account stay unlinked.
        TextView message = (TextView) dialog.findViewById(R.id.loginView).findViewById(R.id.accountMessage);
        _app.waitFor(() -> message.isShown() && message.getText().length() > 0);
        assertTrue(dialog.isShowing());
        assertFalse(KioskKitController.getInstance(main).isLinked());
    }

    @Test
    public void logoutFromTheAccountDialog() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        signIn(_app, main);
        Dialog dialog = openAccountDialog(main);
        View logout = dialog.findViewById(R.id.logoutView);
        // The dialog, opened again after signIn, must show its logout view.
        assertTrue(logout.isShown());
        assertTrue(logout.findViewById(R.id.logoutBtn).performClick());
        _app.waitFor(() -> !KioskKitController.getInstance(main).isLinked() && !dialog.isShowing());
    }

    /** Fills the dialog's register form with the email and sends it; the form. */
    private View register(Dialog dialog, String email) {
        // Switches from the login view to the register view, and fills the form only once it is
        // shown.
        assertTrue(dialog.findViewById(R.id.loginView).findViewById(R.id.registerBtn).performClick());
        View register = dialog.findViewById(R.id.registerView);
        _app.waitFor(register::isShown);
        ((EditText) register.findViewById(R.id.firstName)).setText("Grace");
        ((EditText) register.findViewById(R.id.lastName)).setText("Hopper");
        ((EditText) register.findViewById(R.id.login)).setText(email);
        ((EditText) register.findViewById(R.id.loginPassword)).setText("secret-1");
        ((EditText) register.findViewById(R.id.loginPasswordVerified)).setText("secret-1");
        ((CompoundButton) register.findViewById(R.id.registerLegalCheckbox)).setChecked(true);
        assertTrue(register.findViewById(R.id.registerBtn).performClick());
        // Returned without waiting for the outcome, so callers can check either for linking or for
        // the message in the form.
        return register;
    }

    @Test
    public void registerANewAccount() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        Dialog dialog = openAccountDialog(main);
        // The nanoTime suffix makes the email differ on each run, so the shared server does not
        // see an address it already holds.
        register(dialog, "new-reader-" + System.nanoTime() + "@example.com");
        _app.waitFor(() -> KioskKitController.getInstance(main).isLinked() && !dialog.isShowing());
    }

    @Test
    public void aRefusedRegistrationFreesTheForm() {
        Dialog dialog = openAccountDialog(_app.launch(NextGenKioskMainActivity.class));
        // The value given is not an email address, which gets the registration refused.
        View register = register(dialog, "not-an-email");
        TextView message = (TextView) register.findViewById(R.id.accountMessage);
        _app.waitFor(() -> message.isShown() && message.getText().length() > 0);
        // After the refusal, the form's back button must be enabled again, so the form can be
        // left.
        assertTrue(register.findViewById(R.id.backButtonFromRegister).isEnabled());
    }

    @Test
    public void resetPassword() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        Dialog dialog = openAccountDialog(main);
        ((EditText) dialog.findViewById(R.id.loginView).findViewById(R.id.login)).setText("reader@example.com");
        assertTrue(dialog.findViewById(R.id.forgotPassword).performClick());
        View reset = dialog.findViewById(R.id.resetPasswordView);
        _app.waitFor(reset::isShown);
        assertTrue(reset.findViewById(R.id.sendEmail).performClick());
        // Sent: the sign in comes back with the notice.
        TextView message = (TextView) dialog.findViewById(R.id.loginView).findViewById(R.id.accountMessage);
        String sent = main.getString(R.string.account_reset_password_mail_sent);
        // The message is compared with the app's own string resource, not with literal text.
        _app.waitFor(() -> message.isShown() && sent.equals(message.getText().toString()));
    }
}
