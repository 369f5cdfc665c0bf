package com.ralvavan.afdptemplatemodule.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the last readings as stored in the shared preferences. The format runs from year to
 * millisecond, so comparing two stored strings orders them like the dates they hold.
 */
public class KioskDateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Each call builds its own format because SimpleDateFormat is not thread-safe and none is
     * shared. Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
     * them over.
     */
    private static SimpleDateFormat createFormat() {
        // Locale.US keeps the digits and separators the same whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        return format;
    }

    public static String getStringFromDate(Date date) {
        return createFormat().format(date);
    }

    public static Date getDatefromString(String date) throws ParseException {
        if (date == null) {
            // Null would fail inside the parser as an unchecked exception, so callers get the
            // checked one they already handle.
            throw new ParseException("null date", 0);
        }
        return createFormat().parse(date);
    }

    /**
     * True only for a string written by getStringFromDate: any other value kept beside the
     * readings (booleans, sets, other strings) is not a date.
     */
    public static boolean isDate(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        String text = (String) value;
        ParsePosition position = new ParsePosition(0);
        // This overload returns null on failure instead of throwing.
        Date date = createFormat().parse(text, position);
        // Parsing stops at the first character it cannot match. A string with trailing text, such
        // as a date followed by " x", must fail too.
        return date != null && position.getIndex() == text.length();
    }
}
