package com.garsatia.server.servicedecision.adapter.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 动态小卡生命周期规则的策略
 */
@Keep
data class DynamicLifePolicy(

    /**
     * 动态小卡延时移除的时间
     */
    @SerializedName("delay_remove_timestamp")
    var delayRemoveTimeStamp: Long = 0,

    /**
     * 点击、滑动事件：
     * max_click_times：表示最大的允许的点击次数
     * */
    @SerializedName("max_click_times")
    var maxClickTimes: Int = -1,

    /**
     * max_expose_times：表示最大的曝光次数
     * */
    @SerializedName("max_expose_times")
    var maxExposeTimes: Int = -1
)
