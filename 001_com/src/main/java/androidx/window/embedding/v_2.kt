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
 * Each instance picks one lazily evaluated branch by its selector a; any value outside 0 to 9
 * falls through to the last branch.
 */
class v_2(@JvmField val a: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (a) {
            0 -> SafeActivityEmbeddingComponentProvider.y()
            1 -> "migrate: from 3 to 2"
            2 -> kotlinx.coroutines.sync.b_2.a()
            3 -> {
                val context = Injector.getInstance().context
                AppFeatureProviderUtils.e(context.contentResolver, "com.oplus.assistantscreen.cmcc_support")
            }
            4 -> {
                val context = Injector.getInstance().context
                val provider = QuickAppUtils.versionProvider
                // True only when a version provider exists and reports a version code of 0 or
                // more; a null provider or a code of -1 counts as unavailable.
                AtomicBoolean(provider != null && provider.getVersionCode(context) > -1)
            }
            5 -> {
                // Newest supported OS version first, 13 as the fallback
                val osVersion = if (ApplicationUtil.isOs15OrAbove()) {
                    15
                } else if (ApplicationUtil.isOs14OrAbove()) {
                    14
                } else {
                    13
                }
                // The chosen version is logged before it is returned, so every evaluation of this
                // branch leaves one debug line.
                LogUtils2.debug("UtraceUtils", "initUTraceCore() osVersion=$osVersion")
                osVersion
            }
            6 -> LocalRepositoryDatabase.getInstance(AppContextHolder.getAppContext())
            7 -> "init handler start..."
            8 -> "onFileUpdated success out."
            9 -> "[Step2-2]: CloudServiceClient onSuccess"
            else -> "updateSupportEntry"
        }
    }
}
