package context

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.core.content.pm.PackageInfoCompat
import com.garsatia.server.lifemanager.LifeCycleManager

class AppContextHolder {

    fun getContext(): Context = appContext

    fun getAppContext(): Context = appContext

    fun get(): Application = Companion.getApplication()

    fun context(): Context = appContext

    fun getApplication(): Application = Companion.getApplication()

    fun isInitialized(): Boolean = Companion.isInitialized()

    @get:JvmName("contextValue")
    val context: Context
        get() = appContext

    @get:JvmName("applicationValue")
    val application: Application
        get() = Companion.getApplication()

    val applicationContext: Context
        get() = appContext

    /** The app's own version code, read from the package manager. */
    fun getAppInfo(): AppInfo =
        AppInfo(PackageInfoCompat.getLongVersionCode(appContext.packageManager.getPackageInfo(appContext.packageName, 0)))

    class AppConfig(val appContext: Application, val debug: Boolean)

    class AppInfo(val versionCode: Long)

    companion object {
        private var heldContext: Context? = null

        /**
         * Only this class can assign it (through [init]), so reading it before the application
         * has handed its context in throws.
         */
        val appContext: Context
            @JvmName("appContextValue")
            get() = heldContext ?: throw IllegalStateException("AppContextHolder is not initialized")

        @JvmField
        val instance = AppContextHolder()

        @JvmField
        val INSTANCE = instance

        val contextProvider: AppContextHolder
            get() = instance

        /**
         * Keeps the application context; during attachBaseContext the application has none yet,
         * so the context handed in is kept as it is.
         */
        @JvmStatic
        fun init(context: Context) {
            heldContext = context.applicationContext ?: context
        }

        fun isInitialized(): Boolean = heldContext != null

        /** The app's life-cycle state, see LifeCycleManager. */
        fun lifeManager(): LifeCycleManager = LifeCycleManager.getInstance()

        fun getContext(): Context = appContext

        fun getAppContext(): Context = appContext

        fun getCtx(): Context = appContext

        /** The app's context and whether this build is debuggable. */
        fun getAppConfig(): AppConfig =
            AppConfig(getApplication(), appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        fun get(): Application = getApplication()

        fun context(): Context = appContext

        fun getApplication(): Application = appContext as Application

        fun application(): Application = getApplication()

        fun getInstance(): Application = getApplication()

        @get:JvmName("contextValue")
        val context: Context
            get() = appContext

        @get:JvmName("applicationValue")
        val application: Application
            get() = getApplication()

        val applicationContext: Context
            get() = appContext
    }
}
