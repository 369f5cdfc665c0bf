/*
 * Base monitor whose public monitor and clear ask the subclass for a profile through
 * getMonitoringProfile, then pass it to the abstract overloads. getInfos clears a record before
 * reading its map. One static ProfileManager holds an app-wide profile with an expiration, and
 * every instance shares it. setProfile parses a dd/MM/yyyy string. Reads fall back to FINAL_CLIENT
 * once that expiration has passed.
 */
package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public abstract class ProfiledMonitor<T extends Monitored> implements Monitor<T> {

    /**
     * granted compares these by declaration order, FINAL_CLIENT < TESTER < RALVAVAN, so reordering
     * them changes every access check.
     */
    public enum MonitoringProfile {FINAL_CLIENT, TESTER, RALVAVAN};

     /**
     * Inner class handling of the information's access profile
     */
    private static class ProfileManager {

        private MonitoringProfile _currentProfile;

        private Date _profileExpiration;

        public ProfileManager(MonitoringProfile defaultProfile) {
            // The expiration is the current instant, so the first later read already finds it
            // passed and yields FINAL_CLIENT.
            this(defaultProfile, new Date());
        }

        public ProfileManager(MonitoringProfile defaultProfile, Date profileExpiration) {
            _currentProfile = defaultProfile;
            _profileExpiration = profileExpiration;
        }

        public void setProfile(String cipheredExpiration) {
            setProfile(cipheredExpiration, MonitoringProfile.RALVAVAN);
        }

        public void setProfile(String cipheredExpiration, MonitoringProfile wantedProfile) {
            // TODO : this is a really naive implementation, you should rely on more powerful crypting tools here.
            int defaultDelayInDays = 1;
            try {
                // A string for day D parses to midnight at the start of D, and one day is added,
                // so the profile lasts through all of day D. On a ParseException, neither the
                // profile nor the expiration changes.
                Date wantedExpiration = new SimpleDateFormat("dd/MM/yyyy").parse(cipheredExpiration);
                Calendar cal = Calendar.getInstance();
                cal.setTime(wantedExpiration);
                cal.add(Calendar.DATE, defaultDelayInDays);
                _profileExpiration = cal.getTime();
                _currentProfile = wantedProfile;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public MonitoringProfile getCurrentProfile() {
            // Expiry is checked lazily on each read. After a downgrade the profile stays
            // FINAL_CLIENT until setProfile succeeds again.
            assertValidProfile();
            return _currentProfile;
        }

        private void assertValidProfile() {
            if ((new Date()).after(_profileExpiration)) {
                _currentProfile = MonitoringProfile.FINAL_CLIENT;
            }
        }
    }

    private static ProfileManager _profileManager = new ProfileManager(MonitoringProfile.FINAL_CLIENT);

    private static final ProfiledMonitor.MonitoringProfile DEFAULT_PROFILE = ProfiledMonitor.MonitoringProfile.FINAL_CLIENT;

    public final T monitor(Map<String, String> infos) {
        // The profile comes from the subclass, which need not be the app-wide one from
        // getAppWiseProfile.
        T monitored = monitor(infos, getMonitoringProfile());
        return monitored;
    }

    protected abstract T monitor(Map<String, String> infos, ProfiledMonitor.MonitoringProfile profile);

    protected abstract MonitoringProfile getMonitoringProfile();

    public final void clear(T monitored) {
        clear(monitored, getMonitoringProfile());
    }

    protected abstract void clear(T monitored, ProfiledMonitor.MonitoringProfile profile);

    public static boolean granted(ProfiledMonitor.MonitoringProfile currentLevel, ProfiledMonitor.MonitoringProfile neededLevel) {
        // granted(TESTER, FINAL_CLIENT) gives 1 >= 0, true; granted(FINAL_CLIENT, TESTER) gives
        // -1, false.
        return currentLevel.compareTo(neededLevel) >= 0;
    }

    public final Map<String, String> getInfos(T monitored) {
        // Reading infos therefore mutates the record through the subclass's clear.
        clear(monitored);
        return monitored.getInfos();
    }

    public static void setProfile(String cipheredDate) {
        // Here the profile defaults to FINAL_CLIENT, whereas ProfileManager.setProfile(String)
        // defaults to RALVAVAN.
        setProfile(cipheredDate, DEFAULT_PROFILE);
    }

    public static void setProfile(String cipheredDate, ProfiledMonitor.MonitoringProfile profile) {
        _profileManager.setProfile(cipheredDate, profile);
    }

    public static ProfiledMonitor. MonitoringProfile getAppWiseProfile() {
        return _profileManager.getCurrentProfile();
    }

}
