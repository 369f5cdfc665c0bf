/*
 * Contract for a source of shared module controllers; KioskControllerFactory implements it by
 * creating each controller on first request and returning the cached instance afterwards.
 */
package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;

public interface KioskControllerFactoryInterface
{
    AccountControllerInterface getAccountController();

    AnalyticsDispatcherInterface getAnalyticsController();

    RedeemControllerInterface getRedeemController();

    ModuleSharedPrefManager getSharePreferenceController();
}
