/*
 * Sample query paired with its api and dialog; any field may be null.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class UsageExample(
    val query: String?,
    val api: String?,
    val dialog: List<Dialog>?
)
