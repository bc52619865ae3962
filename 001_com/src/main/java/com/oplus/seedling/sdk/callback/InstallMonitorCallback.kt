/*
 * Kept callback interface with a no-argument UMS update hook and a report of whether SDK internal
 * init happened.
 */
package com.oplus.seedling.sdk.callback

import android.content.pm.PackageManager
import androidx.annotation.Keep
import java.security.NoSuchAlgorithmException

@Keep
interface InstallMonitorCallback {

    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun onUmsUpdated()

    fun onSdkInternalInited(isInited: Boolean)
}
