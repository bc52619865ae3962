package network.interceptor

import android.content.pm.PackageManager
import appstate.ContextState
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.DeviceUtils
import com.garsatia.server.common.utils.FoldTypeLogFunction
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SpecialPackageHelper
import netconfig.ServiceConfig
import okhttp3.Interceptor
import okhttp3.Response

class DeviceInfoInterceptor : Interceptor {

    /**
     * Adds device and version headers to every request before passing it on.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val applicationContext = ContextState.getApp().applicationContext
        val builder = chain.request().newBuilder()
        builder.a("brand", AccessUtil.brand)
        builder.a("model", AccessUtil.model)
        builder.a("osVersion", AccessUtil.osVersion.toString())
        builder.a("umsVersion", ContextState.getInstance().umsVersion.toString())
        // Throws if the application context is null.
        builder.a("metisVersion", SpecialPackageHelper.getVersionCode(applicationContext!!, "com.oplus.metis").toString())
        builder.a("dtVersion", SpecialPackageHelper.getVersionCode(applicationContext, "com.oplus.deepthinker").toString())
        val contextState = ContextState.getInstance()
        // Zero means not read yet; the meta-data value is cached in ContextState so the package
        // manager is queried once, unless the stored value is itself zero.
        if (contextState.engineVersion == 0) {
            val appContext = contextState.context?.applicationContext
            if (appContext != null) {
                val ai = appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                // Throws if the app has no meta-data bundle.
                contextState.engineVersion = ai.metaData.getInt("seedlingEngineVersion")
                ShelfUtil.logValue("read engineVersion:", contextState.engineVersion, "ContextState")
            }
        }
        builder.a("engineVersion", contextState.engineVersion.toString())
        builder.a("appKey", "ums-admin")
        builder.a("oaid", ServiceConfig.oaid)
        builder.a("sceneVersion", SpecialPackageHelper.getVersionCode(applicationContext, "com.coloros.sceneservice").toString())
        builder.a("device", if (DeviceUtils.isTablet()) "TABLET" else "PHONE")
        // The property is read by reflection once; a failure caches an empty string, so later
        // calls skip the lookup.
        if (DeviceUtils.foldType.isEmpty()) {
            var value: String? = null
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                value = clazz.getMethod("get", String::class.java).invoke(clazz, "ro.hw.foldtype") as String
            } catch (e: Exception) {
            }
            DeviceUtils.foldType = (value ?: "")
        }
        // A missing or non-numeric fold type is sent as 0.
        val fold: Int = (DeviceUtils.foldType.toIntOrNull() ?: 0)
        LogUtils.debug("DeviceUtils", FoldTypeLogFunction(fold))
        builder.a("foldType", fold.toString())
        builder.a("osType", DeviceUtils.getOsType(ContextState.getApp()))
        val configuration = ContextState.getApp().resources.configuration
        builder.a("lang", AccessUtil.getLanguage(configuration))
        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }

}
