package feature

import app.prefs.SharedPrefs
import context.AppContextHolder

/**
 * The APK capability scan's switch (written from its callers): the cloud's unified service
 * invocation config, which `DataConfigListUpdater` stores under its name and the build's suffix
 * and which starts a scan through `ApkCapabilityUpdateListener` when it is "1".
 */
object ApkScanFeature {
    fun isEnabled(): Boolean {
        val suffix = if (AppContextHolder.getAppConfig().debug) "test" else "release"
        return SharedPrefs.getString("support_unified_service_invocation$suffix") == "1"
    }
}
