package com.garsatia.teltavel.dataproducer.bean

/** 分组配置文件（ai_service_group）的内容 */
data class GroupOrigin(
    val version: String?,
    val updateTime: String?,
    val data: List<GroupItem>?
)
