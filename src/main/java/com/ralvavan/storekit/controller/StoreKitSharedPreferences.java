package com.ralvavan.storekit.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Useful class to manage preferences shared between all activities/fragments of the Apps.
 */
public class StoreKitSharedPreferences {

    /**
     * Preferences file name.
     */
    private static final String STORE_KIT_PREF_NAME = "store_kit_shared_preferences_name";

    /**
     * The **key** to access the current store model in the shared preferences.
     */
    public static final String STORE_MODEL_PREF_KEY = "store_model_shared_preferences_key";


    /**
     * Gets a SharedPreferences for the StoreKit.
     *
     * @param c
     *            the current context.
     *
     * @return the shared preferences of the StoreKit.
     */
    public static SharedPreferences getSharedPreferences(Context c) {
        // Private mode keeps the file readable only by this app.
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreference;
    }

    /**
     *
     * Allows to store a String value.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param value
     *            the String value.
     */
    public static void setStringPref(Context c, String key, String value) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the disk write ends; the
        // same holds for every setter below.
        editor.commit();
    }

    /**
     * Allows to store a boolean value.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param value
     *            the boolean value.
     */
    public static void setBooleanPref(Context c, String key, boolean value) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean(key, value);
        // Storing a key that holds another type overwrites it; a later getter of the old type then
        // throws.
        editor.commit();
    }

    /**
     * Allows to store an integer value.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param value
     *            the integer value.
     */
    public static void setIntPref(Context c, String key, int value) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Allows to store an float value.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param value
     *            the float value.
     */
    public static void setFloatPref(Context c, String key, float value) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Allows to get the String value corresponding to the parameter key.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param defValue
     *            a default value associated to the key.
     *
     * @return the String value associated to the key or the default value.
     */
    public static String getStringPref(Context c, String key, String defValue) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is missing; a key holding another type makes
        // the getter throw.
        return sharedPreference.getString(key, defValue);
    }

    /**
     * Allows to get the boolean value corresponding to the parameter key.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param defValue
     *            a default value associated to the key.
     *
     * @return the boolean value associated to the key or the default value.
     */
    public static boolean getBooleanPref(Context c, String key, boolean defValue) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        // Reads the value written by setBooleanPref under the same key.
        return sharedPreference.getBoolean(key, defValue);
    }

    /**
     * Allows to get the Int value corresponding to the parameter key.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param defValue
     *            a default value associated to the key.
     *
     * @return the Int value associated to the key or the default value.
     */
    public static int getIntPref(Context c, String key, int defValue) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        // Returns the value written by setIntPref, or defValue when none was stored.
        return sharedPreference.getInt(key, defValue);
    }

    /**
     * Allows to get the float value corresponding to the parameter key.
     *
     * @param c
     *            the Context.
     * @param key
     *            the String key.
     * @param defValue
     *            a default value associated to the key.
     *
     * @return the float value associated to the key or the default value.
     */
    public static float getFloatPref(Context c, String key, float defValue) {
        SharedPreferences sharedPreference = c.getSharedPreferences(STORE_KIT_PREF_NAME, Context.MODE_PRIVATE);
        // Returns the value written by setFloatPref, or defValue when none was stored.
        return sharedPreference.getFloat(key, defValue);
    }

}
