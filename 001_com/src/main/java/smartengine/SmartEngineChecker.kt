package smartengine

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.pantanal.log.common.LogSink
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import com.oplus.smartsdk.SmartViewSdk
import garsatia.app.ILaunchInterceptor

/**
 * The app cards' way to the smart-view SDK: started once with the host's app context, it hands the SDK's card API
 * to each posted call on the main thread; without the API the call is dropped. Written from its callers.
 */
object SmartEngineChecker {
    private const val TAG = "SmartEngine"

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var smartApi: ISmartViewApi? = null

    /** The host's launch interceptor for the cards' clicks, and whether it takes the V2 call. */
    @Volatile
    var launchInterceptor: ILaunchInterceptor? = null
        private set
    var enableV2Callback: Boolean = false
        private set

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun init(context: Context, launcherInterceptor: ILaunchInterceptor?, enableV2Callback: Boolean) {
        this.launchInterceptor = launcherInterceptor
        this.enableV2Callback = enableV2Callback
        if (appContext == null) {
            appContext = context.applicationContext ?: context
            LogSink.infoWithContext(TAG, "init smart sdk, enableV2Callback=$enableV2Callback")
        }
    }

    fun getSmartApiImpl(): ISmartViewApi? =
        smartApi ?: appContext?.let { SmartViewSdk.getSmartViewApi(it) }?.also { smartApi = it }

    fun post(callback: SmartAPICallback, fromTag: String?) {
        val api = getSmartApiImpl()
        if (api == null) {
            LogSink.infoWithContext(TAG, "$fromTag,post, SmartApiImpl is null, drop $callback")
            return
        }
        mainHandler.post { callback.onCall(api) }
    }
}

/** The secondary screen's (dragonfly) app cards go through the same smart-view SDK, without a launch interceptor. */
object DragonFlySmartEngineChecker {
    fun init(context: Context) = SmartEngineChecker.init(context, null, false)
}
