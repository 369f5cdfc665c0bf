/*
 * Exposes two string lookups that return a fixed empty result without reading any argument; the
 * class holds no state.
 */
package com.ralvavan.avecomics.drm.ralvavan;

import android.app.Activity;

public class AFAveMLFoundationDRMWrapper {

    public AFAveMLFoundationDRMWrapper() {
    }

    public String getStringFromEncryptedFile(String input){
        return "";
    }

    public String loadZavePathFromRelease(Activity activity, String app, String usr, String key, String playerReleaseFolder){
        return "";
    }

}
