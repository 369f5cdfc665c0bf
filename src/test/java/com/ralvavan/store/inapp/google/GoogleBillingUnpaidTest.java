package com.ralvavan.store.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Google Play billing through the app's BillingService, bound to the Play billing stand-in: it answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingUnpaidTest
{
    private Application _app;

    @Before
    public void installPlayBilling()
    {
        // The Play Store's billing service, as the host would offer it: resolvable by its action, bound to the stand-in.
        _app = RuntimeEnvironment.getApplication();
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(_app.getPackageManager()).addServiceIfNotPresent(play);
        // addServiceIfNotPresent only registers the component. The filter also lets an Intent that
        // carries just this action resolve to it.
        shadowOf(_app.getPackageManager()).addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(_app).setComponentNameAndServiceForBindService(play, Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
    }

    @Test
    public void restoreFindsNoPurchase()
    {
        // Keeps one entry per restore callback, so its size counts how many times the callback
        // fired.
        final List<List<TransactionData>> restored = new ArrayList<List<TransactionData>>();
        new GoogleInAppBillManager(_app).requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener()
        {
            @Override
            public void onTransactionsRestored(List<TransactionData> transactions)
            {
                restored.add(transactions);
            }

            @Override
            public void onTransactionsFailed(int typeError, String data)
            {
                fail("restore failed " + typeError);
            }
        });
        // The binding and the listener calls wait on the main looper. Without this idle, both
        // lists would still be empty at the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // inapp and subs both answered, together once, with nothing owned.
        assertEquals(1, restored.size());
        assertTrue(restored.get(0).isEmpty());
    }

    @Test
    public void purchaseEndsCancelledWithoutReceipt()
    {
        final List<Integer> errors = new ArrayList<Integer>();
        new GoogleInAppBillManager(_app).requestPurchase("issue.1", InAppManager.InAppItemType.inapp, null, new InAppManager.InAppBillingPurchaseListener()
        {
            @Override
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData)
            {
                fail("a receipt came back");
                // fail throws before this line, but the method must still return a boolean.
                return false;
            }

            @Override
            public void onInAppPurchaseValidated(String responseData, String signature)
            {
            }

            @Override
            public void onInAppPurchaseError(int typeError, String data, boolean displayError)
            {
                errors.add(typeError);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The buy intent runs through ProxyActivity; the purchase screen closes cancelled.
        Intent proxyIntent = shadowOf(_app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // Creating the proxy makes it launch the buy intent sender, which the shadow records
        // instead of running.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).create().get();
        ShadowActivity.IntentSenderRequest buy = shadowOf(proxy).getLastIntentSenderRequest();
        // Sending it starts the buy screen, which is then taken as the app's next started
        // activity.
        buy.send();
        InAppBillingService.BuyActivity screen = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, shadowOf(_app).getNextStartedActivity()).create().get();
        // Robolectric does not carry results between activities, so the screen's result code and
        // intent are passed to the proxy by hand, under the request code it used.
        proxy.onActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // 3: cancelled by the user
        assertEquals(1, errors.size());
        assertEquals(3, (int) errors.get(0));
    }
}
