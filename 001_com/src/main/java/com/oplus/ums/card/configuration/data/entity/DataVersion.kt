/*
 * Pairs a data type number with a version string, defaulting to 0 and empty.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class DataVersion(val dataType: Int = 0, val version: String = "")
