package com.ralvavan.afdptemplatemodule.controller;

/**
 * Interface to control and manage the logout screen.
 */
public interface LogoutControllerInterface {
    /**
     * Check if saml login is enabled or not.
     * @return true or false.
     */
    boolean isSamlLoginEnable();
}
