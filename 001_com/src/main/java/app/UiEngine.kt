package app

import android.content.pm.PackageManager
import context.AppContextHolder

/** The seedling UI engine that the app carries: its version is the app's "seedlingEngineVersion" meta-data. */
object UiEngine {

    @JvmStatic
    fun getVersion(): Int {
        val app = AppContextHolder.getApplication()
        return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getInt("seedlingEngineVersion") ?: 0
    }
}
