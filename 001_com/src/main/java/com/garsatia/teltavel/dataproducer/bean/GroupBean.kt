package com.garsatia.teltavel.dataproducer.bean

import com.garsatia.teltavel.foundation.model.DecisionFlag

/**
 * 一个业务分组：生效的时间段及各时间段的业务分数
 */
data class GroupBean(
    val groupName: String,
    val des: String,
    val timeSliceList: List<TimeSlice>,
    val scoreList: List<Int>,
    val decisionFlag: DecisionFlag
)
