package seedling

import android.content.res.Configuration
import android.view.View
import aldevik.AldeVikCallback
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.upkmanage.entity.UpkEntity

/**
 * A seedling card as the card framework drives it: the manager loads it from its upk, and the
 * container hands it the host's screen, colour and memory state while it is shown.
 */
interface SeedlingAdapter {
    fun getServiceId(): String

    fun getBusinessPkgName(): String?

    fun getUIData(): SeedlingUIData?

    fun getView(): View

    fun getCardType(): Int

    fun setAldeVikCallback(callback: AldeVikCallback?)

    fun load(upk: UpkEntity, entranceCallback: SeedlingCallback, traceContext: UTraceContext?)

    fun updateData(data: String)

    fun performClick(params: Map<String, Any>?)

    fun showAbnormalUi(timestamp: Long)

    fun notifySizeChange(oldSize: Int, newSize: Int)

    fun setWidgetColor(widgetColor: Int)

    fun setWidgetColor(color: Int, isColorReversed: Boolean)

    fun setScreenLocked(isScreenLocked: Boolean)

    fun setAODStatus(isShow: Boolean)

    fun onTrimMemory(level: Int)

    fun dispatchConfigurationChanged(newConfig: Configuration)
}
