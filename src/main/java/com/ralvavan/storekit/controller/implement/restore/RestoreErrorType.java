/*
 * The three outcomes of a restore run, as mapped by RestoreControllerImpl from connection errors.
 */
package com.ralvavan.storekit.controller.implement.restore;

public enum RestoreErrorType {
    NO_ERROR,
    NOTHING_TO_RESTORE,
    GENERIC_ERROR;
}
