/*
 * Holds a calendar date, a time of day down to milliseconds and a time-zone offset in hours and
 * minutes, each as a short with a plain getter and setter. No field is range-checked or
 * normalized, so a month of 13 or a minute of 75 is stored as given.
 */
package com.zaltero.gsdk.utils;

public class DateTime {

    private short mYear;
    private short mMonth;
    private short mDay;
    private short mHour;
    private short mMinute;
    private short mSecond;
    private short mMilliseconds;
    /**
     * Neither constructor assigns the offset, so it stays zero until one of the two time-zone
     * setters changes it.
     */
    private short mTzHour = 0;
    private short mTzMinute = 0;
    
    /**
     * The date fields get the values below, every time field starts at zero and the offset keeps
     * its zero initializer.
     */
    public DateTime() {
        mYear = 1970;
        mMonth = 1;
        mDay = 1;
        mHour = 0;
        mMinute = 0;
        mSecond = 0;
        mMilliseconds = 0;
    }
    
    /**
     * Takes milliseconds but no time-zone offset; every argument is a short, so int values must be
     * cast before the call.
     */
    public DateTime(
            short year,
            short month,
            short day,
            short hour,
            short minute,
            short second,
            short milliSeconds)
    {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        mMilliseconds = milliSeconds;
    }
    
    public void setYear(short year) {
        mYear = year;
    }

    public void setMonth(short month) {
        mMonth = month;
    }
    
    public void setDay(short day) {
        mDay = day;
    }
    
    public void setHour(short hour) {
        mHour = hour;
    }
    
    public void setMinute(short minute) {
        mMinute = minute;
    }
    
    public void setSecond(short second) {
        mSecond = second;
    }
    
    public void setMilliseconds(short milliseconds) {
        mMilliseconds = milliseconds;
    }
    
    public short getYear() {
        return mYear;
    }
    
    public short getMonth() {
        return mMonth;
    }
    
    public short getDay() {
        return mDay;
    }
    
    public short getHour() {
        return mHour;
    }
    
    public short getMinute() {
        return mMinute;
    }
    
    public short getSecond() {
        return mSecond;
    }
    
    public short getMilliseconds() {
        return mMilliseconds;
    }
    
    public void setTimeZoneHour(short timeZoneHour) {
        mTzHour = timeZoneHour;
    }
    
    public short getTimeZoneHour() {
        return mTzHour;
    }

    public void setTimeZoneMinute(short timeZoneMinute) {
        mTzMinute = timeZoneMinute;
    }
    
    public short getTimeZoneMinute() {
        return mTzMinute;
    }
}
