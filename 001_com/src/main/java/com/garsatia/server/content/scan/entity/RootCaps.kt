/*
 * Groups a package's invocable capabilities; packageName defaults to empty and stays reassignable.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class RootCaps(
    val invokeCaps: List<ApkCapabilities>,
    var packageName: String = ""
)
