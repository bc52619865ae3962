package com.garsatia.teltavel.dataproducer.bean

/** 场景决策给出的一个服务 */
data class ServiceInfo(
    val action: String?,
    val serviceId: String,
    val serviceType: Int,
    val supportCardSizes: List<Int>,
    val initData: String?,
    val extras: Map<String, Any>?
)
