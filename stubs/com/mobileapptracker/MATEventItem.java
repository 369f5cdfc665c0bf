// Stand-in for com.mobileapptracker.MATEventItem of the MAT (Tune) attribution SDK: an item of an event.
package com.mobileapptracker;

public class MATEventItem
{
    private final String _item;

    public MATEventItem(String item)
    {
        _item = item;
    }
}
