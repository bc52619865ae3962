/*
 * Builds a log message with the cached package name and apk install time, formatted when invoked.
 */
package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData

class OcsCacheLogSupplier(
    private val cacheData: OcsCacheData,
    private val apkInstallTime: Long
) : () -> String {
    override fun invoke(): String {
        return "ocs db pkg: ${cacheData.pkgName}" + ",apkInstallTime: $apkInstallTime"
    }
}
