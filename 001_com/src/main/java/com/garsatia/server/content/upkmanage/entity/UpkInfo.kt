package com.garsatia.server.content.upkmanage.entity

import android.net.Uri

/**
 * A service's upk as the card service offers it: where to read the package, its version and its
 * hash, which the installed copy must match.
 */
class UpkInfo {
    var serviceId: String? = null
    var hashServiceId: String? = null
    var versionCode: Int = 0
    var upkHash: String? = null
    var uri: Uri? = null

    /** The row that an installed copy of this upk is kept as. */
    fun toUpkEntity(): UpkEntity = UpkEntity().also {
        it.serviceId = serviceId
        it.hashServiceId = hashServiceId
        it.versionCode = versionCode
        it.installTime = System.currentTimeMillis()
    }

    override fun toString(): String = "UpkInfo(serviceId=$serviceId, versionCode=$versionCode, upkHash=$upkHash, uri=$uri)"
}
