/*
 * Holds a service package record mapped to JSON by Gson; id, version, type and host package name
 * are required, and the other fields are optional with null defaults.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Only supportHardware and entryBelong are var, so they can be set after the object is built.
 */
data class ServicePkgV3(
    // 服务ID
    @SerializedName("servicePkgId")
    val servicePkgId: String,
    // 服务版本号
    @SerializedName("servicePkgVersion")
    val servicePkgVersion: Long,
    // 类型
    @SerializedName("type")
    val type: String,
    // 支持的硬件
    @SerializedName("supportHardware")
    var supportHardware: SupportHardware? = null,
    @SerializedName("useSoftware")
    val useSoftware: UseSoftware? = null,
    // 服务所在的apk包名
    @SerializedName("hostPkgName")
    val hostPkgName: String,
    // 服务所在的组件名
    @SerializedName("hostCompName")
    val hostCompName: String? = null,
    // 服务要求的最小host版本
    @SerializedName("minHostVersion")
    val minHostVersion: Long? = null,
    @SerializedName("entryBelong")
    var entryBelong: Int? = null
)
