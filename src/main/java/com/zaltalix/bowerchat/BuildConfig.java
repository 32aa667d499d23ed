package com.zaltalix.bowerchat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaltalix.bowerchat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "@string/app_version";
}
