package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Base for one monitored record; a null _profiledAccess means every key is readable.
 */
public abstract class Monitored {

    protected boolean _annotated;

    protected Date _time;

    protected ProfiledAccess _profiledAccess;

    /**
     *
     * @return whether this {@link Monitored} is annotated
     */
    public boolean isAnnotated() {
        return _annotated;
    }

    /**
     *
     * @param annotated whether this {@link Monitored} is annotated
     */
    public void setAnnotated(boolean annotated) {
        _annotated = annotated;
    }

    /**
     *
     * @return the time representing the data this {@link Monitored} was created.
     */
    public Date getTime() {
        return _time;
    }

    /**
     *
     * @param time the time representing the data of this {@link Monitored} created
     */
    public void setTime(Date time) {
        _time = time;
    }

    /**
     *
     * @return a date representation according to pattern : dd/MM/yyyy hh:mm:ss, or "" if no time is set
     */
    public String getTimeAsString() {
        // Uses hh, the 12-hour field, so 14:05 formats as 02:05 with no AM/PM marker.
        String stringValue;
        if (_time == null) {
            stringValue = "";
        }
        else {
            // A new SimpleDateFormat per call, since that class is not thread-safe to share.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            stringValue = sdf.format(_time);
        }
        return stringValue;
    }

    /**
     * Each object that extends this class should implement this method correctly.
     * This method is used to transfer data to dependent monitoring objects
     *
     * @return the data that this {@link Monitored} graps
     */
    public abstract Map<String, String> getInfos();

    /**
     * Keys with no DataRestriction entry are always allowed, even with a profile set.
     */
    protected boolean isAllowed(String keyName) {
        return _profiledAccess == null || _profiledAccess.canAccess(keyName);
    }

    /**
     * Handles an (potentially profiled) information in order to return the correct wanted one.
     *
     * @param keyName the key name (as used in {@link Monitored#getInfos()} map) that this annotation is relative to.
     * @param value the information which should be profiled
     * @param defaultValue the value returned when the access is not allowed
     * @return the information profiled
     */
    protected final <T> T getProfiledValue(String keyName, T value, T defaultValue) {
        // A denied key yields defaultValue even when value is null, so callers cannot tell a
        // hidden key from a missing one.
        return !isAllowed(keyName) ? defaultValue : value;
    }

    /**
     * Handles an (potentially profiled) String information in order to return the correct wanted one.
     * The default value in this case is "".
     *
     * @param keyName the key name (as used in {@link Monitored#getInfos()} map) that this annotation is relative to.
     * @param value the String information which should be profiled
     * @return the information profiled
     */
    protected final String getProfiledValue(String keyName, String value) {
        // Denied String values read back as "" rather than null.
        return getProfiledValue(keyName, value, "");
    }

}
