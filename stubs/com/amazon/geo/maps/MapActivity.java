// Stand-in for com.amazon.geo.maps.MapActivity of the Amazon Maps API, a host service no registry
// serves: the activity a MapView lives in.
package com.amazon.geo.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
    /** Whether the activity shows a route, as the maps terms ask each map activity to tell. */
    protected abstract boolean isRouteDisplayed();
}
