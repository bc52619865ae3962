/*
 * Holds a service subscription request that Gson maps to JSON.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * subdomain maps to the JSON key domain; actions has no default and must be passed, even if null.
 */
data class ServiceRequest(
    // 要订阅的服务domain
    @SerializedName("domain")
    val subdomain: String? = null,

    // 要订阅服务的业务列表
    @SerializedName("action")
    val actions: List<String>?,

    // 服务包ID
    @SerializedName("servicePkgId")
    val servicePkgId: String? = null
)
