package com.zalvetro.pro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalvetro.pro";
  public static final String BUILD_TYPE = "release";
  public static final String DISTRIBUTION_CHANNEL = "android_china";
  public static final String VERSION_NAME = "1.3.1";
  public static final int VERSION_CODE = 10;
  // Google Play billing is for the Play channel; the China channel pays directly.
  public static final boolean PRO_GOOGLE_BILLING_ENABLED = false;
}
