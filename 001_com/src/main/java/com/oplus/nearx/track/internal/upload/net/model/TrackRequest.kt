package com.oplus.nearx.track.internal.upload.net.model

/**
 * @Description  网络请求参数数据类
 *
 *  @param configs 内涵数据
 *  @param params 网络数据
 *  @param body 具体数据
 *
 */
data class TrackRequest(
    val url: String,
    val header: Map<String, String>,
    val params: Map<String, String>,
    val configs: Map<String, Any>,
    val body: ByteArray?,
    val requestMethod: String,
    val sign: String?
)
