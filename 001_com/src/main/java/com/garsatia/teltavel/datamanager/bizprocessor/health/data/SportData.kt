package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class SportData (
    var date: Long = 0,     //日期
    var step: Int = 0, //步数
    var distance: Double = 0.0, //距离
    var calorie: Double = 0.0,  //卡路里，
    var duration: Long = 0,  //持续时间
    var timeStamp: Long = 0, //时间戳

    var stepGoal: Int = 0, //目标步数
    var calGoal: Long = 0, //目标卡路里
    val showCarloie: Boolean = true//是否显示卡路里数据
)
