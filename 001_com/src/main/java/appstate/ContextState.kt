package appstate

import android.app.Application
import android.content.Context
import com.oplus.ums.common.env.UmsEnv

/** The app's context and the versions that the server requests report. */
class ContextState private constructor() {
    val context: Context?
        get() = UmsEnv.applicationContext

    /** The app's own version code. */
    val umsVersion: Long
        get() = getApp().run { packageManager.getPackageInfo(packageName, 0).longVersionCode }

    /** The seedling engine version from the app's meta-data; 0 until read. */
    var engineVersion: Int = 0

    companion object {
        private val INSTANCE = ContextState()

        @JvmStatic
        fun getInstance(): ContextState = INSTANCE

        @JvmStatic
        fun getApp(): Application = UmsEnv.applicationContext.applicationContext as Application
    }
}
