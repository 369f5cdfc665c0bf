/*
 * Extends the store-kit factory contract with four extra controller getters.
 * ModuleKioskApplication casts its store-kit factory to this type, so the factory it holds must
 * implement this interface.
 */
package com.ralvavan.afdptemplatemodule;

import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;

public interface ModuleSKControllerFactoryInterface extends StoreKitControllerFactoryInterface {
    HomeKioskControllerInterface getHomeKioskController();

    RestoreControllerInterface getRestoreControllerInterface();

    SamlConnectionControllerInterface getSAMLConnectionController();

    LogoutControllerInterface getLogoutController();
}
