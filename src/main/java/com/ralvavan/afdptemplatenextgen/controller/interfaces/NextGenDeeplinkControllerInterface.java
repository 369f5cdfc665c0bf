/*
 * Declares buy callbacks: one returns a boolean, one returns nothing.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

public interface NextGenDeeplinkControllerInterface
{
    boolean onBuyReceived();

    void onBuyCanceled();

}
