package com.garsatia.server.content.utils

import android.os.Build

/**
 * The device's brand. Written from its callers.
 */
object DeviceBrandUtils {
    fun getBrand(): String = Build.BRAND.orEmpty()
}
