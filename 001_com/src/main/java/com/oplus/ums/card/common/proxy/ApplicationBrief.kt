/*
 * Per-package application fields, whose defaults stand for a package that could not be read.
 */
package com.oplus.ums.card.common.proxy

import android.os.Bundle

data class ApplicationBrief(
    val packageName: String = "",
    val label: Int = -1,
    val flags: Int = 0,
    val enabled: Boolean = false,
    val metaData: Bundle? = Bundle.EMPTY
)
