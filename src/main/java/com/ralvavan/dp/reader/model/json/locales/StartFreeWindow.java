/*
 * Holds four free-window timestamps, t0 to t3, kept as the strings found in the JSON, and offers
 * an int view of each. Every getTnInteger method routes through parseTimestamp, so a missing or
 * non-numeric value reads as 0 instead of throwing.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

public class StartFreeWindow implements Serializable {

    private String t0_timestamp;
    private String t1_timestamp;
    private String t2_timestamp;
    private String t3_timestamp;

    public StartFreeWindow() {
    }

    public String getT0_timestamp() {
        return t0_timestamp;
    }

    public void setT0_timestamp(String t0_timestamp) {
        this.t0_timestamp = t0_timestamp;
    }

    public String getT1_timestamp() {
        return t1_timestamp;
    }

    public void setT1_timestamp(String t1_timestamp) {
        this.t1_timestamp = t1_timestamp;
    }

    public String getT2_timestamp() {
        return t2_timestamp;
    }

    public void setT2_timestamp(String t2_timestamp) {
        this.t2_timestamp = t2_timestamp;
    }

    public String getT3_timestamp() {
        return t3_timestamp;
    }

    public void setT3_timestamp(String t3_timestamp) {
        this.t3_timestamp = t3_timestamp;
    }

    public int getT0Integer() {
        return parseTimestamp(getT0_timestamp());
    }

    public int getT1Integer() {
        return parseTimestamp(getT1_timestamp());
    }

    public int getT2Integer() {
        return parseTimestamp(getT2_timestamp());
    }

    public int getT3Integer() {
        return parseTimestamp(getT3_timestamp());
    }

    /**
     * Any parse failure, including a null input, falls back to 0: "1500" gives 1500, "abc" gives
     * 0, and "3000000000" exceeds the int range and also gives 0, so 0 cannot be told apart from a
     * real zero timestamp.
     */
    private int parseTimestamp(String timestamp) {

        int timestampInt = 0;
        try {
            timestampInt = Integer.parseInt(timestamp);
        } catch (Exception e) {
            // Do nothing
        }

        return timestampInt;
    }

}
