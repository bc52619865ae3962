package com.oplus.ums.common.wxjump

import java.util.concurrent.ConcurrentHashMap

/**
 * The pending mini-program jumps: each click id maps to the timeout task that answers for it.
 */
object WXJumpHelper {
    val jumpResultMap = ConcurrentHashMap<String, Runnable>()
}
