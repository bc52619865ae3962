/*
 * Holds one life index entry; every field is nullable and mutable.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizLifeIndex(
    var info: String?,
    var level: String?,
    var desc: String?,
    var lifeId: Int?,
    var name: String?
)
