package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * One row of domain_cloud_entity: the domain a sub-domain belongs to (primary key sub_domain).
 */
@Keep
data class DomainCloudEntity(
    // column sub_domain
    var subDomain: String?,
    var domain: String?
)
