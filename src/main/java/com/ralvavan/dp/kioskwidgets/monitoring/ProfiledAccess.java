package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each DataRestriction key of one class to its required profile and checks a current profile
 * against it.
 */
public class ProfiledAccess {

    private ProfiledMonitor.MonitoringProfile _profile;

    private Map<String, ProfiledMonitor.MonitoringProfile> _profiledAccessMap;

    private boolean scanned = false;

    /**
     * The scan runs once here; later setProfile calls change the level but not the key map.
     */
    public <T> ProfiledAccess(Class<T> classToScan, ProfiledMonitor.MonitoringProfile profile) {
        _profile = profile;
        _profiledAccessMap = new HashMap<String, ProfiledMonitor.MonitoringProfile>();
        scan(classToScan);
    }

    /**
     * Scans a class in order to detect the access rights of each of its field
     *
     * @param classToScan the class to scan for info
     * @param <T> the class's type
     */
    private <T> void scan(Class<T> classToScan) {
        Field[] fields = classToScan.getDeclaredFields();
        for (Field field : fields) {
            DataRestriction annos = field.getAnnotation(DataRestriction.class);
            if (annos != null) {
                // A key repeated on two fields keeps whichever field the reflection order lists
                // last, which is not a fixed order.
                _profiledAccessMap.put(annos.key(), annos.profile());
            }
        }
        scanned = true;
    }

    /**
     * Indicates whether a given keyName access is allowed or not
     *
     * @param keyName key to be tested
     * @return true if the access is allowed, false otherwise
     */
    public boolean canAccess(String keyName) {
        // Unknown keys pass; known keys need _profile to rank at least the stored level, and a
        // null _profile throws here.
        return !_profiledAccessMap.containsKey(keyName) ? true : ProfiledMonitor.granted(_profile, _profiledAccessMap.get(keyName));
    }

    /**
     * Sets the current profile for reference
     *
     * @param profiledAccess the profile
     */
    public void setProfile(ProfiledMonitor.MonitoringProfile profiledAccess) {
        _profile = profiledAccess;
    }

}
