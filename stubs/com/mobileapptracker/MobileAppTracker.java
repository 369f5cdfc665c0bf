// Stand-in for com.mobileapptracker.MobileAppTracker, the MAT (Tune) attribution SDK, which no
// registry serves: it keeps the advertiser, user and measured events in the log; nothing is sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker
{
    private static final String TAG = "MobileAppTracker";

    private static MobileAppTracker sInstance;

    private final String _advertiserId;
    private String _userId;

    private MobileAppTracker(String advertiserId)
    {
        _advertiserId = advertiserId;
    }

    /** One tracker per application; a later init with another advertiser replaces it. */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey)
    {
        if (sInstance == null || !sInstance._advertiserId.equals(advertiserId))
        {
            sInstance = new MobileAppTracker(advertiserId);
        }
        return sInstance;
    }

    public void setUserId(String userId)
    {
        _userId = userId;
    }

    public void measureSession()
    {
        Log.d(TAG, "session of advertiser " + _advertiserId);
    }

    public void measureEvent(MATEvent event)
    {
        Log.d(TAG, "event " + event.getEventName() + " of user " + _userId);
    }
}
