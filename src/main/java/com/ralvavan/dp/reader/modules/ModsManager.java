/*
 * Reports whether an optional module is present by looking up the class name mapped to its ID and
 * trying to load that class by reflection.
 */
package com.ralvavan.dp.reader.modules;

import java.util.HashMap;

public class ModsManager {

    private static HashMap<String,String> classPathForMod = new HashMap<>();
    public static final String MOD_ID_BOOKMARK = "bookmarkProject";

    static {
        classPathForMod.put(MOD_ID_BOOKMARK, "com.ralvavan.dp.bookmarks.BookmarkManager");
    }

    public static boolean canLoadModule(String moduleID) {
        try {
            // Loading succeeds only if the mapped class is packaged with the app; a missing class
            // is reported as false instead of being thrown.
            Class.forName(classPathForMod.get(moduleID));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
