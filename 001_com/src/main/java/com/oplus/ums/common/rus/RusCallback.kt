package com.oplus.ums.common.rus

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.parsestrategy.ParseStrategy
import com.platform.usercenter.account.ams.AcIDAccountManager
import com.platform.usercenter.common.util.Submitter

class RusCallback(
    @JvmField val target: Any?,
    @JvmField val mode: Int
) : (Any?) -> Any? {

    companion object {
        private const val TAG = "RusDataUtil"
    }

    override fun invoke(param: Any?): Any? {
        // Mode 0 expects target to be a Pair of filter name and nullable ParseStrategy. Any other
        // mode expects a Context target and a Submitter param. A wrong type throws
        // ClassCastException.
        return when (mode) {
            // mode 0: target is the (filterName, parse strategy) pair of a RUS config
            0 -> {
                val action = target as Pair<*, *>
                val filterName = action.first as String
                // 重置data
                (action.second as ParseStrategy<*, *>?)?.reset()
                LogUtils2.logD(TAG, "acquireRusDataAndParse filterName = $filterName")
                // 开始解析
                if (action.second != null) {
                    val strategy = action.second as ParseStrategy<*, *>
                    strategy.result
                }
                // Listeners run on the calling thread, only after the strategy was reset and its
                // result read.
                if (RusClient.instance.dataChangedCallbacks.containsKey(filterName)) {
                    val listeners = RusClient.instance.dataChangedCallbacks[filterName]
                    listeners?.forEach {
                        it.onDataChange()
                        LogUtils2.logD(TAG, "onDataChange")
                    }
                }
                Unit
            }
            else -> AcIDAccountManager.a(target as Context, param as Submitter)
        }
    }
}
