package com.transsion.xuanniao.faceless;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.transsion.xuanniao.faceless";
  @Deprecated
  public static final String APPLICATION_ID = "com.transsion.xuanniao.faceless";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1004;
  public static final String VERSION_NAME = "1.0.0.4";
}
