package com.garsatia.teltavel.dataproducer.bean

/** Metis 下发的一条意图：动作与服务参数 */
data class IntentFromMetis(
    val action: String?,
    val paramsFromService: String
)
