/*
 * Receives a restore's progress: the item count at start, one call per item with its position and
 * success, then the final error.
 */
package com.ralvavan.dp.kioskwidgets.presentation.restore;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface RestoreProgressionListener {
    void onRestoreStart(int size, ConnectionError connectionError);

    void onProgress(boolean success, int index, int size);

    void onPurchasesRestored(ConnectionError connectionError);
}
