package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import app.traffic.UsageDurationBean

/** 调试包里代替真实用机时长的数据；为空时用真实数据 */
object UsageTimeDebugUtil {
    @JvmField
    val debugData: MutableList<UsageDurationBean> = mutableListOf()
}
