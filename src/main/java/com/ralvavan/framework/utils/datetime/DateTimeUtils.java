package com.ralvavan.framework.utils.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * @brief return current UTC date in seconds
     * @details not millisecond !
     * @return current UTC date in seconds
     */
    public static long getUTCTime()
    {
        // The zone does not change the epoch millis; it is set only to state UTC intent.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Integer division truncates toward zero, e.g. 1500 ms becomes 1 s.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * @brief compute the offset between server time and local UTC time (in seconds)
     * @param serverDate server date in UTC time, in second
     * @return computed offset
     */
    public static long computeTimeOffset(long serverDate)
    {
        // Positive when the server clock is ahead; for example, server 1000 and local 990 give 10.
        return serverDate - getUTCTime();
    }

    /**
     * @brief return current UTC time using saved time offset
     * @param offset saved offset (should been computed with computeTimeOffset function)
     * @return current UTC time in seconds
     */
    public static long getUTCTimeWithOffset(long offset)
    {
        return getUTCTime() + offset;
    }


    /**
     * @brief Debug formatter for server dates
     * @details Convert seconds to date, and convert to user date/time format according to current Locale
     * @param timestamp date to formatted in seconds
     * @return displayed date
     */
    public static String debugFormat(long timestamp)
    {

        DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
        // Multiply back to milliseconds, as Date expects millis since epoch.
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Unlike the other methods, time is taken in milliseconds and only the time of day is
     * formatted.
     */
    public static String getUtcDateTimeAsString(long time) {
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(time));
    }
}
