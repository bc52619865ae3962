package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * 运动记录录入的返回实体
 * @property code 状态码
 * @property subCode 子状态码
 * @property dataStr 返回数据字符串
 */
@Keep
data class SportRecordResult(
    val code: Int = 0,
    val subCode: Int = 0,
    val dataStr: String? = null
)
