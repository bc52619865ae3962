package com.oplus.ums.common.env;

/**
 * Build constants of this module; the flavor is the one the app is built in (see
 * com.garsatia.server.connect.BuildConfig).
 */
public final class BuildConfig {
  public static final String FLAVOR = "ballFullDomesticAall";
}
