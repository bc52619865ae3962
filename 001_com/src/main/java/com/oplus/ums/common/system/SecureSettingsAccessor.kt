/*
 * Implements SettingsAccessor against Settings.Secure. It reads the animator duration scale as a
 * float, using 1 when no value is stored, and resolves setting names to Settings.Secure observer
 * URIs.
 */
package com.oplus.ums.common.system

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings

/**
 * 定义从 Setting[Secure] 读取浮点值的方法
 */
object SecureSettingsAccessor : SettingsAccessor {
    override fun getFloat(cr: ContentResolver): Float {
        return Settings.Secure.getFloat(cr, "animator_duration_scale", 1f)
    }

    override fun getUriFor(name: String): Uri {
        return Settings.Secure.getUriFor(name)
    }
}
