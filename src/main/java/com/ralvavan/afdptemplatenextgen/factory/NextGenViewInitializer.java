/*
 * Plugs the next-gen factories into the store kit's view setup by overriding its factory hooks:
 * notification task info, detail fragments, navigation intents and store elements. Each hook
 * builds a fresh factory object on every call rather than caching one.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.storemodel.ModuleNativeView;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;
import com.ralvavan.storekit.view.AbsStoreElementView;

public class NextGenViewInitializer extends StoreKitViewInitializer
{
    @Override
    protected TaskInfoFactory getTaskInfoPushFactory()
    {
        return new NextGenTaskInfoFactory();
    }

    @Override
    protected StoreKitFragmentFactoryInterface getStoreKitFragmentFactory()
    {
        return new NextGenFragmentFactory();
    }

    @Override
    protected StoreKitIntentFactoryInterface getStoreKitIntentFactory()
    {
        return new NextGenIntentFactory();
    }

    @Override
    protected StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactoryInterface()
    {
        // NextGentStoreElementFactoryImpl is an inner, non-static class, so every instance made
        // here is tied to this enclosing initializer.
        return new NextGentStoreElementFactoryImpl();
    }

    /**
     * Class to add custom Store Element Native Views in Kiosk
     */
    public class NextGentStoreElementFactoryImpl extends StoreKitStoreElementFactoryImpl
    {
        /**
         * Native store elements are drawn with the module's ModuleNativeView. Other element types
         * keep the behaviour of StoreKitStoreElementFactoryImpl.
         */
        @Override
        public AbsStoreElementView<StoreElementNativeInterface> createStoreElementNativeView(
                Context context)
        {
            ModuleNativeView result = new ModuleNativeView(context);
            return result ;
        }
    }
}
