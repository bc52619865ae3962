// Stand-in for the quick-app card SDK's permission check, which can't be had: a host is trusted when
// it is this app, a system app, or signed with this app's key.
package org.brivirel.storage.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object PermissionUtil {

    /**
     * [signatureOnly] leaves out system apps: then only this app and apps signed with its key pass.
     */
    @JvmStatic
    fun isTrustedHost(context: Context, packageName: String, signatureOnly: Boolean): Boolean {
        if (packageName == context.packageName) {
            return true
        }
        val pm = context.packageManager
        if (pm.checkSignatures(context.packageName, packageName) == PackageManager.SIGNATURE_MATCH) {
            return true
        }
        if (signatureOnly) {
            return false
        }
        val info = try {
            pm.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return info.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }
}
