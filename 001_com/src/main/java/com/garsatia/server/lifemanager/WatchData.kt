/*
 * Mutable pair of nullable string sets: brand codes and service ids.
 */
package com.garsatia.server.lifemanager

import androidx.annotation.Keep

@Keep
data class WatchData(
    var brandCodes: Set<String>?,
    var serviceIds: Set<String>?
)
