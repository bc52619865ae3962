package app.advice

import android.net.Uri
import context.AppContextHolder
import com.oplus.ums.common.switches.CombineVersionHelper
import com.oplus.ums.common.logger.LogUtils2

/**
 * 判断智能助理鉴权相关
 */
object AdviceAuthorityHelper {
    @JvmField
    var cachedPackage = "com.oplus.advice.settings"
    @Volatile
    @JvmField
    var initialized = false
    /**
     * Resolved once on first access; later changes to cachedPackage or initialized do not affect
     * this value.
     */
    val settingsPackage: String by lazy {
        getAdvicePackage()
    }

    /**
     * The URI of the assistant's sub-domain switch table.
     */
    @JvmField
    val sceneLazy = lazy { "content://${getAdvicePackage()}/sub_domain_info" }

    /**
     * The URI of the assistant's settings provider, which is told when the services' states change.
     */
    val umsStateUri: Uri by lazy { Uri.parse("content://${getAdvicePackage()}") }


    /**
     * 拿到实际的智能助理包名：如果是合作版，则使用 "com.oplus.advice.settings.combine.external.ums"
     * 或 "com.oplus.advice.settings.combine.external.pas"，
     * 如果是非合作版本，则使用 "com.oplus.advice.settings"
     *
     * @return String
     */
    @JvmStatic
    fun getAdvicePackage():String{
        LogUtils2.debug("AdviceAuthorityHelper"){
            "execute initAdvicePackage cache:$cachedPackage"
        }
        // Callers may preset cachedPackage with initialized = true to bypass detection.
        if (initialized) return cachedPackage
        val application = AppContextHolder.instance.getApplication()
        // Combine builds choose between the ums and pas packages; all other builds keep the
        // default package.
        cachedPackage = if (CombineVersionHelper.isCombineVersion()) {
            if (BreenoAdviceUtils.isUmsAdviceHost(application)) {
                "com.oplus.advice.settings.combine.external.ums"
            } else {
                "com.oplus.advice.settings.combine.external.pas"
            }
        } else {
            "com.oplus.advice.settings"
        }
        // Set after the write to the volatile-free cachedPackage, so two threads may both run
        // detection; both reach the same result.
        initialized = true
        return cachedPackage
    }
}
