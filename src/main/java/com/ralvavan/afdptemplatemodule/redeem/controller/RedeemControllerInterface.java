/*
 * Contract for showing the voucher redeem dialog with an optional prefilled code and an optional
 * per-call result listener.
 */
package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.support.v4.app.FragmentManager;

import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

public interface RedeemControllerInterface {
    void setVoucherListener(KioskKitVoucherListener listener);

    void showRedeemPopup(FragmentManager fragmentManager);

    void showRedeemPopup(FragmentManager fragmentManager, String code);

    void showRedeemPopup(FragmentManager fragmentManager, String code, KioskKitVoucherListener listener);

    /**
     * Unlike showRedeemPopup, this variant also remembers the code for later popups.
     */
    void showRedeemPopupWithCode(FragmentManager fragmentManager, String code);
}
