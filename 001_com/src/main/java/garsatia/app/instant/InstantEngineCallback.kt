/*
 * Turns an engine start failure for one instant card into an error log and a failed load event
 * built from that card's view info.
 */
package garsatia.app.instant

import android.content.Context
import logging.LogLevelHolder
import garsatia.app.OnEngineCallback
import garsatia.app.bean.getLoadEvent

/**
 * 即时卡片的引擎回调：初始化失败时记录日志并上报加载事件
 */
internal class InstantEngineCallback(val card: InstantCardImpl, val context: Context) : OnEngineCallback {
    override fun onInitFailed(errCode:Int ,message:String) {
        val config = card.configuration
        LogLevelHolder.e("InstantCard", "loadInternal failed, cardEngine init failure")

        val loadEvent = card.cardViewInfo.getLoadEvent()
        // The report carries fixed text; errCode and message are not passed on.
        loadEvent.reportFailed(
            context,
            "loadInternal failed, cardEngine init failure"
        )
    }

    override fun onInitSuccess(duration: Int) {
        val config = card.configuration
    }

}
