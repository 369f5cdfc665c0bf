/*
 * Declares the operations on Monitored records: create one from a string map, list them, clear
 * one, render it as HTML, read its infos and get a report file.
 */
package com.ralvavan.dp.kioskwidgets.monitoring;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface Monitor<T extends Monitored> {

    T monitor(Map<String, String> infos);

    List<T> getMonitored();

    void clear(T monitored);

    String toHTML(T monitored);

    Map<String, String> getInfos(T monitored);

    File getReport();

}
