/*
 * Supplies the module's controller implementations to the store-kit framework. It extends the base
 * factory and adds getters for the home, restore, SAML connection and logout controllers. Every
 * getter builds a new instance on each call, so callers never share a controller through this
 * factory. Most getters pass the context kept by the base class as _context.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.category.menu.controller.ModuleCategoryNavigationController;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.LogoutControllerInterface;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerImpl;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.afdptemplatemodule.issue.controller.ModuleIssueDetailControllerImpl;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.implement.restore.RestoreControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;
import com.ralvavan.storekit.tracking.ISKTracking;

public class ModuleSKControllerFactory extends StoreKitControllerFactoryImpl implements ModuleSKControllerFactoryInterface {

    public ModuleSKControllerFactory(Context context) {
        // The base class keeps the context that the getters below read as _context.
        super(context);
    }

    @Override
    public StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController() {
        // Replaces the base issue-detail controller with the module's version.
        return new ModuleIssueDetailControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        // Replaces the base category navigation controller with the module's version.
        return new ModuleCategoryNavigationController(_context);
    }

    @Override
    public HomeKioskControllerInterface getHomeKioskController() {
        return new HomeKioskControllerImpl(_context);
    }

    @Override
    public RestoreControllerInterface getRestoreControllerInterface() {
        // The restore controller is the only one built without a context.
        return new RestoreControllerImpl();
    }

    @Override
    public SamlConnectionControllerInterface getSAMLConnectionController() {
        return new SamlConnectionControllerImpl(_context);
    }

    @Override
    public LogoutControllerInterface getLogoutController() {
        return new LogoutControllerImpl(_context);
    }

    @NonNull
    @Override
    public ISKTracking getSKTrackingController() {
        // A fresh object is returned each time, which keeps the NonNull contract.
        return new ModuleTrackingImpl();
    }
}
