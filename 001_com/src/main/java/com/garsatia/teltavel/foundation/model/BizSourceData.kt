/*
 * Carries fetched data with its business type; dataBean just returns data.
 */
package com.garsatia.teltavel.foundation.model

/**
 * 业务源数据：业务类型、说明与抓取到的数据（未取到时为 null）
 */
data class BizSourceData<T>(
    val bizType: BriefBizType,
    val message: String?,
    val data: T?
) {
    val dataBean: T? get() = data
}
