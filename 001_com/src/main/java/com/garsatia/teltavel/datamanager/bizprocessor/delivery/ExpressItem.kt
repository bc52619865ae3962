package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import com.google.gson.annotations.SerializedName

/**
 * 单个快递项数据类
 */
data class ExpressItem(
    @SerializedName("state")
    val state: String
)
