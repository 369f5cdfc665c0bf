package com.ralvavan.afdptemplatemodule.annotation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps annotations in sync for the logged-in account. It builds the synchronization service from
 * the controller's annotation data, then syncs on login, on link and whenever a reader closes.
 */
public class AnnotationsController implements KioskKitConnectionListener, KioskKitControllerListener {

    /**
     * Static map shared by every instance, from an annotation data class to the factory class used
     * to build its synchronization service.
     */
    private static final Map<Class, Class> _serviceMapping = new HashMap<>();

    private AnnotationSynchronizationService _synchronizationClient;
    private String _email;
    private Context _context;

    static {
        // The DynamoDB factory is registered for AmazonData before any instance exists. Because
        // registration keeps the first entry, later code cannot replace it.
        registerSynchronizationServiceFactory(AmazonData.class, DynamoDBSynchronizationServiceFactory.class);
    }

    public AnnotationsController(Context context) {
        _context = context;
    }

    public static void registerSynchronizationServiceFactory(Class<? extends AnnotationData> annotData, Class<? extends SynchronizationServiceFactory> factory) {
        // The first registration for a data class wins; a second call with another factory is
        // ignored.
        if (!_serviceMapping.containsKey(annotData)) {
            _serviceMapping.put(annotData, factory);
        }
    }

    public static Class<? extends SynchronizationServiceFactory> getSynchronizationServiceFactory(Class<? extends AnnotationData> annotData) {
        // Returns null for a data class that was never registered. init dereferences the result,
        // so an unregistered AnnotationData subclass causes a NullPointerException there.
        return _serviceMapping.get(annotData);
    }

    public void init(KioskKitController controller) {
        // The service is built only once and only when annotation data is present. Later calls
        // keep the existing client, even if the controller's data has changed.
        if (_synchronizationClient == null && controller != null && controller.getAnnotationData() != null) {
            AnnotationsSettings settings = new AnnotationsSettings();
            settings.setSynchServiceClassName(getSynchronizationServiceFactory(controller.getAnnotationData().getClass()).getName());
            settings.setDistantSettings(controller.getAnnotationData().getMetaData());

            _synchronizationClient = new AnnotationSynchronizationService(_context, settings);
        }
        // A new one-shot listener is added on every call, including calls where no client was
        // built. Each one syncs once when a reader finishes and then removes itself.
        DispatchListenersManager.getInstance().addListener(OnReaderFinish.class, new OnReaderFinish() {
            @Override
            public void onReaderFinish(Intent resultIntent) {
                synchronize();
                DispatchListenersManager.getInstance().removeListener(OnReaderFinish.class, this);
            }
        });

    }

    private AsyncTask<Object, Object, Object> task = null;

    public void synchronize() {
        // Skips when a sync is already running, so overlapping login and link events do not start
        // parallel syncs. A request that arrives during a running sync is dropped, not queued.
        if (_synchronizationClient != null && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            task = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        // _email may be null here, either after an unlink or when a reader closes
                        // before login.
                        _synchronizationClient.synchronize(_email, _context.getApplicationContext().getPackageName());
                    } catch (Exception ex) {
                        // Failures are only logged. Nothing reports the error or schedules a
                        // retry.
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                }
            };
            // The serial executor ensures that any tasks that do start run one after another.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * This method will be invoked after a call to linkAccount() method.
     *
     * @param controller - the KioskKitController
     * @param email      - the email of the linked account
     * @param error      - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onAccountLinked(KioskKitController controller, String email, ConnectionError error) {
        // The encrypted mail from the controller's user data is used instead of the email
        // parameter. A null user data or account throws here.
        _email = controller.getUserData().getAccount().getCryptedMail();
        init(controller);
        synchronize();
    }

    /**
     * This method will be invoked after a call to unlinkAccount() method.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
        // Only the email is cleared. The synchronization client and any pending reader listener
        // stay in place.
        _email = null;
    }

    /**
     * This method will be invoked after a call to createAccount() method.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onAccountCreated(KioskKitController controller, ConnectionError error) {

    }

    /**
     * This method will be invoked after a call to the checkAccount() method.
     *
     * @param controller - the KioskKitController
     * @param bool       - return true if the account exists. If it does not exist it return false.
     */
    @Override
    public void onAccountFounded(KioskKitController controller, boolean bool) {

    }

    /**
     * This method will be invoked after a call to the authenticateAccount() method.
     *
     * @param controller - the KioskKitController
     * @param password   - return true if the account exists. If it does not exist it return false.
     * @param error      - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onAccountFounded(KioskKitController controller, boolean password, ConnectionError error) {

    }

    /**
     * This method will be invoked after a call to the forgottenPassword() method.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error) {

    }

    /**
     * This method will be invoked after a call to the KioskKitController.getAppInformations().
     *
     * @param controller       - the KioskKitController
     * @param mapAppProperties - the java.util.Map object with all properties of the kiosk
     * @param error            - the ConnectionError. This can be null if all goes well.
     */
    @Override
    public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> mapAppProperties) {

    }

    /**
     * This method will be invoked after an error occurred during the login process.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This should not be null when you reach this method.
     */
    @Override
    public void onLoginFailed(KioskKitController controller, ConnectionError error) {

    }

    /**
     * This method will be invoked after the login process has completed.
     *
     * @param controller - the KioskKitController
     */
    @Override
    public void onLoginCompleted(KioskKitController controller) {
        // Same sequence as onAccountLinked: store the encrypted mail, build the client if needed,
        // then sync.
        _email = controller.getUserData().getAccount().getCryptedMail();
        init(controller);
        synchronize();
    }

    /**
     * This method will be invoked after a call to the updateIssueList() method.
     *
     * @param controller - the KioskKitController
     */
    @Override
    public void onIssueListUpdated(KioskKitController controller) {

    }

    /**
     * This method will be invoked after a call to the updateIssueContent() method.
     *
     * @param controller - the KioskKitController
     * @param issue      - the Issue object which contain all the new content.
     */
    @Override
    public void onIssueContentUpdated(KioskKitController controller, Issue issue) {

    }

    /**
     * This method will be invoked if any error has happened after a call to
     * a network method.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This should not be null when you reach this method.
     */
    @Override
    public void onError(KioskKitController controller, ConnectionError error) {

    }

    /**
     * This method will be invoked after a call to the testAdvantageNumber() method.
     *
     * @param controller - the KioskKitController
     * @param error      - the ConnectionError. This is null if all goes good.
     */
    @Override
    public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {

    }

    /**
     * This method is not used here.
     *
     * @param issues - All Issues.
     */
    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {
        // not implemented
    }

}
