package garsatia.app

import android.content.Intent
import android.view.View
import logging.LogLevelHolder
import garsatia.app.bean.CardCategory

/**
 * Intercepts card launch events; the boolean result decides whether the normal launch path still
 * runs.
 */
interface ILaunchInterceptorV2 {

    /**
     * 拦截v1接口时的回调，需谨慎调用
     *
     * @param view 事件发生view
     * @param cardCategory 卡片分类
     * @param cardName 卡片名
     * @param intentList 事件intent
     * @param target 事件发送对象
     * @return true:拉起到点位正常拉起 false:处理拉起逻辑
     */
    fun onStartActivity(
        view: View?, cardCategory: CardCategory, cardName: String?,
        intentList: List<Intent?>, target: Any?
    ): Boolean

    /**
     * 处理事件intent扩展场景
     *
     * @param view 事件发生view
     * @param cardCategory 卡片分类
     * @param cardName 卡片名
     * @param intentList 事件intent
     * @param target 事件发送对象
     * @param extraMap 补充字段
     * @return true:点位正常拉起 false:处理拉起逻辑
     */
    fun onStartActivityV2(
        view: View?, cardCategory: CardCategory, cardName: String?,
        intentList: List<Intent?>, target: Any?, extraMap: Map<String?, Any?>?
    ): Boolean {
        // Default implementation ignores extraMap and only logs, so implementers needing extra
        // fields must override it.
        LogLevelHolder.w("ILaunchInterceptorV2", "onStartActivityV2 default impl.")
        // Returning true lets the launch proceed normally, matching the documented meaning of
        // true.
        return true
    }
}
