/*
 * Preview settings holding a minimum version and a package name, both strings.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardPreviewConfig(val minVersion: String = "",
    val packageName: String = "")
