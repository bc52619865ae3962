package com.oplus.ums.permission.impl

/**
 * The permissions that a ULE service may ask the app for, and the levels they are granted at:
 * a normal permission is granted when the service is deployed, a dangerous one only by the user.
 */
object PermissionConfig {

    enum class Level { NORMAL, DANGEROUS }

    val supportedPermissions: Set<String> = setOf("garsatia.permission.INTERNET")

    /** The level of each supported permission. */
    val levelMap: Map<String, Level> = mapOf("garsatia.permission.INTERNET" to Level.NORMAL)

    @JvmStatic
    fun getPermissions(): Set<String> = supportedPermissions
}
