package com.ralvavan.dp.annotations.dynamodb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BRANCH = "release/4.7.x";
  public static final String COMMIT = "486f62cc50284ba94f27e82e94d75c2fc70d2a65";
  public static final String COMMIT_SHORT = "486f62cc50";
  public static final String APPLICATION_ID = "com.ralvavan.dp.annotations.dynamodb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.7.2";
}
