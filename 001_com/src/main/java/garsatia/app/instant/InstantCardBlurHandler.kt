/*
 * The card's own handler decides the answer; when the card has none, the engine always gets false.
 */
package garsatia.app.instant

import android.view.View
import com.oplus.seedling.sdk.CardBlurHandler
import logging.LogLevelHolder

/**
 * 即时卡片的模糊处理器：将引擎的模糊请求转发给卡片配置的处理器，并在附加参数中带上当前卡片
 */
internal class InstantCardBlurHandler(private val mCur: InstantCardImpl) : CardBlurHandler {
    override fun onRequestBlur(targetView: View, needBlur: Boolean, extras: Map<String, Any>): Boolean {
        logSub(
            "onRequestBlur invoked from engine." +
                    "needBlur = " + needBlur + "," +
                    "targetView = " + targetView + "," +
                    "extras=" + extras
        )
        // Saved on the card even when no handler is set, before anything is forwarded.
        mCur.blurView = targetView
        return mCur.cardViewInfo.cardBlurHandler?.let {
            // A copy is made so the engine's map stays unchanged while the card rides along under
            // key_cur_card.
            val extrasTemp = extras.toMutableMap().apply {
                put("key_cur_card",mCur)
            }
            it.onRequestBlur(targetView, needBlur, extrasTemp)
        } ?: false
    }

    fun logSub(msg: String) {
        LogLevelHolder.i("InstantCard", mCur.logTag + "," + msg)
    }
}
