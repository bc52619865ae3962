package com.garsatia.teltavel.dataproducer.bean

/**
 * 分组配置的一行（group_table）：时间段序号与分数以逗号分隔，两者一一对应
 */
data class GroupItem(
    val groupName: String,
    val des: String,
    val timeSlice: String,
    val score: String,
    val decisionFlag: Int
)
