/*
 * A marker service interface that extends Service and adds nothing.
 */
package com.ralvavan.dp.reader.sdk;

public interface EngineService extends Service {
}
