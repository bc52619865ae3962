package androidx.window.layout

import android.content.Context
import android.net.Uri
import androidx.appcompat.widget.q0_2
import androidx.media3.exoplayer.b1_2
import app.card.util.RecentItemLog
import app.service.entity.ApkServiceCacheEntity
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.data.LocalRpkCardSafeDao
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.server.content.discover.map.ActionMappingUpdater
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import registry.FeatureRegistry
import text.StringConcat

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class c_2(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val i = this.mType
        val obj = this.mSource
        // Any mType outside 0..8 falls to the else branch, so an unexpected value casts mSource to
        // BreenoSwitchSettingObserver and can throw ClassCastException.
        return when (i) {
            0 -> SafeWindowLayoutComponentProvider.e(obj as SafeWindowLayoutComponentProvider)
            1 -> StringConcat.concat("createCardInfo error: ", (obj as Throwable).message)
            // Runs the count on the calling thread; the result is returned as is, with no caching
            // between calls.
            2 -> (obj as LocalRpkCardSafeDao).database.count()
            3 -> "subscribePackageAccessChangeObservable " + (obj as CardChangeEvent)
            4 -> {
                val teltaVelFragment = obj as TeltaVelFragment
                // The value read here is unused; the read only touches the class before the
                // registry is built.
                val position = TeltaVelFragment.DEFAULT_POSITION
                val context: Context? = teltaVelFragment.context
                val featureRegistry = FeatureRegistry()
                // Context may be null if the fragment is detached; it is stored without a check.
                featureRegistry.mActivity = context
                featureRegistry.mFragment = teltaVelFragment
                featureRegistry
            }
            5 -> {
                val version = obj as String
                val updater = ActionMappingUpdater.INSTANCE
                // Only builds the log text; the updater read above does not affect the returned
                // string.
                StringConcat.concat("checkLocalStorage curVersion:", version)
            }
            6 -> {
                val entity = obj as ApkServiceCacheEntity
                val items = RecentItemLog.ITEMS
                "find data from db success  invokeObj = " + entity
            }
            7 -> {
                val uri = obj as Uri
                val helper = UpkProvideHelper.INSTANCE
                // The helper read is unused; the returned value is the log text for the uri.
                q0_2.b("use grantUriPermission:", uri)
            }
            8 -> {
                val garsatiaIntent = obj as GarsatiaIntent
                g_2.a("deleteResultByIntent ", garsatiaIntent.intentId, " with serviceId:", garsatiaIntent.serviceId).append(" sceneId:").append(garsatiaIntent.sceneId).toString()
            }
            else -> {
                val breenoSwitchSettingObserver = obj as BreenoSwitchSettingObserver
                val instanceProvider = BreenoSwitchSettingObserver.instanceProvider
                // Reading instanceProvider has no effect on the result; only the current
                // mMasterSwitchStatus is reported.
                b1_2.a("getMasterSwitchStatus checkMasterSwitchStatus is true, return masterSwitchStatus:", breenoSwitchSettingObserver.mMasterSwitchStatus)
            }
        }
    }
}
