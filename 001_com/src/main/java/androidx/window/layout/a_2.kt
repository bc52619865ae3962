package androidx.window.layout

import androidx.window.reflection.ReflectionUtils
import com.oplus.pantanal.ums.R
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
            0 -> {
                val provider = b as SafeWindowLayoutComponentProvider
                val extensionsClass = provider.c.a.loadClass("androidx.window.extensions.WindowExtensions")
                // getMethod only finds public members and throws if the getter is absent, before
                // any of the checks below run.
                val getComponentMethod = extensionsClass.getMethod("getWindowLayoutComponent")
                val componentClass = provider.b()
                // The getter must be public and return the layout component type
                androidx.window.area.b_2.b(getComponentMethod, ReflectionUtils.a, getComponentMethod) &&
                    ReflectionUtils.a(componentClass, getComponentMethod)
            }
            1 -> (b as LocalAppCardSafeDao).database.getAll()
            2 -> (b as CardChangeEvent?)
                .run {
                    "subscribePackageAccessChangeObservable $this"
                }
            // Throws if the fragment is not attached to an activity at evaluation time.
            3 -> (b as EditDefaultCardFragment).requireActivity()
            4 -> (b as TodayTopSummaryExtractor).context.resources
                .getStringArray(R.array.calendar_top_summary_formats_todo)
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
