/*
 * Answers the logout screen's single question, whether SAML login is enabled, by checking the
 * account service from the module application for a SAML entity id.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;

/**
 * {@link LogoutControllerInterface} implementation.
 */
public class LogoutControllerImpl implements LogoutControllerInterface {
    private AccountServiceInterface _accountService;

    public LogoutControllerImpl(Context context) {
        _accountService = ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public boolean isSamlLoginEnable() {
        // Any non-null entity id counts as enabled.
        return _accountService.getSamlEntityId() != null;
    }
}
