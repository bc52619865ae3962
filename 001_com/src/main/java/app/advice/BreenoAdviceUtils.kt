/*
 * Reads the advice_host meta-data value from two installed packages and reports whether both name
 * ums. AdviceAuthorityHelper uses this result to pick the combine-version package name.
 */
package app.advice

import android.app.Application
import android.content.pm.PackageManager
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

object BreenoAdviceUtils {
    /**
     * 判断SceneService和UmsService的metaData中advice_host的值是否都是ums
     */
    @JvmStatic
    fun isUmsAdviceHost(context: Application): Boolean {
        /**
         * 判断SceneService的metaData中的advice_host的值是ums
         */
        val metaDataSceneService = runCatching {
            val pm = context.packageManager
            // Any failure is logged and turns into an empty value, so the package then counts as
            // not ums-hosted. One such failure is the package not being installed.
            val applicationInfo = pm.getApplicationInfo("com.coloros.sceneservice", PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            (bundle?.get("advice_host") as? String).orEmpty()
        }.onFailure {
            LogUtils.e("BreenoAdviceUtils", "getMetaValue onFailure ${it.message}")
        }.getOrDefault("")
        val isSceneServiceHost = (metaDataSceneService == "ums")
        /**
         * 判断UmsService的metaData中的advice_host的值是ums
         */
        val metaDataUmsService = runCatching {
            val pm = context.packageManager
            val applicationInfo = pm.getApplicationInfo("com.oplus.garsatia.ums", PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            (bundle?.get("advice_host") as? String).orEmpty()
        }.onFailure {
            LogUtils.e("BreenoAdviceUtils", "getMetaValue onFailure ${it.message}")
        }.getOrDefault("")
        val isUmsServiceHost = (metaDataUmsService == "ums")
        // Both values must match. If either package is missing, or holds another value or a
        // non-string one, the result is false.
        return isSceneServiceHost && isUmsServiceHost

    }
}
