package com.garsatia.server.common.utils

import android.app.Application
import android.content.pm.PackageManager
import com.garsatia.server.content.discover.privilege.PrivilegeConfigReader

/**
 * The privileged services of the privilege config; such a service keeps its privilege only while the package the
 * config names for it is installed.
 */
object PrivilegeChecker {
    val privilegedServiceIds: List<String>
        get() = PrivilegeConfigReader.cachedConfig?.data.orEmpty().map { it.serviceId }

    /** Null for a service the config doesn't name. */
    fun checkPrivilege(context: Application, serviceId: String): Boolean? {
        val info = PrivilegeConfigReader.cachedConfig?.data?.firstOrNull { it.serviceId == serviceId } ?: return null
        return try {
            context.packageManager.getPackageInfo(info.packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
