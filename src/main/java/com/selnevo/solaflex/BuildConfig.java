package com.selnevo.solaflex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnevo.solaflex";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 747;
  // Field from default config.
  public static final String VERSION_NAME = "7.4.7";
}
