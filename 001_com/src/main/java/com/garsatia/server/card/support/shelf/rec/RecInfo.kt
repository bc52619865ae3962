/*
 * Holds a service id, a package name and a float score, and @Keep protects it from shrinking.
 */
package com.garsatia.server.card.support.shelf.rec

import androidx.annotation.Keep

@Keep
data class RecInfo(
    val serviceId: String,
    val packageName: String,
    val score: Float
)
