/*
 * Adds device and app identity headers to every request before passing it on, such as brand,
 * model, package version codes, engine version, form factor, fold type and language. Two values
 * are cached in shared state on first use, the engine version on ContextState and the fold type on
 * DeviceUtils, so later requests skip those lookups.
 */
package network.interceptor

import android.content.pm.PackageManager
import appstate.ContextState
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.DeviceUtils
import com.garsatia.server.common.utils.FoldTypeLogFunction
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.seedling.common.CommonUtils
import com.oplus.ums.card.common.ProductUtils
import config.ServiceConfig
import okhttp3.Interceptor
import okhttp3.Response

class DeviceInfoInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val applicationContext = ContextState.getApp().applicationContext
        val builder = chain.request().newBuilder()
        builder.header("brand", AccessUtil.brand)
        builder.header("model", AccessUtil.model)
        builder.header("osVersion", AccessUtil.osVersion.toString())
        builder.header("umsVersion", ContextState.getInstance().umsVersion.toString())
        // The !! throws if the application context is null; the version lookups that follow use
        // the same variable without it.
        builder.header("metisVersion", CommonUtils.getVersionCode(applicationContext!!, "com.oplus.metis").toString())
        builder.header("dtVersion", CommonUtils.getVersionCode(applicationContext, "com.oplus.deepthinker").toString())
        val contextState = ContextState.getInstance()
        // Zero marks the engine version as not yet read, so it is loaded from the app's manifest
        // meta-data; if the key is absent, getInt gives 0 again and the read repeats on the next
        // request.
        if (contextState.engineVersion == 0) {
            val appContext = contextState.context?.applicationContext
            if (appContext != null) {
                val ai = appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                contextState.engineVersion = ai.metaData.getInt("seedlingEngineVersion")
                ShelfUtil.logWithValue("read engineVersion:", contextState.engineVersion, "ContextState")
            }
        }
        builder.header("engineVersion", contextState.engineVersion.toString())
        builder.header("appKey", "ums-admin")
        builder.header("oaid", ServiceConfig.oaid)
        builder.header("sceneVersion", CommonUtils.getVersionCode(applicationContext, "com.coloros.sceneservice").toString())
        builder.header("device", if (DeviceUtils.isTablet()) "TABLET" else "PHONE")
        // An empty fold type means it has not been read; the value comes from the ro.hw.foldtype
        // system property through reflection, and any failure stores an empty string, so the
        // lookup is tried again next time.
        if (DeviceUtils.foldType.isEmpty()) {
            var value: String? = null
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                value = clazz.getMethod("get", String::class.java).invoke(clazz, "ro.hw.foldtype") as String
            } catch (e: Exception) {
            }
            DeviceUtils.foldType = (value ?: "")
        }
        // A non-numeric or empty value becomes 0, e.g. an empty string sends foldType 0.
        val fold: Int = (DeviceUtils.foldType.toIntOrNull() ?: 0)
        LogUtils.debug("DeviceUtils", FoldTypeLogFunction(fold))
        builder.header("foldType", fold.toString())
        builder.header("osType", ProductUtils.getOsType())
        val configuration = ContextState.getApp().resources.configuration
        builder.header("lang", AccessUtil.getLanguage(configuration))
        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }

}
