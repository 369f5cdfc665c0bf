/*
 * Reports JVM heap figures in KiB: maxMemory is the heap ceiling, and freeMemory is that ceiling
 * minus the heap in use (total minus free), so it counts room the heap can still grow into.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

public class MemoryUtil {

    public static long freeMemory() {
        Runtime runTime = Runtime.getRuntime();
        long freeHeapSize = runTime.freeMemory();
        long totalSize = runTime.totalMemory();
        long usedSize = totalSize - freeHeapSize;
        long freeSize = (runTime.maxMemory() - usedSize) / 1024;
        return freeSize;
    }

    public static long maxMemory() {
        Runtime runTime = Runtime.getRuntime();
        return runTime.maxMemory() / 1024;
    }
}
