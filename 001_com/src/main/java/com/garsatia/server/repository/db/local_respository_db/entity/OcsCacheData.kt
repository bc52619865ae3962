package com.garsatia.server.repository.db.local_respository_db.entity

import androidx.annotation.Keep

/**
 * One row of ocs_cache_table: a package and the time its check was last made.
 */
@Keep
data class OcsCacheData(
    var pkgName: String?,
    var checkTime: Long
)
