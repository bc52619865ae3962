package com.oplus.ums.common.rus

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.parsestrategy.ParseStrategy

class RusCallback(
    @JvmField val target: Any?,
    @JvmField val mode: Int
) : (Any?) -> Any? {

    companion object {
        private const val TAG = "RusDataUtil"
    }

    override fun invoke(param: Any?): Any? {
        // Mode 0 expects target to be a Pair of filter name and nullable ParseStrategy; a wrong type
        // throws ClassCastException. (The account SDK's submitter call that R8 merged in as the
        // other mode is not built: nothing creates it.)
        return when (mode) {
            // mode 0: target is the (filterName, parse strategy) pair of a RUS config
            else -> {
                val action = target as Pair<*, *>
                val filterName = action.first as String
                // 重置data
                (action.second as ParseStrategy<*>?)?.reset()
                LogUtils2.logD(TAG, "acquireRusDataAndParse filterName = $filterName")
                // 开始解析
                if (action.second != null) {
                    val strategy = action.second as ParseStrategy<*>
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
        }
    }
}
