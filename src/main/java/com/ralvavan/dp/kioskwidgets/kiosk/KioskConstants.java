/*
 * Builds file paths for downloaded issues, cached covers and legacy issue files under the app's
 * external storage directories. Each directory lives in a static field that starts as null, is
 * filled by its build method on first use, and is not recomputed afterwards, even for a different
 * Context. When the external directory is unavailable, the path falls back to the fixed mnt/sdcard
 * prefix.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

public class KioskConstants {
    public static String PATH_DIR = null;
    public static String LEGACY_PATH_DIR = null;
    public static String COVERS_DIR = null;

    public static void initPathDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, which selects the
        // fallback. Otherwise the issues folder is created with mkdirs: an external files dir of
        // /ext gives PATH_DIR "/ext/issues/".
        if (context.getExternalFilesDir(null) != null) {
            PATH_DIR = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "issues" + File.separator;
            File coversDirFile = new File(PATH_DIR);
            coversDirFile.mkdirs();
        } else {
            PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildIssueFilePath(Context context, String zaveId) {
        if (PATH_DIR == null) {
            initPathDir(context);
        }

        return PATH_DIR + File.separator + zaveId;
    }

    public static void initCoversDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            COVERS_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator + "covers" + File.separator;
            File pathDirFile = new File(COVERS_DIR);
            pathDirFile.mkdirs();
        } else {
            COVERS_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildCoverFilePath(Context context, String coverId) {
        if (COVERS_DIR == null) {
            initCoversDir(context);
        }
        return COVERS_DIR + File.separator + coverId;
    }

    public static void initLegacyPathDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            // Legacy files sit directly in the external cache directory. This branch also ensures
            // PATH_DIR is set and its folder exists.
            LEGACY_PATH_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            if (PATH_DIR == null) {
                initPathDir(context);
            }
            File coversDirFile = new File(PATH_DIR);
            coversDirFile.mkdirs();
        } else {
            LEGACY_PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildLegacyIssueFilePath(Context context, String zaveId) {
        if (LEGACY_PATH_DIR == null) {
            initLegacyPathDir(context);
        }

        return LEGACY_PATH_DIR + File.separator + zaveId;
    }

}
