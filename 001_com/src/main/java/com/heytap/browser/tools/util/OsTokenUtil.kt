/*
 * Gets an OS token on demand and keeps it in a volatile field. The first call with no token starts
 * one update: a token already cached by TokenManager is handled at once, and otherwise a fetch
 * task runs on TokenManager's executor. When the fetch runs, the caller gets null and must call
 * again once the result has been stored.
 */
package com.heytap.browser.tools.util

import android.content.Context
import android.text.TextUtils
import com.oplus.nearx.ostoken.ApiResult
import com.oplus.nearx.ostoken.TokenFetchTask
import com.oplus.nearx.ostoken.TokenManager
import logging.LogHelper

object OsTokenUtil {

    private const val TAG = "OsTokenUtil"
    @Volatile
    private var isUpdateing = false
    @Volatile
    private var osToken: String? = null

    @JvmStatic
    @Synchronized
    fun getOsToken(context: Context): String? {
        // While an update is running, calls return without starting another. After a failed result
        // the token is null again and the flag is cleared, so the next call retries.
        if (osToken == null && !isUpdateing) {
            isUpdateing = true
            if (!TextUtils.isEmpty(TokenManager.cachedToken)) {
                // A token is already cached, report it without fetching
                val cachedToken = TokenManager.cachedToken
                handleTokenResult(ApiResult(1, "SUCCESS", cachedToken))
            } else {
                val applicationContext = context.applicationContext
                // The task is given the application context, and its callback may run on the
                // executor's thread.
                TokenManager.executor.execute(
                    TokenFetchTask(applicationContext) { apiResult -> handleTokenResult(apiResult) }
                )
            }
        }
        return osToken
    }

    private fun handleTokenResult(apiResult: ApiResult) {
        val objArr = arrayOfNulls<Any>(3)
        var num: Int? = apiResult.code
        objArr[0] = num
        objArr[1] = apiResult.message
        objArr[2] = apiResult.data
        LogHelper.log("OsTokenUtil", "getOsToken: code = %s, msg = %s, data = %s", *objArr)
        // A code other than 1 clears any stored token. Code 1 with empty data keeps the earlier
        // value.
        if (apiResult.code != 1) {
            osToken = null
        } else if (!TextUtils.isEmpty(apiResult.data)) {
            osToken = apiResult.data
        }
        isUpdateing = false
    }
}
