/*
 * Returns one value on demand from the object it captured, chosen by the integer selector: each
 * branch casts captured to the type it expects, then either reads a DAO, the host activity, a
 * field or a manager from it, or builds a log line around it. Both fields are fixed at
 * construction, so every invoke of one instance runs the same branch, and selectors such as 0 that
 * no case names go to the UserCardInfo branch.
 */
package androidx.window.layout

import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.data.LocalAppCardSafeDao
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayTopSummaryExtractor
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import com.garsatia.server.servicedecision.userbehavior.bean.UserCardInfo
import org.json.JSONObject
import model.ServiceScoreResult

/**
 * Same selector scheme: caseIndex chooses the branch, captured is the object cast per branch.
 */
class AppCardTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> (captured as LocalAppCardSafeDao).database.getAppCardConfigDao()
            // The nullable cast lets a null captured through, and it is logged as the text null;
            // every other branch throws on null or on a mismatched type.
            2 -> (captured as CardChangeEvent?)
                .run {
                    "subscribePackageAccessChangeObservable $this"
                }
            // Throws if the fragment is not attached to an activity at evaluation time.
            3 -> (captured as EditDefaultCardFragment).requireActivity()
            4 -> (captured as TodayTopSummaryExtractor).taskFormats
            5 -> CardConfigDataManager.getInstance((captured as TeltaVelRepositoryV2).context)
            6 -> (captured as JSONObject)
                .run {
                    "checkLauncherStatus jsonObj:$this"
                }
            7 -> (captured as ServiceScoreResult)
                .run {
                    "calculateGeneral service result: $this"
                }
            else -> (captured as UserCardInfo).run {
                "[uploadTrace]  eventCode $eventCode is not feedback events"
            }
        }
    }
}
