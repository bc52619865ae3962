package garsatia.decision

import com.oplus.seedling.common.log.SDPLog

// The decision client's log lines, through the seedling plug-in's logger (its tag and version
// suffix are set by DecisionManager); the lambda forms build their text only when called.

internal inline fun logWithI(tag: String, msg: () -> String) = SDPLog.i(tag, msg())

internal inline fun logWithE(tag: String, msg: () -> String) = SDPLog.e(tag, msg())

internal fun logW(tag: String, msg: String) = SDPLog.w(tag, msg)

internal fun logE(tag: String, msg: String) = SDPLog.e(tag, msg)
