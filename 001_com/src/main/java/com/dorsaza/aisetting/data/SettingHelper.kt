package com.dorsaza.aisetting.data

import android.content.Context

/**
 * What the device offers to the AI settings screen.
 */
class SettingHelper private constructor() {

    companion object {
        private const val AON_PACKAGE_NAME = "com.aiunit.aon"

        private val helper by lazy { SettingHelper() }

        fun getInstance(): SettingHelper = helper

        /** Whether the device has the always-on perception (AON) service. */
        fun isAonSupported(context: Context): Boolean =
            runCatching { context.packageManager.getPackageInfo(AON_PACKAGE_NAME, 0) }.isSuccess
    }
}
