package com.garsatia.server.connect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.garsatia.server.connect";
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: ballFullDomesticAall
  public static final String FLAVOR = "ballFullDomesticAall";
  public static final String FLAVOR_B = "ball";
  // Field from product flavor: aall
  public static final String FLAVOR_apilevel = "aall";
  // Field from product flavor: domestic
  public static final String FLAVOR_region = "domestic";
  // Field from product flavor: full
  public static final String FLAVOR_P = "full";
}
