/*
 * Opens the subscription screen from either a list of SKUs or a single title ID, packing that
 * input and the originating view into a Bundle. On devices the boolean resource marks as tablets
 * it shows a SubscriptionBottomSheet inside the calling activity. Otherwise it starts the
 * subscription activity from the app's intent factory with the same Bundle as extras. Callers
 * reach it through a lazily created singleton that holds no other state.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.subscription.SubscriptionBottomSheet;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionViewUtil {

    /**
     * Created on the first getInstance call; nothing synchronizes the null check.
     */
    private static SubscriptionViewUtil _instance = null;

    /**
     * These keys are shared by both paths: they become bottom sheet arguments or activity extras.
     */
    public static final String SUBSCRIPTION_SKU_LIST_KEY = "subscription_sku_list_key";
    public static final String SUBSCRIPTION_TITLE_ID_KEY = "subscription_title_ID_key";
    public static final String SUBSCRIPTION_FROM_VIEW_KEY = "subscription_from_view_key";

    private SubscriptionViewUtil() {

    }

    public static SubscriptionViewUtil getInstance() {
        if(_instance == null) {
            _instance = new SubscriptionViewUtil();
        }
        return _instance;
    }

    public void displaySubscription(Context context, List<String> skuList, String fromView) {
        Bundle bundle = createSubscriptionBundleWithSkuList(skuList, fromView);
        displaySubscription(context, bundle);
    }

    public void displaySubscription(Context context, String titleID, String fromView) {
        Bundle bundle = createSubscriptionBundleWithTitleID(titleID, fromView);
        displaySubscription(context, bundle);
    }

    private void displaySubscription(Context context, Bundle bundle) {
        // On tablets the context is cast to AppCompatActivity, so callers must pass one there.
        if (context.getResources().getBoolean(R.bool.app_is_tablet)) {

            // Looking up the tag means a sheet that is already shown blocks a second one; a repeat
            // call then does nothing.
            Fragment subscription = ((AppCompatActivity)context).getSupportFragmentManager()
                    .findFragmentByTag("bottomsheet_subscription");

            if (subscription == null) {

                SubscriptionBottomSheet newSubscription = new SubscriptionBottomSheet();
                newSubscription.setArguments(bundle);

                // The pending transactions are executed right after show so the fragment is added
                // at once and a quick second call finds it by tag.
                newSubscription.show(((AppCompatActivity) context).getSupportFragmentManager(), "bottomsheet_subscription");
                ((AppCompatActivity) context).getSupportFragmentManager().executePendingTransactions();
            }
        } else {

            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getNewSubscriptionActivityIntent(context);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private Bundle createSubscriptionBundleWithSkuList(List<String> skuList, String fromView) {
        Bundle bundle = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        bundle.putStringArrayList(SUBSCRIPTION_SKU_LIST_KEY, (ArrayList<String>)skuList);
        bundle.putString(SUBSCRIPTION_FROM_VIEW_KEY, fromView);

        return bundle;
    }

    private Bundle createSubscriptionBundleWithTitleID(String titleID, String fromView) {
        Bundle bundle = new Bundle();
        bundle.putString(SUBSCRIPTION_TITLE_ID_KEY, titleID);
        bundle.putString(SUBSCRIPTION_FROM_VIEW_KEY, fromView);

        return bundle;
    }

}
