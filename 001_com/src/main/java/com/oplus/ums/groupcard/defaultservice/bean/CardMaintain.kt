/*
 * Kept data holder pairing a style with a description, both empty by default.
 */
package com.oplus.ums.groupcard.defaultservice.bean

import androidx.annotation.Keep

@Keep
data class CardMaintain (
    var style: String = "",
    var description: String = ""
)
