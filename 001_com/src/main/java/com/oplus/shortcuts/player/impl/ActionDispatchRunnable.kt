/*
 * Runs one of three deferred jobs on an untyped target, chosen by type: type 0 steps a
 * ListPlayController back one item, type 1 records a statistics bean, and any other type asks the
 * data provider to init AI setting data. The target must be of the class its branch casts to, or
 * run throws at the cast.
 */
package com.oplus.shortcuts.player.impl

import aisetting.AiSettingManagerImpl
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.player.utils.ToastUtils
import com.oplus.statistics.agent.CommonAgent
import com.oplus.statistics.data.CommonBean
import dataprovider.DataProviderHelper

class ActionDispatchRunnable(
    val target: Any?,
    val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val listPlayController = target as ListPlayController
                val list = listPlayController.playList
                // A null or empty playlist stops here, before currentIndex is read.
                if (list == null || !list.isNotEmpty()) {
                    LogUtils2.e("NewsListPlayCtrl", "previous: playlist is empty")
                    return
                }
                val prevIndex = listPlayController.currentIndex - 1
                // At currentIndex 0, prevIndex is -1, so the user sees the first-item toast
                // instead of a playback change.
                if (prevIndex >= 0) {
                    listPlayController.playAt(prevIndex)
                } else {
                    ToastUtils.showToast(R.string.news_player_toast_news_first, listPlayController.context)
                    LogUtils2.d("NewsListPlayCtrl", "previous: already at first item")
                }
            }
            1 -> {
                val bean = target as CommonBean
                CommonAgent.recordCommon(bean.context, bean)
            }
            else -> {
                target as AiSettingManagerImpl
                DataProviderHelper.getInstance()
                DataProviderHelper.queryProvider("initAISettingData")
            }
        }
    }
}
