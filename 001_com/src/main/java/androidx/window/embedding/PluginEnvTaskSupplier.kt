/*
 * Returns one of nine results, or a fallback string, chosen by caseIndex each time the object is
 * called as a no-argument function. Some branches act on the environment and return Unit or a
 * Boolean. Others build objects or compute a millisecond duration from a stored setting. Nothing
 * but caseIndex is stored, so each call recomputes its result and calls need no order.
 */
package androidx.window.embedding

import android.text.TextUtils
import com.heytap.addon.os.OplusBuild
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.pantanal.ums.card.configuration.env.PluginEnvHost
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.ProcessUtils
import com.oplus.ums.groupcard.dialog.DialogDismissReceiver
import com.garsatia.server.common.utils.ConfigReader
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.decisionmanager.utils.NoOpRejectedExecutionHandler
import app.prefs.SharedPrefs
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs one of several merged lambda bodies, chosen by the class id. */
class PluginEnvTaskSupplier(
    @JvmField val caseIndex: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (caseIndex) {
            // A null host proxy skips the call, and any exception is caught and logged, so this
            // branch always yields Unit.
            1 -> {
                LogUtils2.LogFacade.debugPrefixed("PluginEnvHost", "onBootWizardFinished")
                runCatching {
                    PluginEnvHost.getHostEnvProxy()?.setBootWizardFinished()
                }.exceptionOrNull()?.let { e ->
                    ResumeLogSupplier.logError("setEnvConfig exception, ", e, "PluginEnvHost")
                }
                Unit
            }
            2 -> {
                val context = Injector.context
                // Above OS version 23 the answer comes from a feature flag; otherwise a null or
                // empty region gives false, and any other region is compared with the literal,
                // trimmed and ignoring case.
                if (OplusBuild.getOplusOSVERSION() > 23) {
                    AppFeatureProviderUtils.isFeatureSupport(context.contentResolver, "com.oplus.assistantscreen.advice_disable")
                } else {
                    val region = RegionUtils.getRegion(context)
                    !TextUtils.isEmpty(region) && "EUEX".trim().equals(region?.trim(), ignoreCase = true)
                }
            }
            3 -> {
                val applicationPackageName = UmsEnv.getApplicationContext().packageName
                val processName = ProcessUtils.processName
                // The process counts as main only when its name equals the package name exactly.
                val isMainProcess = applicationPackageName == processName
                LogUtils2.LogFacade.debugPrefixed(
                    "ProcessUtils",
                    "getIsMainProcess: isMainProcess = " + isMainProcess + "applicationPackageName = " +
                        applicationPackageName + "processName = " + processName
                )
                isMainProcess
            }
            4 -> DialogDismissReceiver()
            // The stored value is multiplied by 3,600,000, so for example 2160 becomes
            // 7,776,000,000 milliseconds.
            5 -> ConfigReader.parseInt(2160, SharedPrefs.getString("cache_invalid_time")) * 3600 * 1000L
            6 -> "[receiptMessage] end."
            7 -> SettingDatabase.getInstance()
            8 -> ResumeLogSupplier.concatInt("notifyMetisResendDecision times : ", BottomCardManager.notifyCount, ", removeMessages")
            9 -> {
                // Each call builds a new single-thread executor with a queue of at most 100 tasks;
                // tasks beyond that go to the given rejection handler.
                val threadPoolExecutor = ThreadPoolExecutor(
                    1, 1, 120L, TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(100), NamedThreadFactory("UMSDecisionSingleExecutor"),
                    NoOpRejectedExecutionHandler()
                )
                // Lets the only thread end after 120 idle seconds instead of living forever.
                threadPoolExecutor.allowCoreThreadTimeOut(true)
                threadPoolExecutor
            }
            else -> "[Step2-1]: Start CloudServiceClient serviceDecision"
        }
    }
}
