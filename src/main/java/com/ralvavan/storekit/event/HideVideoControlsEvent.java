/*
 * Declares an empty event type whose class alone carries the signal.
 */
package com.ralvavan.storekit.event;

public class HideVideoControlsEvent {


}
