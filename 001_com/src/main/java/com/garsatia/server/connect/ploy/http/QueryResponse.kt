/*
 * Parses one domain's status, service packages and brands from the v1 batch query; property names
 * differ from the JSON keys.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

data class QueryResponse(
    @SerializedName("domain")
    val subdomain: String,
    @SerializedName("status")
    val cloudStatus: Int,
    @SerializedName("servicePkgs")
    val servicePkgs: List<ServicePkg>? = null,
    @SerializedName("brands")
    val brands: List<Brand>? = null,
) {
    /**
     * Transient, so Gson neither writes nor reads it; it stays null until assigned.
     */
    @Transient
    var params: List<QueryRequest>? = null
}
