// Stand-in for com.mobileapptracker.MATEvent of the MAT (Tune) attribution SDK: an event, its name
// and the attribute2 that its caller reads back; the other values it is given are not kept.
package com.mobileapptracker;

import java.util.Date;
import java.util.List;

public class MATEvent
{
    private final String _eventName;
    private String _attribute2;

    public MATEvent(String eventName)
    {
        _eventName = eventName;
    }

    public String getEventName()
    {
        return _eventName;
    }

    public MATEvent withDate1(Date date1)
    {
        return this;
    }

    public MATEvent withAttribute1(String attribute1)
    {
        return this;
    }

    public MATEvent withAttribute2(String attribute2)
    {
        _attribute2 = attribute2;
        return this;
    }

    public String getAttribute2()
    {
        return _attribute2;
    }

    public MATEvent withRevenue(double revenue)
    {
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode)
    {
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> eventItems)
    {
        return this;
    }
}
