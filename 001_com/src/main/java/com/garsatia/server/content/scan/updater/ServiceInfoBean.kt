/*
 * Pairs a version string with a nullable, reassignable list of ServiceInfo records.
 */
package com.garsatia.server.content.scan.updater

import androidx.annotation.Keep

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

@Keep
data class ServiceInfoBean(
        val version: String,
        var dataSets: List<ServiceInfo>?
)
