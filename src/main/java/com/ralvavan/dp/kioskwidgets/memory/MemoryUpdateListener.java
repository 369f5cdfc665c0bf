package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Update the view when one issue is deleted
 *
 */
public interface MemoryUpdateListener {
    /**
     * Sends when a issue has been deleted
     */
    public void onMemoryUpdateIssue();
}
