package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import com.google.gson.annotations.SerializedName

/**
 * 快递信息数据类
 */
data class ExpressData(
    @SerializedName("total")
    val total: Int,

    @SerializedName("list")
    val list: List<ExpressItem>
)
