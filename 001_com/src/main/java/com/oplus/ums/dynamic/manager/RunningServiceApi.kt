package com.oplus.ums.dynamic.manager

/**
 * What the running service answers for the ULE services it runs, by asking the main process:
 * a service's upk path, a permission check, and pushing card data.
 */
interface RunningServiceApi {

    fun getUpkPath(serviceId: String, aldeVikCode: Long): String?

    fun updateData(seedlingCardInfo: String, data: String?, option: String?)

    fun checkPermission(serviceId: String, permissionName: String): Int
}
