package app.groupcard.sceneview

import android.view.View
import com.accountbase.AccountLogger
import com.oplus.garsatia.ums.cardservice.service.CardComponentService
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import ixrolin.AppendingTransformServices
import java.util.stream.Stream

class DispatchRunnable(
    @JvmField val targetF: Any,
    @JvmField val variantOverride: Int
) : Runnable {

    /**
     * Each branch casts targetF to a different type; variantOverride must match the type passed
     * in.
     */
    override fun run() {
        when (variantOverride) {
            0 -> {
                val wrapper: View.OnLayoutChangeListener = targetF as ToolTips.ToolTipsLayoutListener
                // A failed refresh is logged and swallowed so it cannot crash the posted runnable.
                try {
                    val tooltip = wrapper.`this$0`
                    val host = tooltip.mParent
                    // The layout change is handled later, by which time mParent may already be
                    // cleared; refreshing then is skipped.
                    if (host != null) {
                        tooltip.refreshWhileLayoutChange()
                    } else {
                        AppendingTransformServices.warn("COUIToolTips", "onLayoutChange post mParent == null!")
                    }
                } catch (e: Exception) {
                    AccountLogger.logError(e, StringBuilder("refreshWhileLayoutChange fail,e:"), "COUIToolTips")
                }
            }
            1 -> {
                (targetF as Stream<*>).close()
            }
            2 -> {
                val svc = targetF as CardComponentService.AbstractAlwaysPuller
                CardComponentService.AbstractAlwaysPuller.connectAlwaysPuller(svc)
            }
            else -> {
                val fragment = targetF as EditDefaultCardFragment
                // Null-safe because the recycler view may not exist when the start action runs;
                // the log then shows alpha=null.
                EditDefaultCardFragment.getRecyclerview(fragment)?.alpha = 0f
                LogFacade.debug(
                    "EditDefaultCardFragment",
                    "withStartAction alpha=${EditDefaultCardFragment.getRecyclerview(fragment)?.alpha}"
                )
            }
        }
    }
}
