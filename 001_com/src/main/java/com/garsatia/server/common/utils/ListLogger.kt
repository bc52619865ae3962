/*
 * Size goes to info and elements to debug, each line starting with the bracketed method name and
 * list title.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

/**
 * 打印列表：先打印列表大小，再逐条打印元素，便于在日志中定位某个方法里的某个列表。
 */
object ListLogger {

    @JvmStatic
    fun logList(TAG: String, methodName: String, listTitle: String, list: List<*>?) {
        // A null list logs size 0 and no element lines.
        LogUtils2.info(TAG, "[$methodName] $listTitle size:${list?.size ?: 0}")
        list?.forEachIndexed { index, item ->
            LogUtils2.debug(TAG) { "[$methodName] $listTitle[$index]: $item" }
        }
    }
}
