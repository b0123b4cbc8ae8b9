package com.calravio.sharperimagedock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calravio.sharperimagedock";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8603;
  public static final String VERSION_NAME = "86.00";
}
