// Written from its callers: the report of a log upload's progress, a code with an optional message,
// and the extra fields that the report carries.
package com.oplus.utrace.hlog

interface IHLogReporter {
    fun report(code: Codes, msg: String? = null)

    fun setExtras(vararg extras: Pair<String, Any?>)

    enum class Codes {
        OsenseSdk_110000_pass,
        OsenseSdk_110001_enqueue,
        OsenseSdk_110003_delayed,
        OsenseSdk_110004_timeout,
    }
}
