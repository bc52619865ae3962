package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * One row of subDomain_service_cache_table: the cloud's answer for a subdomain (its status and,
 * per service package, where the package comes from), cached from [createTime] until
 * [randomTime]. [brandCodes] holds the subdomain's brand codes.
 */
@Keep
data class SubdomainServiceEntity(
    var subdomain: String,
    // column cloud_status
    var cloudStatus: Int,
    // column service_pkg_id
    var servicePkgId: String? = null,
    // column service_pkg_version
    var servicePkgVersion: Long? = null,
    var type: String? = null,
    // column host_pkg_name
    var hostPkgName: String? = null,
    // column host_comp_name
    var hostCompName: String? = null,
    // column min_host_version
    var minHostVersion: Long? = null,
    // column min_platform_ersion
    var minPlatformVersion: Long? = null,
    // column brand_codes
    var brandCodes: String? = null,
    // column create_time
    var createTime: Long = 0,
    // column random_time
    var randomTime: Long = 0
) {
    /** Row id; null lets the database pick one. */
    var id: Long? = null

    constructor(
        partialId: String,
        cloudStatus: Int,
        servicePkgId: String? = null,
        servicePkgVersion: Long? = null,
        pkgType: String? = null,
        hostPkgName: String? = null,
        hostCompName: String? = null,
        minHostVersion: Long? = null,
        platformVersion: Long? = null,
        now: Long,
        expiredMillis: Long
    ) : this(
        partialId, cloudStatus, servicePkgId, servicePkgVersion, pkgType, hostPkgName, hostCompName,
        minHostVersion, platformVersion, null, now, expiredMillis
    )
}
