package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.CardCategory

/**
 * Hands the launches of an entrance's seedling cards to the host's interceptor of that entrance, in
 * its second form (with the clicked view) when the host enabled it; without one nothing is
 * intercepted.
 */
internal class DeviceCheck(
    private val interceptor: ILaunchInterceptor?,
    private val enableV2Callback: Boolean,
) : StartActivityCallback {
    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean =
        interceptor?.onStartActivity(null, CardCategory.SEEDLING, seedling.serviceId, intentList) ?: false

    override fun onStartActivityV2(seedling: ISeedling, intentList: List<Intent>, view: View?): Boolean {
        val target = interceptor ?: return false
        return if (enableV2Callback) {
            target.onStartActivityV2(view, CardCategory.SEEDLING, seedling.serviceId, intentList, seedling, null)
        } else {
            target.onStartActivity(view, CardCategory.SEEDLING, seedling.serviceId, intentList)
        }
    }
}
