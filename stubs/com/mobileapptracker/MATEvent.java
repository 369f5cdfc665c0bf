// Stand-in for com.mobileapptracker.MATEvent of the MAT (Tune) attribution SDK: an event and the
// values measured with it.
package com.mobileapptracker;

import java.util.Date;
import java.util.List;

public class MATEvent
{
    private final String _eventName;
    private Date _date1;
    private String _attribute1;
    private String _attribute2;
    private double _revenue;
    private String _currencyCode;
    private List<MATEventItem> _eventItems;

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
        _date1 = date1;
        return this;
    }

    public MATEvent withAttribute1(String attribute1)
    {
        _attribute1 = attribute1;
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
        _revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode)
    {
        _currencyCode = currencyCode;
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> eventItems)
    {
        _eventItems = eventItems;
        return this;
    }
}
