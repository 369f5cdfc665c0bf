package com.ralvavan.framework.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.XmlRes;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class AQXMLUtils {

    /**
     * Reads an XML resource of named values into a map, in the form
     * <pre>
     * &lt;settings&gt;
     *     &lt;item name="AFKKTitleCellViewTitleHidden"&gt;false&lt;/item&gt;
     * &lt;/settings&gt;
     * </pre>
     * Every element with a name attribute gives an entry: its name and its text. A resource that can't
     * be read gives the entries read so far.
     */
    @NonNull
    public static Map<String, String> getMapFromResource(@NonNull Context context, @XmlRes int resId) {
        Map<String, String> result = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            // Starts at START_DOCUMENT, and next() walks every event until END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Any element with a name attribute counts, however deeply nested. Elements
                    // without one are skipped.
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null) {
                        // nextText() throws if the element holds child elements, which ends the
                        // read with the entries so far. A repeated name keeps its last value.
                        result.put(name, parser.nextText().trim());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AQXMLUtils", "Couldn't read XML resource " + resId, e);
        } finally {
            // Closed on every path, including after a failure.
            parser.close();
        }
        return result;
    }
}
