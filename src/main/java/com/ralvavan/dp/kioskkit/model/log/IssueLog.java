/*
 * Holds one issue's acquisition and availability state for logging. Gson serializes it and writes
 * each private field under its own name.
 */
package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.connection.ConnectionGlobals;

public class IssueLog
{
    private String id;
    private boolean acquired;
    private boolean isAvailable;
    private ConnectionGlobals.IssueAvailability avaibility;

    public IssueLog(String id, boolean acquired, boolean isAvailable, ConnectionGlobals.IssueAvailability avaibility)
    {
        this.id = id;
        this.acquired = acquired;
        this.isAvailable = isAvailable;
        this.avaibility = avaibility;
    }
}
