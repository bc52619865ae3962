package com.garsatia.server.connect.ploy.http

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One service package of a QueryResponse; useSoftware stays a JSON tree, read for its
 * "platform-version" key.
 */
data class ServicePkg(
    // 服务ID
    @SerializedName("servicePkgId")
    val servicePkgId: String,
    // 服务版本号
    @SerializedName("servicePkgVersion")
    val servicePkgVersion: Long,
    // 类型
    @SerializedName("type")
    val type: String,
    @SerializedName("size")
    val size: Long? = null,
    @SerializedName("useSoftware")
    val useSoftware: JsonElement? = null,
    // 服务所在的apk包名
    @SerializedName("hostPkgName")
    val hostPkgName: String,
    // 服务所在的组件名
    @SerializedName("hostCompName")
    val hostCompName: String? = null,
    // 服务要求的最小host版本
    @SerializedName("minHostVersion")
    val minHostVersion: Long? = null,
    // 服务的品牌代码
    @SerializedName("brandCode")
    val brandCode: String? = null
)
