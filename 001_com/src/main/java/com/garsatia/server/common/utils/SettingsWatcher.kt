/*
 * Resolves the URIs for the secure user-setup flag and the global device-provisioned flag, and
 * owns a handler-bound content observer. Once that observer is registered, each change runs its
 * optional callback.
 */
package com.garsatia.server.common.utils

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings

class SettingsWatcher(val context: Context, handler: Handler) {
    private val userSetupUri = Settings.Secure.getUriFor("user_setup_complete")

    // 设备配置状态
    private val deviceProvisionedUri = Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED)
    val observer: ChangeObserver = ChangeObserver(context, handler)

    @Suppress("DEPRECATION")
    inner class ChangeObserver(val context: Context, handler: Handler) :
        ContentObserver(handler) {

        var callback: (() -> Unit)? = null

        // Does nothing beyond the base call until callback is assigned.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            callback?.invoke()
        }
    }
}
