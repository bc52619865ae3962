package garsatia.app.instant.engine

import android.content.Intent
import android.view.View
import com.nearme.instant.xcard.ILaunchInterceptorV1
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.CardCategory

/**
 * The CardLaunchInterceptorV1 class forwards activity launches of instant cards to the
 * user's launch interceptor.
 * 
 * @property interceptorCallback The `interceptorCallback` property is the `ILaunchInterceptor`
 * that receives the launch.
 * @property enableInstantCardView A boolean flag indicating whether the clicked view may be looked up
 * in the card map.
 * @property enableV2Callback A boolean flag indicating whether the V2 callback version should be
 * used.
 */
internal class CardLaunchInterceptorV1(
    private val interceptorCallback: ILaunchInterceptor,
    val enableInstantCardView: Boolean,
    val enableV2Callback: Boolean
  ) : ILaunchInterceptorV1 {
    override fun onStartActivity(intent: Intent, carName: String?, extra: Map<String, Any>?) {
        val extraMap = extra ?: hashMapOf()
        // The V1 extra map may carry the clicked view under "__view__". isChildView records
        // whether it was supplied.
        val clickedView = extraMap["__view__"] as? View
        val localExtra = mutableMapOf<String,Any?>()
        localExtra.putAll(extra ?: mapOf())
        localExtra["isChildView"] = clickedView != null
        // The card's root view from cardMap is used only as a fallback: the flag must be on, no
        // view supplied, and carName registered.
        val realClickedView = if (enableInstantCardView && clickedView == null && carName != null &&
            InstantAppCardClient.cardMap.containsKey(carName)) {
            InstantAppCardClient.cardMap[carName]?.view.also {
                LogUtils.i("InstantCardClient", "setLaunchInterceptorV1 get clickedView from cardMap cardName=$carName,cardMap.size=${InstantAppCardClient.cardMap.size},clickedView=$it")
            }
        } else {
            LogUtils.i("InstantCardClient", "setLaunchInterceptorV1 no need to obtain the card view by cardName,enableInstantCardView=$enableInstantCardView,cardMap.size=${InstantAppCardClient.cardMap.size},clickedView=$clickedView")
            clickedView
        }
        LogUtils.i("InstantCardClient", "setLaunchInterceptorV1 receive intent from instantApp, cardName:" +
            "$carName，enableV2Callback=$enableV2Callback, intent:$intent, clickedView=$realClickedView")
        // Only the V2 callback receives the view and the extra map. The legacy callback always
        // gets a null view.
        if (enableV2Callback) {
            interceptorCallback.onStartActivityV2(realClickedView, CardCategory.INSTANT, carName,
                listOf(intent), null, localExtra)
        } else {
            interceptorCallback.onStartActivity(null, CardCategory.INSTANT, carName, listOf(intent))
        }
    }
}
