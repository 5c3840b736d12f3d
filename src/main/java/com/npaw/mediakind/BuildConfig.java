package com.npaw.mediakind;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.npaw.mediakind";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.3.9";
}
