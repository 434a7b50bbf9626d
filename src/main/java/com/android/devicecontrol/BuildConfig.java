package com.android.devicecontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.unique.devicecontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uniqApi30";
  public static final int VERSION_CODE = 1296;
  public static final String VERSION_NAME = "2.0.77.8.1";
  // Fields from product flavor: uniqApi30
  public static final String FLAVOR_type = "uniq";
  public static final String FLAVOR_api = "api30";
}
