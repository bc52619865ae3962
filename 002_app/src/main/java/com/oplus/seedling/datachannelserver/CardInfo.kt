/*
 * Holds a card's identity and its init settings as a kept data class. Its pageId is not fixed
 * state: it is read again from pageIdGetter on every access and falls back to empty.
 */
package com.oplus.seedling.datachannelserver

import androidx.annotation.Keep
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import com.oplus.utrace.sdk.UTraceContext

@Keep
data class CardInfo constructor(
    val entranceType: Int = 1, // 卡片数据入口类型，默认是直接
    val cardType: Int = 0,
    val cardId: Int = 0,
    val hostId: Int = 0,
    val cardSize: Int = 0,
    val serviceId: String,
    val cardCreateType: Int, // 卡片创建类型
    var aldeVikCode: String = EMPTY_CONTENT, //upk版本号
    val initData: String? = null, // 卡片初始化数据
    var oldWithNewSize: String = EMPTY_CONTENT, //内容未确定的uda卡片的动画大小
    // 穿透trace
    var uTraceIntentContext: UTraceContext? = null,
    var codeCtx: UTraceContext? = null,
    val cardConfig: String? = null, //卡片init时的config
    val decisionCardConfig: PluginDecisionCardConfig? = null, //卡片更新接口叠加config
) {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * toString and copy.
     */
    var pageIdGetter: (() -> String)? = null // 用于获取pageId的回调
    /**
     * Each read logs, calls pageIdGetter and overwrites the backing field, so an assigned value
     * lasts only until the next get; with no getter the result is empty.
     */
    var pageId: String = EMPTY_CONTENT
        get() {
            SDPLog.printLog(TAG, "get pageId from gallaVel")
            field = pageIdGetter?.invoke() ?: EMPTY_CONTENT
            return field
        }
    companion object {
        private const val TAG = "CardInfo"
        private const val EMPTY_CONTENT = ""
    }
}
