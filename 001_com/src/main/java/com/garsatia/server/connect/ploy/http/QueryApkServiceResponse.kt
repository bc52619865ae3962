/*
 * Models one entry of the APK-service capability query result, with every field optional.
 */
package com.garsatia.server.connect.ploy.http

import androidx.annotation.Keep

@Keep
data class QueryApkServiceResponse(
        val servicePkgId: String? = null,
        val servicePkgVersion: Int? = null,
        val url: String? = null,
        val capabilities: List<Capability>? = null)
