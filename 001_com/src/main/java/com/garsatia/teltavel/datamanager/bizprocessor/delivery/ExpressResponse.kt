package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import com.google.gson.annotations.SerializedName

/**
 * 快递数据响应类
 */
data class ExpressResponse(
    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: ExpressData,

    @SerializedName("traceId")
    val traceId: String
)
