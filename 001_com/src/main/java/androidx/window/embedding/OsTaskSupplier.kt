package androidx.window.embedding

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import java.util.concurrent.atomic.AtomicBoolean
import context.AppContextHolder

/**
 * Each instance picks one lazily evaluated branch by its selector caseIndex; any value outside 0 to 9
 * falls through to the last branch.
 */
class OsTaskSupplier(@JvmField val caseIndex: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> "migrate: from 3 to 2"
            2 -> kotlinx.coroutines.sync.Mutex()
            3 -> {
                val context = Injector.context
                AppFeatureProviderUtils.isFeatureSupport(context.contentResolver, "com.oplus.assistantscreen.cmcc_support")
            }
            4 -> {
                val context = Injector.context
                val provider = QuickAppUtils.versionProvider
                // True only when a version provider exists and reports a version code of 0 or
                // more; a null provider or a code of -1 counts as unavailable.
                AtomicBoolean(provider != null && provider.getInstantEngineVersion(context) > -1)
            }
            5 -> {
                // Newest supported OS version first, 13 as the fallback
                val osVersion = if (ApplicationUtil.isAboveOsVersion15()) {
                    15
                } else if (ApplicationUtil.isAboveOsVersion14()) {
                    14
                } else {
                    13
                }
                // The chosen version is logged before it is returned, so every evaluation of this
                // branch leaves one debug line.
                LogUtils2.debug("UtraceUtils", "initUTraceCore() osVersion=$osVersion")
                osVersion
            }
            6 -> LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
            7 -> "init handler start..."
            8 -> "onFileUpdated success out."
            9 -> "[Step2-2]: CloudServiceClient onSuccess"
            else -> "updateSupportEntry"
        }
    }
}
