/*
 * Adapts the seedling SDK's activity-start callback to the app's CardLaunchInterceptor:
 * onStartActivityV2 logs the intents and forwards them, tagged as a seedling card, with the
 * currently assigned card and card name, returning the interceptor's decision.
 */
package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import logging.LogLevelHolder
import garsatia.app.Card
import garsatia.app.CardLaunchInterceptor
import garsatia.app.bean.CardCategory

class CardLaunchInterceptorWrapper : StartActivityCallback {
    var launchInterceptor: CardLaunchInterceptor? = null
    var card: Card? = null
    var cardName: String? = null

    /**
     * The older callback never intercepts; only the V2 path consults the interceptor.
     */
    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean {
        return false
    }

    override fun onStartActivityV2(
        seedling: ISeedling,
        intentList: List<Intent>,
        view: View?
    ): Boolean {
        LogLevelHolder.log(
            "CardLaunchInterceptorWrapper",
            "onStartActivityV2,view= $view" +
                    ",intentList = $intentList" +
                    ", card=$card, cardName=$cardName"
        )
        // The interceptor is read once into a local so the null check and the call see the same
        // instance; with none set, the launch is not intercepted.
        val interceptor = launchInterceptor
        if (interceptor == null) {
            LogLevelHolder.log("CardLaunchInterceptorWrapper", "onStartActivityV2 return false,launchInterceptor is null.")
            return false
        }
        val intercept = interceptor.onStartActivity(
            view,
            CardCategory.SEEDLING,
            cardName,
            intentList,
            card
        )
        LogLevelHolder.log("CardLaunchInterceptorWrapper", "onStartActivityV2,intercept result = $intercept")
        return intercept
    }
}
