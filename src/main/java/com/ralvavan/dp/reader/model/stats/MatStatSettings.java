/*
 * Carries an advertiser ID and a conversion key and reports the MAT type; the implicit no-argument
 * StatSettings constructor sets the page pattern to "%p".
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Stat settings for MAT
 *
 */
public class MatStatSettings extends StatSettings {

    String _advertiserID;
    String _conversionKey;

    public MatStatSettings(String advertiserID, String conversionKey) {
        _advertiserID = advertiserID;
        _conversionKey = conversionKey;
    }

    @Override
    public int getType() {
        return StatsType.MAT;
    }

    public String getAdvertizerID() {
        return _advertiserID;
    }

    public String getConversionKey() {
        return _conversionKey;
    }

}
