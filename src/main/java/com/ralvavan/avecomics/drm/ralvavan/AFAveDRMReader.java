package com.ralvavan.avecomics.drm.ralvavan;

import android.util.Log;

/**
 * Reads one picture file of a DRM-protected comic for a user. The protection's keys and algorithm
 * are not part of this build, so a protected file is not opened here: uncode gives null and says
 * so. Unprotected comics don't come here; their pictures are read as they are.
 */
public class AFAveDRMReader {

    private static final String LOG_TAG = "AFAveDRMReader";

    private String _avePath;
    private String _fileName;
    private String _userLogin;
    private byte[] _fileByte;

    public AFAveDRMReader(String avePath, String fileName, String userLogin) {
        _avePath = avePath;
        _fileName = fileName;
        _userLogin = userLogin;
    }

    public void setFileByte(byte[] fileByte) {
        _fileByte = fileByte;
    }

    /**
     * This always returns null, so callers must treat null as a picture that can't be shown. The
     * bytes given to setFileByte only appear in the log, as a count.
     */
    public byte[] uncode() {
        Log.e(LOG_TAG, "Protected file " + _avePath + "/" + _fileName + " (" + (_fileByte == null ? 0 : _fileByte.length)
                + " bytes) can't be opened for " + _userLogin + ": no DRM key in this build");
        return null;
    }
}
