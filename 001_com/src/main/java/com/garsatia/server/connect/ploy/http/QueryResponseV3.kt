/*
 * Parses one domain's status and v3 brand list from the v3 batch query, which carries no service
 * packages.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

data class QueryResponseV3(
    @SerializedName("domain")
    val subdomain: String,

    @SerializedName("status")
    val cloudStatus: Int,

    @SerializedName("brands")
    val brands: List<BrandV3>? = null
) {
    /**
     * Transient, so Gson ignores it and it starts out null.
     */
    @Transient
    var params: List<QueryRequest>? = null
}
