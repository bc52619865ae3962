package com.oplus.ums.card.middle.quickapp

import android.content.Context

/**
 * Versions of the quick app (instant app) platform on the device, as quick app cards need them.
 * -1 means the platform or the version is not available.
 */
interface QuickAppCardProvider {
    fun getInstantEngineVersion(context: Context): Int

    fun getCardPlatformVersion(context: Context?): Int

    fun reset()
}
