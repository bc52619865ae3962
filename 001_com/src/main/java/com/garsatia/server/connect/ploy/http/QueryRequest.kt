/*
 * One batch domain-query entry; subdomain is sent under the key "domain", and returnFlag defaults
 * to 1.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

data class QueryRequest(
    @SerializedName("domain")
    val subdomain: String? = null,
    @SerializedName("returnFlag")
    val returnFlag: Int = 1
)
