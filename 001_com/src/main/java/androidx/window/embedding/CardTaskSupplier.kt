/*
 * Runs one of eight bodies on captured, chosen by caseIndex at each invoke; each branch casts
 * captured to the type it expects, so a mismatched pair throws ClassCastException. Most branches
 * return log text, while others call into card, view or database code and return that result. Case
 * 5 is the one that changes state: it counts down the view's pending animations and fires its end
 * callback when the count reaches zero.
 */
package androidx.window.embedding

import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.oplus.ums.groupcard.feedback.GridSpacingDecoration
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import com.garsatia.server.repository.db.service_govern_db.dao.SafeServiceMappingDao
import java.io.File
import kotlin.jvm.internal.Ref
import app.log.AppLogger
import text.StringFormatter

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class CardTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                val set = captured as Set<*>
                "onCloudConfigChanged, hasChange:$set"
            }
            2 -> {
                val seedingCardProviderProxy = captured as SeedingCardProviderProxy
                StringFormatter.concat(
                    "[rediscoverService] updateCloudCardConfigsCache, size:",
                    seedingCardProviderProxy.serviceSearchCache.size
                )
            }
            3 -> AppCardWidgetProvider.runDestroy(captured as SeedlingCard)
            4 -> {
                val decoration = captured as GridSpacingDecoration
                decoration.context.resources.getDimensionPixelSize(R.dimen.list_dialog_margin_vertical_first)
            }
            5 -> {
                val animatorSummaryView = captured as AnimatorSummaryView
                // The count is logged before the decrement, so an addedCount of 1 logs
                // "unFinishedCount: 1", then drops to 0 and fires the callback; an addedCount of 0
                // drops to -1 and fires nothing.
                if (AppLogger.levelFilter.shouldPrint(3, "AnimatorSummaryView", "")) {
                    AppLogger.log(
                        "AnimatorSummaryView",
                        StringFormatter.concat("unFinishedCount: ", animatorSummaryView.addedCount),
                        false, "", false, 1, false, null
                    )
                }
                // Fires the completion callback once the last pending animation is done.
                if (--animatorSummaryView.addedCount == 0) {
                    animatorSummaryView.endCallback?.invoke()
                }
                // Returns Unit, not the callback's result.
                Unit
            }
            6 -> {
                val file = captured as File
                file.toString() + ".path This upk file does not exist"
            }
            7 -> {
                val dao = captured as SafeServiceMappingDao
                dao.databaseLazy.getServiceMappingDao()
            }
            else -> {
                // Every caseIndex outside 1 to 7 lands here; element is read at invoke time, so
                // the text shows the ref's current value.
                val ref = captured as Ref.ObjectRef<*>
                StringFormatter.concat("convertDataToGarsatiaIntents  result :", ref.element)
            }
        }
    }
}
