package garsatia.app

import android.content.Intent
import android.view.View
import garsatia.app.bean.CardCategory

/**
 * The host's interceptor of the activities that its cards start: true when the host takes the
 * launch over. The second form also hands over the card and the launch's extras.
 */
interface ILaunchInterceptor {
    fun onStartActivity(view: View?, cardCategory: CardCategory, cardName: String?, intentList: List<Intent?>): Boolean

    fun onStartActivityV2(
        view: View?, cardCategory: CardCategory, cardName: String?,
        intentList: List<Intent?>, target: Any?, extraMap: Map<String, Any?>?
    ): Boolean
}
