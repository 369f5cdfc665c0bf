/*
 * Installs on the StoreKitApplication the four factories the store screens are built with, in a
 * fixed order, each taken from a getter. Only the push task factory has to be given by a subclass.
 * The fragment, intent and store element factories have default implementations that a subclass
 * may replace.
 */
package com.ralvavan.storekit.activity;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;
import com.ralvavan.storekit.util.factory.StoreKitIntentFactory;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;

/**
 * Registers on the StoreKitApplication the factories the store screens are built with. Subclasses
 * override the getters to give their own factories.
 */
public abstract class StoreKitViewInitializer {

    public void initApplication(StoreKitApplication application) {
        // Each getter is called once per initApplication call, so the defaults hand the
        // application a new factory instance every time.
        application.setTaskInfoPushFactory(getTaskInfoPushFactory());
        application.setFragmentFactory(getStoreKitFragmentFactory());
        application.setIntentFactory(getStoreKitIntentFactory());
        application.setStoreKitStoreElementFactory(getStoreKitStoreElementFactoryInterface());
    }

    /**
     * The factory of the tasks started by a push notification
     */
    protected abstract TaskInfoFactory getTaskInfoPushFactory();

    /**
     * The default is a new StoreKitFragmentFactoryImpl.
     */
    protected StoreKitFragmentFactoryInterface getStoreKitFragmentFactory() {
        return new StoreKitFragmentFactoryImpl();
    }

    protected StoreKitIntentFactoryInterface getStoreKitIntentFactory() {
        return new StoreKitIntentFactory();
    }

    /**
     * The default is a new StoreKitStoreElementFactoryImpl.
     */
    protected StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactoryInterface() {
        return new StoreKitStoreElementFactoryImpl();
    }
}
