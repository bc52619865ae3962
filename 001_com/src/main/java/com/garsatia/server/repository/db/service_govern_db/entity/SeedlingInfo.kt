/*
 * Holds one service's card settings; only size and supportSize can change after construction,
 * other fields stay fixed.
 */
package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

@Keep
data class SeedlingInfo(
    val serviceId: String,
    var size: Int,
    val cardType: Int,
    val supportEntry: Int,
    var supportSize: String,
    val appPackage: String? = null,
    val type: Int,
    val cardInfo: String? = null
)
