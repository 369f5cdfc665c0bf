/*
 * Declares a Service subtype that adds no members of its own.
 */
package com.ralvavan.dp.reader.sdk;

public interface ContainerService extends Service
{
}
