package com.garsatia.server.common.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.UserManager
import android.provider.Settings
import com.oplus.ums.common.utils.OsUtils
import context.AppContextHolder

/**
 * Device, OS-version and user-access checks shared by the server code.
 *
 * The OS version is the vendor OS version code (0 where the device has none). Access is
 * restricted when the process runs for a user other than the device owner (a guest, a
 * secondary user or a restricted profile): such a user gets no cloud settings, no metis
 * queries and no subdomain updates.
 */
object AccessUtil {
    /** Vendor OS version code of OS 14. */
    private const val OS_14 = 30

    /** Vendor OS version code of OS 15. */
    private const val OS_15 = 34

    /** The assistant screen, whose settings provider holds the cards' subdomain switches. */
    private const val ASSISTANT_PACKAGE = "com.coloros.assistantscreen"

    @JvmField
    val modelLazy: Lazy<String> = lazy { Build.MODEL }

    @JvmStatic
    val model: String
        get() = modelLazy.value

    @JvmStatic
    val brand: String
        get() = Build.BRAND

    @JvmStatic
    val deviceBrand: String
        get() = Build.BRAND

    /** The vendor OS release name, e.g. "V15.0". */
    @JvmStatic
    val oS: String
        get() = OsUtils.getOplusOsVersion()

    /** The app holds no phone-state permission, so no device id is read. */
    @JvmStatic
    val imei: String
        get() = ""

    @JvmStatic
    val osVersion: Int
        get() = OsUtils.getCachedOsVersionCode()

    @JvmStatic
    fun osVersion(): Int = osVersion

    @JvmStatic
    fun getSdkLevel(): Int = osVersion

    @JvmStatic
    fun androidVersion(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun isOs14(): Boolean = osVersion >= OS_14

    @JvmStatic
    fun isColorOs15(): Boolean = osVersion >= OS_15

    @JvmStatic
    fun isOsBelow15(): Boolean = osVersion < OS_15

    @JvmStatic
    fun isOsVersionBelow15(): Boolean = isOsBelow15()

    @JvmStatic
    fun getLanguage(configuration: Configuration): String = configuration.locales.get(0).language

    @JvmStatic
    fun languageTag(configuration: Configuration): String = configuration.locales.get(0).toLanguageTag()

    /** True when the process runs for the device owner. */
    @JvmStatic
    fun hasAccess(context: Context): Boolean =
        (context.getSystemService(Context.USER_SERVICE) as? UserManager)?.isSystemUser ?: true

    @JvmStatic
    fun checkAccess(): Boolean = hasAccess(AppContextHolder.appContext)

    @JvmStatic
    fun getAccess(): Boolean = checkAccess()

    @JvmStatic
    fun isAccessible(): Boolean = checkAccess()

    @JvmStatic
    fun isAllowed(): Boolean = checkAccess()

    @JvmStatic
    fun isEnabled(): Boolean = checkAccess()

    @JvmStatic
    fun isRestricted(): Boolean = !checkAccess()

    @JvmStatic
    fun isRestrictedMode(): Boolean = isRestricted()

    @JvmStatic
    fun isLimitedMode(): Boolean = isRestricted()

    @JvmStatic
    fun isDisabledSubDomain(): Boolean = isRestricted()

    @JvmStatic
    fun isMetisQueryDisabled(): Boolean = isRestricted()

    /** The breeno switches are checked only where the owner's settings can be read. */
    @JvmStatic
    fun isBreenoCheckEnabled(): Boolean = checkAccess()

    /** The vendor activity manager exists only on the vendor OS. */
    @JvmStatic
    fun isOplusApiAvailable(): Boolean = osVersion > 0

    @JvmStatic
    fun isAssistantAvailable(): Boolean = runCatching {
        AppContextHolder.appContext.packageManager.getPackageInfo(ASSISTANT_PACKAGE, 0)
        true
    }.getOrDefault(false)

    @JvmStatic
    fun isUserSetupComplete(context: Context): Boolean =
        Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0) == 1
}
