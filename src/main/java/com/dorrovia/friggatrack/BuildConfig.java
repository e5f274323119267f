package com.dorrovia.friggatrack;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorrovia.friggatrack";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 30;
  // Field from default config.
  public static final String VERSION_NAME = "1.11.27";
}
