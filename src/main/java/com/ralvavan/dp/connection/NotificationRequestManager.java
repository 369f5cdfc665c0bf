/*
 * Sends four notification web-service calls: subscribe, location update, channel update and
 * unsubscribe. Each method builds a controller whose buildData starts from
 * getDefaultDataToEncrypt, adds the call's fields, encodes the map with encodeStringWithInfo, and
 * stores the result under "data" in the default map for that service. The method then builds a
 * CCRequest against the certificate's core URL, marked session-required and FLAG_WEBSERVICE, and
 * adds it to the connection manager without waiting. The caller's callback never receives a result
 * value, only flags and an error. On failure, handleError runs first.
 */
package com.ralvavan.dp.connection;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;

import java.util.List;
import java.util.Map;

public class NotificationRequestManager extends RequestManager {
    /**
     * The same DeviceInfo object the connection manager holds, so the flag changes made in
     * subscribe are seen everywhere.
     */
    private DeviceInfo _deviceInfo;

    public NotificationRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
        _deviceInfo = connectionManager.getDeviceInfo();
    }

    /**
     * titleIds decides the newsstand flag. A non-empty list sets it to true, and a null or empty
     * list sets it to false. The flag is saved through DeviceInfo.
     */
    public void subscribeToNotifications(@NonNull final String token,
                                         @Nullable final List<String> titleIds,
                                         @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                String titlesToSend;
                // titles is sent as a pre-serialised string, not a list. For example ["a","b"]
                // becomes ["a", "b"] with a comma and a space between entries. Ids are inserted as
                // they are.
                if(titleIds != null && !titleIds.isEmpty()) {
                    // build a JSON array of the quoted title ids
                    titlesToSend = "[";
                    for (int i=0; i<titleIds.size(); i++){
                        String stitleId = titleIds.get(i);
                        titlesToSend += "\"" + stitleId +"\"";

                        if ( i < titleIds.size()-1 ){
                            titlesToSend += ", ";
                        }
                    }
                    titlesToSend += "]";

                    // Runs before asMap below, so the deviceInformation in this same payload
                    // already carries the new newsstand_compatible value.
                    _deviceInfo.setNewsstandCompatible(true);
                }
                else {
                    // marker sent when there is no title to subscribe to
                    titlesToSend = "[\"_title_filter_!NONE!\"]";

                    // The flag is saved as false even if the subscribe request later fails.
                    _deviceInfo.setNewsstandCompatible(false);
                }

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // The token and the device information are added alongside the default fields
                // before the whole map is encoded.
                dataToEncrypt.put("titles", titlesToSend);
                dataToEncrypt.put("notificationToken", token);
                dataToEncrypt.put("deviceInformation", _deviceInfo.asMap());

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.NOTIFICATION_SUBSCRIBE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The response map is ignored. Success is reported with a null result and
                // NO_ERROR.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // The shared error handling in the base class runs before the caller hears of the
                // error.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The debug name is built from the method name and its arguments and is passed to the
        // request builder.
        String debugName = join("subscribeToNotifs", token, titleIds);

        final CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        // Returns at once. The callback fires later from the controller.
        _connectionManager.add(request);
    }

    public void updateNotificationsLocation(@Nullable final Location location,
                                            @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                // A null location sends empty strings for both keys. Otherwise the coordinates are
                // sent as doubles.
                if (location != null) {
                    dataToEncrypt.put("long", location.getLongitude());
                    dataToEncrypt.put("lat", location.getLatitude());
                } else {
                    dataToEncrypt.put("long", "");
                    dataToEncrypt.put("lat", "");
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.NOTIFICATION_LOCATION_UPDATE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("updateNotifsLocation", location);

        final CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

    public void updateNotificationsChannels(@Nullable final List<String> channels,
                                            @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // The channels list is put in as it is, and may be null. This differs from titles
                // in subscribe, which is sent as a ready-made string.
                dataToEncrypt.put("channels", channels);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.NOTIFICATION_CHANNELS_UPDATE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("updateNotifsChannels", channels);

        final CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

    public void unsubscribeToNotifications(@NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Unsubscribing sends only the default fields. Unlike subscribe, it does not
                // change the saved newsstand flag.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.NOTIFICATION_UNSUBSCRIBE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("unsubscribeToNotifs");

        final CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

}
