/*
 * Tells whether the OS version reported by the build class is at least 22, under the class lock.
 * Any Throwable from the lookup is logged and reported as false.
 */
package com.oplus.tingle.ipc.utils;

import com.oplus.ums.common.logger.LogUtils2;

import com.oplus.os.OplusBuild;

public final class VersionUtils2 {

  @SuppressWarnings("deprecation")
  public static synchronized boolean isOsVersionSupported() {
    try {
      int version = OplusBuild.getOplusOSVERSION();
      return version >= 22;
    } catch (Throwable throwable) {
      LogUtils2.logError("VersionUtils", "Get OsVersion Exception : " + throwable.toString());
      return false;
    }
  }

}
