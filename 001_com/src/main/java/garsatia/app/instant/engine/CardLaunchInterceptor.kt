package garsatia.app.instant.engine

import android.content.Intent
import android.view.View
import com.nearme.instant.xcard.ILaunchInterceptor
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import garsatia.app.bean.CardCategory

/**
 * The CardLaunchInterceptor class forwards activity launches of instant cards to the user's
 * launch interceptor.
 * 
 * @property callback The `callback` property is the `garsatia.app.ILaunchInterceptor` that
 * receives the launch.
 * @property enableV2Callback A boolean flag indicating whether the V2 callback version should be
 * used.
 * @property enableInstantCardView A boolean flag indicating whether the clicked view may be looked up
 * in the card map.
 */
internal class CardLaunchInterceptor(
    private val callback: garsatia.app.ILaunchInterceptor,
    val enableV2Callback: Boolean,
    val enableInstantCardView: Boolean
) : ILaunchInterceptor {
    /**
     * This legacy entry point has no extra map, so the view can only come from cardMap by card
     * name.
     */
    override fun onStartActivity(intent: Intent, carName: String?) {
        var realClickedView: View? = null
        LogUtils.i("InstantCardClient", "setLaunchInterceptor receive intent from instantApp, cardName:" +
            "$carName，enableV2Callback=$enableV2Callback, intent:$intent")
        // The cardMap lookup happens only for the V2 callback; the legacy path always passes a
        // null view.
        if (enableV2Callback) {
            // A card name that is not registered, or a disabled flag, yields a null view rather
            // than an error.
            realClickedView = (if (enableInstantCardView && carName != null && InstantAppCardClient.cardMap.containsKey(carName)) {
                InstantAppCardClient.cardMap[carName]?.view.also {
                    LogUtils.i("InstantCardClient", "setLaunchInterceptor get clickedView from cardMap cardName=$carName,clickedView=$it")
                }
            } else {
                LogUtils.i("InstantCardClient", "setLaunchInterceptor no need to obtain the card view by cardName,enableInstantCardView=$enableInstantCardView,cardMap.size=${InstantAppCardClient.cardMap.size}")
                null
            })
            // Unlike the V1 interceptor, the extra argument is always null here.
            callback.onStartActivityV2(realClickedView, CardCategory.INSTANT, carName, listOf(intent), null, null)
        } else {
            callback.onStartActivity(null, CardCategory.INSTANT, carName, listOf(intent))
        }
    }
}
