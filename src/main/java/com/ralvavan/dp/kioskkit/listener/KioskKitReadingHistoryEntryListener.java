/*
 * Delivers reading history entries for an offset and count, with no error argument, and the
 * entries list may be null.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.List;

public interface KioskKitReadingHistoryEntryListener {

    void onUserDataRetrieved(final int offset, final int count, @Nullable List<ReadingHistoryEntry> entries);
}
