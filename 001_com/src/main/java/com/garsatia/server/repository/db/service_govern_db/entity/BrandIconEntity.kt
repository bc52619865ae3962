package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * One row of brand_icon_table: a brand's icon as the cloud serves it and as it is kept on the
 * device (primary key brand_code).
 */
@Keep
data class BrandIconEntity(
    // column brand_code
    var brandCode: String?,
    // column cloud_url
    var cloudUrl: String?,
    // column local_url
    var localUrl: String?
)
