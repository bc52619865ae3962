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
 * Same selector scheme: a chooses the branch, b is the captured object cast per branch.
 */
class a_2(@JvmField val b: Any?, @JvmField val a: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (a) {
            1 -> (b as LocalAppCardSafeDao).database.getAppCardConfigDao()
            2 -> (b as CardChangeEvent?)
                .run {
                    "subscribePackageAccessChangeObservable $this"
                }
            // Throws if the fragment is not attached to an activity at evaluation time.
            3 -> (b as EditDefaultCardFragment).requireActivity()
            4 -> (b as TodayTopSummaryExtractor).taskFormats
            5 -> CardConfigDataManager.getInstance((b as TeltaVelRepositoryV2).context)
            6 -> (b as JSONObject)
                .run {
                    "checkLauncherStatus jsonObj:$this"
                }
            7 -> (b as ServiceScoreResult)
                .run {
                    "calculateGeneral service result: $this"
                }
            else -> (b as UserCardInfo).run {
                "[uploadTrace]  eventCode $eventCode is not feedback events"
            }
        }
    }
}
