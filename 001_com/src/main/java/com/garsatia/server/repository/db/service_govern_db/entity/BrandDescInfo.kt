package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * A brand's description, read from subdomain_table's brand_code and brandDesc columns.
 */
@Keep
data class BrandDescInfo(
    var brandCode: String?,
    var brandDesc: String?
)
