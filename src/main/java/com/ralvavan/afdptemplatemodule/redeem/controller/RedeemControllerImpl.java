/*
 * Opens the voucher redeem dialog and relays its result. The three showRedeemPopup overloads
 * funnel into the one that takes a per-call listener. That method gives the dialog a single
 * listener that notifies both the per-call listener and the stored _voucherListener, in that
 * order. On a successful redemption it first invalidates the application's issue and title caches.
 * showRedeemPopupWithCode stores a code in _code, and every later popup is prefilled with that
 * stored code.
 */
package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;

public class RedeemControllerImpl implements RedeemControllerInterface
{
    /**
     * Only showRedeemPopupWithCode sets this and nothing clears it, so once set it applies to
     * every later popup, including those opened through the plain overloads.
     */
    private String _code;

    /**
     * A long-lived listener that can be given at construction or later; it is notified after any
     * per-call listener.
     */
    protected KioskKitVoucherListener _voucherListener;

    public RedeemControllerImpl()
    {
    }

    public RedeemControllerImpl(KioskKitVoucherListener listener)
    {
        this._voucherListener = listener;
    }

    public KioskKitVoucherListener getVoucherListener()
    {
        return _voucherListener;
    }

    public void setVoucherListener(KioskKitVoucherListener listener)
    {
        this._voucherListener = listener;
    }

    @Override
    public void showRedeemPopup(FragmentManager fragmentManager)
    {
        showRedeemPopup(fragmentManager, null);
    }

    @Override
    public void showRedeemPopup(FragmentManager fragmentManager, String code)
    {
        showRedeemPopup(fragmentManager, code, null);
    }

    @Override
    public void showRedeemPopup(FragmentManager fragmentManager, String code, final KioskKitVoucherListener listener)
    {

        final RedeemDialogFragment newFragment = RedeemDialogFragment.getInstance(code);
        newFragment.setKioskKitVoucherListener(new KioskKitVoucherListener()
        {

            @Override
            public void onUseVoucherCompleted(String voucherCode)
            {

                // Cached issues and title requests and queries are invalidated before either
                // listener is notified of the successful redemption.
                ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();

                ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
                ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();

                // Listener
                if (listener != null)
                    listener.onUseVoucherCompleted(voucherCode);

                if (_voucherListener != null)
                    _voucherListener.onUseVoucherCompleted(voucherCode);

            }

            @Override
            public void onUseVoucherFailed(String voucherCode, ConnectionError connectionError)
            {
                // Listener
                if (listener != null)
                    listener.onUseVoucherFailed(voucherCode, connectionError);

                if (_voucherListener != null)
                    _voucherListener.onUseVoucherFailed(voucherCode, connectionError);
            }
        });

        // When a stored code exists, it overrides the code passed to getInstance. Example: after
        // showRedeemPopupWithCode(fm, "ABC"), a later showRedeemPopup(fm, "XYZ") still calls
        // setRedeemCode("ABC").
        if (_code != null && !TextUtils.isEmpty(_code))
        {
            newFragment.setRedeemCode(_code);
        }
        // Each call creates and shows a new dialog fragment under the tag "redeem".
        newFragment.show(fragmentManager, "redeem");

    }

    @Override
    public void showRedeemPopupWithCode(FragmentManager fragmentManager, String code)
    {
        this._code = code;
        showRedeemPopup(fragmentManager, _code);
    }
}
