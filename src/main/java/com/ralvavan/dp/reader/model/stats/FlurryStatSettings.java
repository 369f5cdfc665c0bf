/*
 * Keeps a Flurry API key alongside the page pattern stored by StatSettings, and reports the FLURRY
 * stats type.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * @hide
 */
public class FlurryStatSettings extends StatSettings
{
    private static final long serialVersionUID = -338596814672483392L;
    private String _apiKey;

    public FlurryStatSettings(String apiKey, String pagePattern)
    {
        super(pagePattern);
        _apiKey = apiKey;
    }

    @Override
    public int getType()
    {
        return StatsType.FLURRY;
    }

    public String getApiKey()
    {
        return _apiKey;
    }

    @Override
    public boolean equals(Object o)
    {
        Boolean res = false;
        if (o instanceof FlurryStatSettings)
        {
            FlurryStatSettings settings = (FlurryStatSettings) o;
            // Only the API keys are compared; the page pattern, issue id and tag play no part in
            // equality.
            res = settings._apiKey.equals(_apiKey);
        }

        return res;
    }
}
