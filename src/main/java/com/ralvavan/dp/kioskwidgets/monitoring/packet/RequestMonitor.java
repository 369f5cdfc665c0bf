/*
 * Records HTTP requests sent through the connection helper as packets and renders them as HTML,
 * either one packet at a time or as a table report. The single shared monitor registers for
 * preference changes; whenever the request-monitoring flag is on, it installs itself as the
 * connection's request-sent listener. Each sent request is forwarded to a delegate listener, which
 * flattens the request and response into a string map and hands it back to the singleton's
 * monitor(Map) method. Packets then accumulate in an in-memory list. setApplicationContext must
 * run before manageSharedPreference, getReport or getMonitoringProfile, because the context
 * reference starts out null and all three dereference it.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;
import com.ralvavan.utils.web.HTTPRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RequestMonitor extends ProfiledMonitor<MonitoredPacket> implements SharedPreferences.OnSharedPreferenceChangeListener, OnRequestSentListener {
    /**
     * Shared across all packets and never reset; the pre-increment in getVolatileId makes the
     * first id 1.
     */
    private static int lastId = 0;
    /**
     * One access object is shared by every packet built here, so changing its profile in
     * getMonitoringProfile() affects existing packets as well as new ones.
     */
    private static final ProfiledAccess _monitoredPacketProfiledAccess = new ProfiledAccess(MonitoredPacket.class, MonitoringProfile.RALVAVAN);
    /**
     * Held weakly so the monitor does not keep the context alive; get() can return null once the
     * context is collected.
     */
    private WeakReference<Context> _applicationContext = null;
    /**
     * Packets are appended in the order they are monitored, and no method here removes them, so
     * the report covers every request since startup.
     */
    private ArrayList<MonitoredPacket> _requests;
    /**
     * Requests arriving at onRequestSent go to this delegate; setRequestListener can replace it or
     * set it to null.
     */
    private OnRequestSentListener _requestSentListener;

    /**
     * Key of the boolean preference that turns monitoring on or off; it is read with a default of
     * false.
     */
    public static final String PREF_REQUEST_MONITOR = "pref_request_monitor";

    private RequestMonitor() {
        _applicationContext = null;
        _requests = new ArrayList<MonitoredPacket>();
        _requestSentListener = new RequestSentListener();
    }

    /**
     * The holder class is initialized on the first getInstance() call, and class initialization
     * guarantees the instance is created exactly once.
     */
    private static class RequestMonitorLazyHolder {
        public static RequestMonitor _instance = new RequestMonitor();
    }

    public static RequestMonitor getInstance() {
        return RequestMonitorLazyHolder._instance;
    }

    /**
     * Helper which forward a ready {@link KioskKitController} to the monitoring
     * bound.
     *
     * @param kioskKitController the controller used to init things
     */
    public static void initWhenKioskControllerIsReady(final KioskKitController kioskKitController) {
        // Both bindings run whatever value isInitialized carries. Preferences are bound first,
        // then the current flag is applied through the connection binding.
        kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                bindToPreferences(kioskKitController.getContex());
                bindToDPConnection(kioskKitController.getContex());
            }
        });
    }

    /**
     * Bind to Digital Publishing connection
     *
     * @param applicationContext the context used to reach the connection
     * helper and the default preferences.
     */
    public static void bindToDPConnection(Context applicationContext) {
        if (applicationContext == null) {
            Log.e("monitoring", "Can't bind monitoring listener with a null context.");
        } else {
            if (RequestMonitor.getInstance() != null) {
                RequestMonitor.getInstance().setApplicationContext(applicationContext);
                // Applying the stored flag right away means monitoring matches the preference
                // without waiting for it to change.
                RequestMonitor.getInstance().manageSharedPreference(PreferenceManager.getDefaultSharedPreferences(applicationContext));
            }
        }
    }

    /**
     * Bind to a change in preferences
     *
     * @param applicationContext the context whose default preferences are
     * observed.
     */
    public static void bindToPreferences(Context applicationContext) {
        if (applicationContext == null) {
            Log.e("monitoring", "Can't bind monitoring listener with a null context.");
        } else {
            // The singleton itself is the listener, so only the request-monitor key triggers work,
            // through onSharedPreferenceChanged.
            PreferenceManager.getDefaultSharedPreferences(applicationContext).registerOnSharedPreferenceChangeListener(RequestMonitor.getInstance());
        }
    }

    private int getVolatileId() {
        return ++lastId;
    }

    public void setApplicationContext(Context applicationContext) {
        this._applicationContext = new WeakReference<>(applicationContext);
    }

    /**
     * Each missing or null field becomes an empty string. Only the timestamp gets special
     * handling, so the packet never carries null text fields.
     */
    public MonitoredPacket buildPacket(Map<String, String> infos) {
        MonitoredPacket packet = new MonitoredPacket(_monitoredPacketProfiledAccess);
        int requestId = getVolatileId();

        packet.setRequestId(requestId);
        packet.setUrl(getInfo(infos, "url", ""));
        packet.setData(getInfo(infos, "data", ""));
        packet.setRawData(getInfo(infos, "rawData", ""));
        packet.setMethod(getInfo(infos, "method", ""));
        packet.setTarget(getInfo(infos, "target", ""));
        packet.setCode(getInfo(infos, "code", ""));
        packet.setSource(getInfo(infos, "source", ""));
        packet.setResponse(getInfo(infos, "responseData", ""));
        packet.setErrorMessage(getInfo(infos, "errorMessage", ""));
        packet.setErrorCode(getInfo(infos, "errorCode", ""));

        // A null default, unlike the empty-string defaults above, lets a missing timestamp be told
        // apart and replaced by the current time.
        String t = getInfo(infos, "timestamp", null);
        long time;

        if (t == null) {
            time = System.currentTimeMillis();
        } else {
            // For example "1500" gives new Date(1500), while "abc" throws and falls back to the
            // current time. A value of "0" parses successfully and is kept as time zero.
            try {
                time = Long.parseLong(t);
            } catch (Exception e) {
                e.printStackTrace();
                time = System.currentTimeMillis();
            }
        }

        packet.setTime(new Date(time));

        return packet;
    }

    @Override
    public MonitoredPacket monitor(Map<String, String> infos, MonitoringProfile monitoringProfile) {
        // The profile argument is not used; every packet is stored and returned unchanged.
        MonitoredPacket monitoredPacket = buildPacket(infos);
        _requests.add(monitoredPacket);
        return monitoredPacket;
    }

    @Override
    protected void clear(MonitoredPacket monitored, MonitoringProfile monitoringProfile) {
        // The final-client branch builds a separate packet carrying only the id and leaves the
        // monitored packet untouched; the tester branch blanks the raw data on the packet itself.
        if (monitoringProfile == MonitoringProfile.FINAL_CLIENT) {
            int id = monitored.getRequestId();
            MonitoredPacket newPacket = new MonitoredPacket();
            newPacket.setRequestId(id);
        } else if (monitoringProfile == MonitoringProfile.TESTER) {
            monitored.setRawData("");
        }
    }

    protected String getInfo(Map<String, String> infos, String key, String defaultValue) {
        // Absent keys and keys mapped to null both get the default.
        return infos.containsKey(key) && infos.get(key) != null ? infos.get(key).toString() : defaultValue;
    }

    @Override
    public File getReport() {
        // Renders every accumulated packet as a table through the nested HTML helper, using the
        // stored context.
        return new PacketHtmlHelper(_requests).render(_applicationContext.get());
    }

    @Override
    protected MonitoringProfile getMonitoringProfile() {
        // Pushes the resolved profile into the shared access object before returning it.
        MonitoringProfile p = getMonitoringProfile(_applicationContext.get());
        _monitoredPacketProfiledAccess.setProfile(p);
        return p;
    }

    public MonitoringProfile getMonitoringProfile(Context c) {
        // With isFullDebugMode always true, the tester and final-client branches are never reached
        // and the profile is always RALVAVAN.
        return isFullDebugMode() ? MonitoringProfile.RALVAVAN : ConnectionHelper.getInstance(c).isTester() ? MonitoringProfile.TESTER : MonitoringProfile.FINAL_CLIENT;
    }

    private boolean isFullDebugMode() {
        return true;
    }

    @Override
    public String toHTML(MonitoredPacket monitored) {

        // Each info entry becomes an HTML-encoded bold key, " : ", two line breaks, the encoded
        // value and two more breaks. String.valueOf turns a null key or value into the text
        // "null".
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> info : monitored.getInfos().entrySet()) {
            builder.append(ReportEmailTemplatingHelper.open("strong"))
                    .append(TextUtils.htmlEncode(String.valueOf(info.getKey())))
                    .append(ReportEmailTemplatingHelper.close("strong"));
            builder.append(" : ").append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
            builder.append(TextUtils.htmlEncode(String.valueOf(info.getValue()))).append(ReportEmailTemplatingHelper.multiAppend(ReportEmailTemplatingHelper.open("br", true), 2));
        }

        return ReportEmailTemplatingHelper.getSimpleDoc(builder);
    }

    public OnRequestSentListener getRequestListener() {
        return this._requestSentListener;
    }

    /**
     * Setting null makes onRequestSent do nothing until manageSharedPreference sees the flag on
     * and recreates the default delegate.
     */
    public void setRequestListener(OnRequestSentListener l) {
        this._requestSentListener = l;
    }

    @Override
    public List<MonitoredPacket> getMonitored() {
        return this._requests;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored.
        if (PREF_REQUEST_MONITOR.equals(key)) {
            manageSharedPreference(sharedPreferences);
        }
    }

    /**
     * Being static, this listener holds no monitor reference and records through getInstance(), so
     * it always feeds the singleton's list.
     */
    private static class RequestSentListener implements OnRequestSentListener {

        @Override
        public void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> rawDataMap, String source, String target) {
            Map<String, String> map = new HashMap<String, String>();

            try {
                // When both "pattern" and "service" are present and non-null, the target is
                // overridden; for instance "login" and "auth" give "login : auth".
                if (rawDataMap != null && rawDataMap.containsKey("pattern") && rawDataMap.containsKey("service") &&
                        rawDataMap.get("pattern") != null && rawDataMap.get("service") != null) {
                    target = rawDataMap.get("pattern").toString() + " : " + rawDataMap.get("service").toString();
                }

                map.put("url", request.getURL());
                map.put("data", request.getRequestData());
                map.put("method", request.getMethod());
                map.put("source", source);
                map.put("target", target);
                // Concatenating with "" turns the numeric or object results into text, including
                // the text "null".
                map.put("code", "" + request.getError());
                // Response data becomes one "key:value" line per non-null entry, and raw data is
                // formatted the same way.
                map.put("responseData", RequestMonitor.getDataAsString(response.getDataMap(), ":"));
                map.put("rawData", mapToFormatedString(rawDataMap, ":"));
                map.put("errorMessage", response.getConnectionError().getMessage());
                map.put("errorCode", "" + response.getConnectionError().getType());
                map.put("timestamp", "" + request.getURLConnection().getDate());

                RequestMonitor.getInstance().monitor(map);
            } catch (Exception e) {
                // Any Exception while gathering fields, for example from a null request or
                // response, is printed, and that request is not recorded; the connection's caller
                // does not see the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable or disable request monitoring on the connection depending on the
     * preference.
     *
     * @param sharedPreferences the preferences holding the monitoring flag
     */
    private void manageSharedPreference(SharedPreferences sharedPreferences) {

        // With the flag absent, the default of false keeps monitoring off.
        if (sharedPreferences.getBoolean(RequestMonitor.PREF_REQUEST_MONITOR, false)) {
            if (_requestSentListener == null) {
                _requestSentListener = new RequestMonitor.RequestSentListener();
            }
            // The monitor registers itself rather than the delegate, so onRequestSent can forward
            // to whichever delegate is current.
            ConnectionHelper.getInstance(_applicationContext.get()).setOnRequestSentListener(this);

        } else {
            // Passes null to the connection helper in place of this monitor when the flag is off.
            ConnectionHelper.getInstance(_applicationContext.get()).setOnRequestSentListener(null);
        }
    }

    @Override
    public void onRequestSent(HTTPRequest request, ConnectionResponse response, Map<String, Object> rawDataMap, String source, String target) {
        if (_requestSentListener != null) {
            _requestSentListener.onRequestSent(request, response, rawDataMap, source, target);
        }
    }

    /**
     * Create an HTML view in order to visualize packets data with a nice
     * format.
     */
    private static class PacketHtmlHelper extends ReportEmailTemplatingHelper {

        /**
         * This is the monitor's own list, not a copy, so the report shows whatever has accumulated
         * by render time.
         */
        private ArrayList<MonitoredPacket> _requests;
        /**
         * The order of this list sets the column order, and the names also serve as lookup keys
         * into each packet's infos.
         */
        private LinkedList<String> headers;
        public static final int MAX_INFO_LENGTH = 100;

        PacketHtmlHelper(ArrayList<MonitoredPacket> packets) {
            this._requests = packets;
            headers = new LinkedList<String>();
            buildHeaders();
        }

        private void buildHeaders() {
            headers.add("Id");
            headers.add("Date");
            headers.add("Url");
            headers.add("Method");
            headers.add("Source");
            headers.add("Target");
            headers.add("Raw data");
            headers.add("Data");
            headers.add("Request code");
            headers.add("Response");
            headers.add("Error code");
            headers.add("Error message");
            headers.add("Debug");
        }

        @Override
        public String renderHeaders() {
            StringBuilder s = new StringBuilder();

            s.append(open("tr"));

            for (String h : headers) {
                s.append(open("th")).append(h).append(close("th"));
            }
            s.append(close("tr"));

            return s.toString();
        }

        @Override
        public String renderRows() {

            StringBuilder rows = new StringBuilder();

            for (MonitoredPacket packet : _requests) {
                rows.append(open("tr"));
                for (String header : headers) {
                    // A header absent from a packet's infos emits no cell, which shifts that row's
                    // later cells one column left.
                    boolean containsKey = packet.getInfos().containsKey(header);
                    if (containsKey) {
                        rows.append(getColumnValue(packet.getInfos().get(header), header, packet));
                    }
                }
                rows.append(close("tr"));
            }

            return rows.toString();
        }

        private String getColumnValue(final String wantedValue, final String header, MonitoredPacket p) {
            String s;

            // A null value still yields an empty cell, so column alignment is kept.
            if (wantedValue == null) {
                s = open("td") + close("td");
            } else if (header.equals("Debug")) {
                // The Debug value is rendered as a link labelled "view" rather than as text.
                s = open("td") + getDebugLink(wantedValue) + close("td");
            } else {
                if (wantedValue.length() > MAX_INFO_LENGTH) {
                    StringBuilder cell = new StringBuilder();
                    // For header "Raw data" and request 7, the id is "td-Raw_data-packets-7". The
                    // full value goes into data-full-value, only the first 100 encoded characters
                    // are shown, and the "more" link points at "#td-Raw_data-packets-7".
                    String tdId = "td-" + header.replace(" ", "_") + "-packets-" + p.getRequestId();

                    cell.append(open("td", false, new ReportEmailTemplatingHelper.AttributeCreator()
                            .add("id", tdId)
                            .add("data-full-value", wantedValue)
                            .add("class", "big").getAttributes()
                    ))
                            .append(TextUtils.htmlEncode(wantedValue.substring(0, MAX_INFO_LENGTH)))
                            .append(getMoreLink("#" + tdId))
                            .append(close("td"));

                    s = cell.toString();
                } else {
                    s = open("td") + TextUtils.htmlEncode(wantedValue) + close("td");
                }
            }

            return s;
        }

        private String getDebugLink(String debugValue) {
            return getLink(debugValue, "view");
        }
    }

    public static String getDataAsString(HashMap<String, Object> map, String delimiter) {
        // A null or empty delimiter falls back to ":", and a null map gives "".
        return getStringFromMap(map, delimiter);
    }

    private static String getStringFromMap(Map<String, Object> map, String delimiter) {
        String defaultDelimiter = ":";
        String data = "";

        if (map != null) {

            if (delimiter == null || delimiter.equals("")) {

                delimiter = defaultDelimiter;
            }

            // Entries with null values are skipped; for example {a=1} gives "a:1\n". Line order
            // follows the map's iteration order.
            for (Map.Entry<String, Object> entry : map.entrySet()) {

                if (entry.getValue() != null) {

                    data += entry.getKey() + delimiter + entry.getValue().toString() + "\n";
                }
            }
        }

        return data;
    }

    public static String mapToFormatedString(Map<String, Object> map, String separator) {

        String defaultSeparator = ":";
        String formatedString = "";

        // Only a null separator is replaced, so an empty one is kept: {a=1} with "" gives "a1\n".
        // Unlike getStringFromMap, entries with null keys are also skipped.
        if (separator == null) {

            separator = defaultSeparator;
        }

        if (map != null) {

            for (Map.Entry<String, Object> entry : map.entrySet()) {

                if (entry.getKey() != null && entry.getValue() != null) {

                    formatedString += entry.getKey() + separator + entry.getValue() + "\n";
                }
            }
        }

        return formatedString;
    }
}
