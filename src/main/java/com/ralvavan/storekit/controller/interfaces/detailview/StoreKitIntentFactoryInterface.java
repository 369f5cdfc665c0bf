package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * This Factory can create Intent which want to be integrated to the application.
 */
public interface StoreKitIntentFactoryInterface {

    /**
     * This function will be use by the framework to create an intent for the detail activity of the store.
     * You can override this function to create your own detail activity.
     *
     * @param context of creation.
     * @return the intent for the detail activity.
     */
    Intent getDetailActivityIntent(Context context);

    /**
     * This function will be use by the framework to create an intent for the splashscreen activity of the store.
     * You can override this function to create your own Splashscreen activity.
     *
     * @param context of creation.
     * @return the intent for the Splashscreen activity.
     */
    Intent getSplashscreenActivityIntent(Context context);

    /**
     * This function will be use by the framework to create an intent for the detail see-all activity of the store.
     * You can override this function to create your own view see-all activity.
     *
     * @param context of creation.
     * @return the intent for the see-all activity.
     */
    Intent getSeeAllActivityIntent(Context context);

    /**
     * This function will return the intent for the new subscription activity.
     *
     * @param context of creation.
     * @return the intent for the new subscription activity.
     */
    Intent getNewSubscriptionActivityIntent(Context context);

    /**
     * This function will return the intent used to display a storemodel.
     * @param context of creation.
     * @return the intent for the store model activity.
     */
    Intent getStoreModelActivityIntent(Context context);
}
