/*
 * Reacts to card status callbacks. The error and success hooks only log the value they receive. A
 * failure report naming either of two launcher packages starts a background deletion of the
 * repository's source-1 display records on the cache dispatcher.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.helper.CardStatusCallback
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description 数据清除回调类
 */
internal class CardServiceDisplayDataRepositoryListenToClearLauncherDataClosure(val repository: CardServiceDisplayDataRepository) : CardStatusCallback {
    override fun onErrorCode(version: Int) {
        DebugLog.i("CardServiceDisplayDataRepository", "onEngineVersionChanged:$version")
    }

    override fun onSuccess(version: String?) {
        DebugLog.i("CardServiceDisplayDataRepository", "onConfigChanged:$version")
    }

    override fun onFailure(packageName: String?) {
        // A null package name, or any other package, leaves the stored records untouched.
        packageName?.let {
            if (it == "com.android.launcher" || it == "com.oppo.launcher") {
                // The deletion runs in a coroutine launched on the IO dispatcher, so this callback
                // returns without waiting for it to finish.
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    // 桌面数据被清除时, 删除来源为 1 的卡片展示数据
                    withContext(
                        CardDispatchers.getCacheDispatcher(),
                        CardServiceDisplayDataRepositoryDeleteCardDisplayBySourceClosure2(repository, 1)
                    )
                }
            }
        }
    }
}
