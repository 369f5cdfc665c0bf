/*
 * Hides itself when told the licence is global; otherwise it leaves its visibility as it was.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public class SubscriptionInfoView extends FrameLayout implements StoreKitGenericItemInterface<Boolean> {

    public SubscriptionInfoView(Context context) {
        super(context);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateModel(Boolean isGlobalLicence) {
        // The Boolean is unboxed, so a null argument throws NullPointerException. Passing false
        // does not make an already hidden view visible again.
        if (isGlobalLicence) {
            this.setVisibility(GONE);
        }
    }
}
