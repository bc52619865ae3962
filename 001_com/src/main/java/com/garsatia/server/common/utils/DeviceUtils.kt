/*
 * Caches device facts read from the platform: UI mode type, build characteristics, product level
 * and whether the current user is the system user. Each getter reads the system once, stores the
 * answer in a volatile field and reuses it. refreshState empties these caches so the next getter
 * call reads the system again. getDeviceType depends on isTablet, and isLightProduct depends on
 * getProductLevel.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.UserManager
import com.oplus.wrapper.os.SystemProperties

object DeviceUtils {
      /**
       * Null means the mode type has not been read yet.
       */
      @Volatile
      private var uiModeType: Int? = null
      /**
       * An empty string means not yet read.
       */
      @Volatile
      private var characteristics: String = ""
      @Volatile
      @JvmField internal var isSystemUser: Boolean? = null
      @Volatile
      private var productLevel: String = ""

      /** The ro.hw.foldtype value that DeviceInfoInterceptor reads once; empty until then. */
      @JvmField
      @Volatile
      var foldType: String = ""

      /**
       * get device type from uiModeType
       */
      @JvmStatic
      fun getDeviceType(context: Application): String {
            // Only the first call, or the first call after refreshState, queries UiModeManager.
            if (null == uiModeType) {
                  LogUtils2.info("DeviceUtils", "real get uiModeManager modeType")
                  val modeManager =
                        context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                  uiModeType = modeManager.currentModeType
            }

            return when (uiModeType) {
                  // Normal mode is split by isTablet: "2" when the characteristics contain
                  // "tablet", otherwise "1".
                  Configuration.UI_MODE_TYPE_NORMAL -> if (isTablet()) "2" else "1"

                  Configuration.UI_MODE_TYPE_TELEVISION -> "3"
                  Configuration.UI_MODE_TYPE_WATCH -> "4"

                  else -> "unknown"
            }
      }

      @JvmStatic
      fun getProductLevel(context: Application): String {
            // The level is never empty once set, so the feature lookups run only once until
            // refreshState. FULL is checked before LIGHT_H, so a device declaring both reports
            // FULL.
            if (productLevel.isEmpty()) {
                  productLevel = when {
                        context.packageManager.hasSystemFeature("oplus.software.support_gp.product_full") -> "FULL"
                        context.packageManager.hasSystemFeature("oplus.software.support_gp.product_light_h") -> "LIGHT_H"
                        else -> "LIGHT"
                  }
            }
            return productLevel
      }

      @JvmStatic
      fun isTablet(): Boolean {
            if (characteristics.isEmpty()) {
                  LogUtils2.info("DeviceUtils", "real get characteristics")
                  characteristics = SystemProperties.get("ro.build.characteristics")
            }
            // If the property itself is empty, the cache stays empty, so every call reads the
            // property again and returns false.
            if (characteristics.isEmpty()) {
                  return false
            }
            LogUtils2.debug("DeviceUtils") { "characteristics: $characteristics" }
            // This is a substring test, so a value such as "tablet,nosdcard" also counts.
            return characteristics.contains("tablet")
      }

      /** Drops the cached device facts, so the next read asks the system again. */
      @JvmStatic
      fun refreshState() {
            // foldType is not reset here.
            uiModeType = null
            characteristics = ""
            isSystemUser = null
            productLevel = ""
      }

      @JvmStatic
      fun isLightProduct(context: Application): Boolean {
            // True only for the fallback level, when neither product feature is declared.
            return getProductLevel(context) == "LIGHT"
      }

      @JvmStatic
      fun isNonSystemUser(context: Application): Boolean {
            if (isSystemUser == null) {
                  LogUtils2.info("DeviceUtils", "real get userManager systemUser")
                  val userManager =
                        context.getSystemService(Context.USER_SERVICE) as UserManager
                  isSystemUser = userManager.isSystemUser
            }
            LogUtils2.debug("DeviceUtils") { "isSystemUser: $isSystemUser" }
            // If the flag is null at this point, the method reports false, the same answer as for
            // the system user.
            if (null != isSystemUser) {
                  return !isSystemUser!!
            }
            return false
      }
}
