/*
 * Exposes static, Java-callable hooks that take a ContextProxy or service ids. Each one has an
 * empty body or returns false, so callers always take the no-failure path and never refresh the
 * upk hash.
 */
package com.velveno.oapm

import app.click.ContextProxy
import logging.LogHelper
import com.oplus.seedling.common.log.SDPLog

object SeedlingSdkDebugUtil {
    const val TAG = "SeedlingSdkDebugUtil"

    @JvmStatic
    fun initSdkFail() { }

    @JvmStatic
    private fun queryServiceIdsAndPositions(contextProxy: ContextProxy) { }

    @JvmStatic
    fun registerObserver(contextProxy: ContextProxy) { }

    @JvmStatic
    fun unRegisterObserver(contextProxy: ContextProxy) { }

    @JvmStatic
    fun isNeedToShowFail(serviceId: String, currentRecommendServiceIds: List<String>): Boolean {
        // Logs under TAG before returning false, so every call leaves a debug-level trace.
        LogHelper.debug(SDPLog, TAG, "dummy isNeedToShowFail = false")
        return false
    }

    @JvmStatic
    fun isAlwaysUseUmsUpk(serviceId: String, secondaryId: String?): Boolean = false

    @JvmStatic
    fun refreshUpkHash(serviceId: String, secondaryId: String?) { }
}
