/*
 * Lifecycle contract: onReaderContextFinish is where the shown services drop listeners and close
 * engines.
 */
package com.ralvavan.dp.reader.sdk;

public interface Service {

    void onReaderContextFinish();
}
