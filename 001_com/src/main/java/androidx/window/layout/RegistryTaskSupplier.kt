package androidx.window.layout

import android.net.Uri
import app.card.util.RecentItemLog
import app.service.entity.ApkServiceCacheEntity
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.data.LocalRpkCardSafeDao
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.server.content.discover.map.ActionMappingUpdater
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import com.garberex.appcompat.statusbar.FeatureRegistry
import text.StringFormatter

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class RegistryTaskSupplier(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val obj = this.mSource
        // Any mType outside 1..8 falls to the else branch, so an unexpected value casts mSource to
        // BreenoSwitchSettingObserver and can throw ClassCastException.
        return when (mType) {
            1 -> StringFormatter.concat("createCardInfo error: ", (obj as Throwable).message)
            2 -> (obj as LocalRpkCardSafeDao).database.getRpkCardConfigDao()
            3 -> "subscribePackageAccessChangeObservable " + (obj as CardChangeEvent)
            4 -> {
                val teltaVelFragment = obj as TeltaVelFragment
                // Throws if the fragment is not attached to an activity.
                FeatureRegistry(teltaVelFragment.requireActivity()).apply { listener = teltaVelFragment }
            }
            5 -> {
                val version = obj as String
                val updater = ActionMappingUpdater
                // Only builds the log text; the updater read above does not affect the returned
                // string.
                StringFormatter.concat("checkLocalStorage curVersion:", version)
            }
            6 -> {
                val entity = obj as ApkServiceCacheEntity
                val items = RecentItemLog.items
                "find data from db success  invokeObj = " + entity
            }
            7 -> {
                val uri = obj as Uri
                val helper = UpkProvideHelper
                // The helper read is unused; the returned value is the log text for the uri.
                StringFormatter.concat("use grantUriPermission:", uri)
            }
            8 -> {
                val garsatiaIntent = obj as GarsatiaIntent
                IntentTextBuilder.appendParts("deleteResultByIntent ", garsatiaIntent.intentId, " with serviceId:", garsatiaIntent.serviceId).append(" sceneId:").append(garsatiaIntent.sceneId).toString()
            }
            else -> {
                val breenoSwitchSettingObserver = obj as BreenoSwitchSettingObserver
                // Only the current masterSwitchStatus is reported.
                StringFormatter.concat("getMasterSwitchStatus checkMasterSwitchStatus is true, return masterSwitchStatus:", breenoSwitchSettingObserver.masterSwitchStatus)
            }
        }
    }
}
