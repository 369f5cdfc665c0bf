/*
 * Voucher callbacks: success carries the code, while failure adds a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitVoucherListener
{
	void onUseVoucherCompleted(String voucherCode);

	void onUseVoucherFailed(String voucherCode, ConnectionError error);
}
