package com.ralvavan.utils;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the model parsers, the connection layer and the analytics code.
 */
public class StringUtils {

    /**
     * A null text counts as empty; a text of spaces only does not.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Returns the first value that is neither null nor empty, or null when there is none.
     */
    public static String firstNonNullOrEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (isNotEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the value, or the given default when the value is null.
     */
    public static String getOptString(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the value, or "" when it is null.
     */
    public static String getStringNotNull(String value) {
        return getOptString(value, "");
    }

    /**
     * Reads a string field of a JSON object; a missing or JSON null field gives null.
     */
    public static String optString(JSONObject jsonObject, String key) {
        // The isNull test must come first: JSONObject.optString turns a JSON null into the text
        // "null". Non-string values come back as their text, so 3 gives "3".
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key, null);
    }

    /**
     * Joins the string forms of the items with the separator; null items give "".
     */
    public static String join(Object[] items, String separator) {
        // A null array gives null rather than "".
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * A null list gives null. Null elements leave nothing between their commas, so [a, null, b]
     * gives "a,,b".
     */
    public static String arrayToCommaSeparatedString(List<String> values) {
        return values == null ? null : join(values.toArray(), ",");
    }

    public static String capitalizeFirstLetter(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // The default locale is used, so in Turkish "i" becomes "İ".
        return str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1);
    }

    /**
     * Keeps the digits and the decimal separator of a price text, a comma becoming a dot, so
     * "2,99 €" gives "2.99".
     */
    public static String trimNonDigit(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Every other character, signs and spaces included, is dropped.
            if (Character.isDigit(c) || c == '.') {
                sb.append(c);
            } else if (c == ',') {
                sb.append('.');
            }
        }
        return sb.toString();
    }

    /**
     * C-like copy: copies src into dst up to size bytes, stopping at the end of src or at a zero
     * byte; the rest of dst is left as it is.
     */
    public static void strcpy(byte[] dst, byte[] src, int size) {
        // The count is bounded by both arrays, so no index passes either one. No zero byte is
        // written after the copied bytes.
        int n = Math.min(size, Math.min(dst.length, src.length));
        for (int i = 0; i < n && src[i] != 0; i++) {
            dst[i] = src[i];
        }
    }

    /**
     * Case is ignored. Null, or surrounding spaces, gives false.
     */
    public static boolean isBoolean(String str) {
        return "true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str);
    }

    /**
     * Null also gives false, since parseInt throws NumberFormatException for it. A sign is
     * accepted ("-12"); a value outside the int range gives false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String str) {
        // parseFloat throws NullPointerException on null, which the catch below would not take.
        if (str == null) {
            return false;
        }
        try {
            // Accepts "1e3", "NaN", "Infinity", a trailing "f" and surrounding spaces.
            Float.parseFloat(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a non-empty text made of digits only.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Digits of other scripts count too. A sign or a decimal point fails, and the length
            // is unbounded, so the text may not fit an int.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
