/*
 * Supplies two SQL strings that the data controller executes, drop first, then create.
 */
package com.ralvavan.dp.kioskkit;

abstract class Trigger {
    public abstract String getTriggerDrop();
    public abstract String getTriggerCreate();
}
