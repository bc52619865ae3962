/*
 * Settings.System counterpart of the secure accessor. It reads ANIMATOR_DURATION_SCALE with a
 * default of 1 and resolves setting names to Settings.System observer URIs.
 */
package com.oplus.ums.common.system

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings

object SystemSettingsAccessor : SettingsAccessor {
    override fun getFloat(cr: ContentResolver): Float {
        return Settings.System.getFloat(cr, Settings.System.ANIMATOR_DURATION_SCALE, 1f)
    }

    override fun getUriFor(name: String): Uri {
        return Settings.System.getUriFor(name)
    }
}
