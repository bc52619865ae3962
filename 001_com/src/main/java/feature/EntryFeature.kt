package feature

import com.garsatia.server.common.utils.isPackageInstall
import context.AppContextHolder
import garsatia.app.bean.Entrance

/** The watch entrance of a service: it can't be used while the watch's host app isn't installed. */
object EntryFeature {
    @JvmStatic
    fun isWatchEntryDisabled(supportEntry: Int, serviceId: String?): Boolean =
        supportEntry > 0 && (supportEntry and Entrance.WATCH.entranceType) != 0 &&
            !isPackageInstall(AppContextHolder.getApplication(), Entrance.WATCH.packageName)
}
