// Stand-in for the account SDK's logger, which can't be had: writes to android.util.Log; s() carries
// sensitive account data, so it logs only its length.
package com.platform.usercenter.common.util

import android.util.Log

object AcLogUtil {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun s(tag: String, msg: String?) {
        Log.d(tag, "<sensitive, ${msg?.length ?: 0} chars>")
    }
}
