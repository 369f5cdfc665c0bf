package com.ralvavan.afdptemplatenextgen;

/**
 * The build's constants for the app, as the Android build generates them; handed to AFramework at start.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvavan.kiosk";
}
