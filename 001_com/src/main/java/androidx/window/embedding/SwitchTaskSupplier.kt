package androidx.window.embedding

import teltavel.SettingsProviderHolder
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.oplus.ums.card.common.AppUtils2
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.middle.auth.DebugSwitch
import com.oplus.ums.common.env.UmsEnv
import context.AppContextHolder
import com.garsatia.server.repository.util.CardConfigDao

/**
 * Each instance dispatches on caseIndex to one fixed no-argument action; any index that no case names falls
 * through to the last log string rather than failing.
 */
class SwitchTaskSupplier(val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                "isPackageHidden, unavailable access control"
            }

            2 -> {
                "subscribePackageChangeObservable done"
            }

            // The result is true whenever the debug switch cannot be obtained: on non-debug
            // builds, when injection throws, or when the injected value is null.
            3 -> {
                (runCatching {
                    val context = Injector.context
                    if (AppUtils2.isOapmBuild(context) || AppUtils2.isDebugBuild(context)) {
                        Injector.injectFactory<DebugSwitch>()
                    } else {
                        null
                    }
                }.onFailure {
                    // Injection failures are logged and swallowed so they fall back to the enabled
                    // default.
                    CardErrorLog.error("inject has error:", it.message, "Injector")
                }.getOrNull() as DebugSwitch?)?.isEnable() ?: true
            }

            4 -> {
                // The non-null assertion throws if the application context is not yet set.
                val context = UmsEnv.getApplicationContext()
                // Throws if the manifest has no meta-data bundle; a missing
                // "seedlingEngineVersion" key yields 0.
                context!!.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getInt("seedlingEngineVersion")
            }

            5 -> {
                SettingsProviderHolder.valteVexProvider
            }

            // Returns null when AppContextHolder has no context or the preferences lookup throws;
            // callers must handle null.
            6 -> {
                runCatching {
                    val context = AppContextHolder.context

                    // Private mode keeps the "group_priority" file readable only by this app.
                    return@runCatching context?.getSharedPreferences("group_priority", Context.MODE_PRIVATE) as? SharedPreferences
                }.onFailure {
                    EventIdErrorSupplier.logDebug("get sp error:", it.message, "SpGroupPriorityUtils")
                }.getOrNull()
            }

            8 -> {
                CardConfigDao()
            }

            9 -> {
                "checkSPConfig: finally unlock"
            }

            else -> {
                "[isSceneResultChanged] has GuaranteedServices createTime is old"
            }
        }

    }
}
