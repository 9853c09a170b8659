package com.quavivia.sdk.patch;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.quavivia.sdk.patch";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 12011;

  public static final String VERSION_NAME = "2.0.11";
}
