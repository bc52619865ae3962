/*
 * Shared holder for the last agreement status and the time it was read, written and checked by
 * AssistantAgreementQuery.
 */
package com.oplus.ums.common.switches

import android.net.Uri

/**
 *description    助手服务协议缓存信息类
 */
object AssistantAgreementCache {

    /** 协议开关状态的uri */
    val GUIDER_CONFIG_URI: Uri = Uri.withAppendedPath(
        Uri.parse("content://com.coloros.assistantscreen.config"), "guider_config"
    )

    /** 开关状态 */
    @Volatile
    var cachedStatus: AssistantAgreementStatus? = null

    /**
     * Wall-clock milliseconds of the last provider query.
     */
    @Volatile
    var cacheTimeMillis: Long = 0L
}
