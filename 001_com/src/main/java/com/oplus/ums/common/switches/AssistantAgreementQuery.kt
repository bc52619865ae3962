/*
 * Reads the assistant agreement switch from a content provider and reuses the answer for two
 * seconds through AssistantAgreementCache. queryStatus returns the cached status while it is
 * fresh. Otherwise it reads the first row from the provider, maps the outcome to ON, OFF or
 * EXCEPTION, and caches whatever came back, EXCEPTION included.
 */
package com.oplus.ums.common.switches

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import kotlin.math.abs

/**
 *description    助手服务协议查询类
 */
object AssistantAgreementQuery {

    /** TAG */
    private const val TAG = "AssistantAgreementQuery"

    /**
     * 获取全局开关状态的方法
     * param context
     * return AssistantAgreementStatus
     */
    @JvmStatic
    fun queryStatus(context: Context): AssistantAgreementStatus {

        val now = System.currentTimeMillis()

        val cached = AssistantAgreementCache.cachedStatus
        // abs also accepts a clock that went backwards: a cache stamped at 10,000 is still used at
        // 8,500 or 11,500, but not at 12,000.
        if (cached != null && abs(now - AssistantAgreementCache.cacheTimeMillis) < 2000L) {
            LogUtils2.d(TAG, "getAssistantAgreementStatus: using cached result = $cached")
            return cached
        }

        val uri = AssistantAgreementCache.GUIDER_CONFIG_URI
        val result = runCatching {
            // An unstable client is used so that if the provider process dies, this process is not
            // killed with it; the failure shows up as an exception that runCatching catches.
            val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
                ?: return@runCatching AssistantAgreementStatus.STATUS_EXCEPTION

            client.use { c ->
                val cursor = c.query(uri, null, null, null, null)
                    ?: return@use AssistantAgreementStatus.STATUS_EXCEPTION

                cursor.use { cur ->
                    if (cur.moveToFirst()) {
                        // Only the integer 1 in the first column means on, and any other value,
                        // such as 0 or 2, means off. An empty cursor gives EXCEPTION.
                        if (cur.getInt(0) == 1) AssistantAgreementStatus.STATUS_ON else AssistantAgreementStatus.STATUS_OFF
                    } else {
                        AssistantAgreementStatus.STATUS_EXCEPTION
                    }
                }
            }
        }.onFailure { e ->
            LogUtils2.e(TAG, "getAssistantAgreementStatus error", e)
        }.getOrElse { AssistantAgreementStatus.STATUS_EXCEPTION }

        LogUtils2.d(TAG, "getAssistantAgreementStatus result = $result")

        // Failures are cached too, so a broken provider is asked at most once per two-second
        // window on a single thread.
        AssistantAgreementCache.cachedStatus = result
        AssistantAgreementCache.cacheTimeMillis = now
        LogUtils2.d(TAG, "getAssistantAgreementStatus: status = $result")
        return result
    }
}
