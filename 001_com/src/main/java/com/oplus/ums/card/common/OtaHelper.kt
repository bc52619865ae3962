/*
 * Detects, once per process, whether the system was updated since the last run by comparing the
 * current OTA version with the one saved in CardPreferences, or Build.DISPLAY when that property
 * is empty. getOtaUpdate runs the check under a mutex, and the atomic flag lets only the first
 * caller do the work. Every caller then reads the stored result. When an update is found, the new
 * versions are saved so the next start compares against them.
 */
package com.oplus.ums.card.common

import android.os.Build
import android.text.TextUtils
import com.oplus.ums.card.common.log.CardLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object OtaHelper {
    private const val OPLUS_BUILD_VERSION = "com.android.build_version"
    private const val OPLUS_OTA_VERSION = "ro.build.version.ota"

    private val otaInitFlag = lazy { AtomicBoolean(false) }
    private val otaUpdateFlag = lazy { AtomicBoolean(false) }
    private val otaMutex = lazy { Mutex() }

    private fun initOtaUpdate() {
        if (otaInitFlag.value.compareAndSet(false, true)) {
            val spDisplayVersion = CardPreferences.getString(OPLUS_BUILD_VERSION)
            val spOtaVersion = CardPreferences.getString(OPLUS_OTA_VERSION)
            CardLogger.info(
                "OtaHelper",
                "initOtaUpdate, spDisplayVersion: $spDisplayVersion" +
                    ", spOtaVersion: ${StringMaskUtils.maskEvenChars(spOtaVersion)}", false
            )
            val otaVersion = SystemPropertiesProxy.getStringWithDefault(OPLUS_OTA_VERSION, "")
            var isUpdate = false
            // For example, a saved OTA version "A" and a current "B" give true, and an empty
            // current OTA version falls back to comparing display strings.
            if (TextUtils.isEmpty(otaVersion)) {
                isUpdate = Build.DISPLAY != spDisplayVersion
            } else {
                isUpdate = otaVersion != spOtaVersion
            }
            CardLogger.info("OtaHelper", "initOtaUpdate isUpdate: $isUpdate, curOtaVersion: ${StringMaskUtils.maskEvenChars(otaVersion)}", false)
            otaUpdateFlag.value.set(isUpdate)
            if (isUpdate) {
                CardPreferences.putString(OPLUS_OTA_VERSION, otaVersion)
                CardPreferences.putString(OPLUS_BUILD_VERSION, Build.DISPLAY)
            }
        }
    }

    suspend fun getOtaUpdate(): Boolean {
        otaMutex.value.withLock {
            OtaHelper.initOtaUpdate()
        }
        return otaUpdateFlag.value.get()
    }
}
