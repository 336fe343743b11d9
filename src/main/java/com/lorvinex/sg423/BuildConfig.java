package com.lorvinex.sg423;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorvinex.sg423";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.007.110402";
  public static final int VERSION_CODE = 5;
}
