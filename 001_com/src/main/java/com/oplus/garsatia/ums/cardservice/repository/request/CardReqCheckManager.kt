/*
 * Decides whether the sender of an incoming Message may be served. The app main switch must be on.
 * The sender's package is found from sendingUid; when the message came through the assistant
 * screen package, the uid stored in its bundle is used instead. The request passes if that package
 * is a system app, the demo test package on a debug or oapm flavor, or a package that passes both
 * the white-list check and authentication. The resolved package name is written into the message
 * data as a side effect.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import activityresult.ErrorLogger
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Message
import android.text.TextUtils
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.BuildFlavorUtils
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.ums.card.middle.env.EnvConfigManager
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 卡片请求检验管理器
 */
object CardReqCheckManager : KoinComponent {

    /**
     * Both injected helpers are resolved lazily and are only consulted for packages that are
     * neither system nor test apps.
     */
    private val whiteListManager by inject<CardReqPermissionChecker>()
    private val authManager by inject<AuthManager>()

    private const val TEST_APP_PACKAGE_NAME = "com.card.request.demo"

    /**
     * Caches packages already found to be system apps, so later checks skip the PackageManager
     * lookup; the copy-on-write list lets concurrent calls read and add without extra locking.
     */
    private val sysAppPackages = CopyOnWriteArrayList<String>()

    /**
     * 检验请求消息是否合法
     */
    fun checkReqValid(msg: Message): Boolean {
        if(!EnvConfigManager.isEnabled){
            DebugLog.debug("CardReqCheckManager", "checkReqValid, EnvConfigManager.isAppMainSwitchOn==false")
            return false
        }
        val context: Context by inject()
        var sendingUid = msg.sendingUid
        var packages: Array<String>? = null
        packages = context.packageManager.getPackagesForUid(sendingUid)
        DebugLog.debug("CardReqCheckManager", "receive,sendingUid: $sendingUid, packages:$packages")
        // A request relayed by the assistant screen is judged by its real origin:
        // key_source_sendingUid from the bundle, falling back to the relayer's own uid, and the
        // packages are resolved again.
        if (packages != null && packages.contains("com.coloros.assistantscreen")) {
            DebugLog.debug("CardReqCheckManager", "receive,packages contains assistantScreen")
            val bundle = msg.data
            sendingUid = if (bundle != null) {
                bundle.getInt("key_source_sendingUid",msg.sendingUid)
            } else {
                msg.sendingUid
            }
            packages = context.packageManager.getPackagesForUid(sendingUid)
        }

        DebugLog.debug("CardReqCheckManager", "receive,serviceType: ${msg.arg1}, methodType:${msg.arg2},sendingUid: $sendingUid,packages:$packages")
        if (packages != null && packages.size > 0) {
            // When a uid is shared by several packages, only the first listed package is checked.
            val packageName = packages[0]
            DebugLog.debug("CardReqCheckManager", "receive, packageName:$packageName")
            // Message.getData creates an empty bundle if none is set, so this put works even when
            // the message carried no data.
            msg.data.putString("packageName", packageName)
            if (sysAppPackages.contains(packageName)) {
                DebugLog.debug(
                    "CardReqCheckManager",
                    "checkReqValid, sysAppPackages contains $packageName"
                )
                return true
            }
            val reqValid = context
            val sysApp = reqValid.let {
                try {
                    // Tests the FLAG_SYSTEM bit; any lookup failure, such as an unknown package,
                    // is treated as not a system app.
                    val applicationInfo = reqValid.applicationContext.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                } catch (e: Throwable) {
                    ErrorLogger.log("isSystemApp fail: ", e.message, "ApplicationUtil")
                    false
                }
            }
            if (sysApp) {
                DebugLog.debug("CardReqCheckManager", "checkReqValid, $packageName is systemApp")
                sysAppPackages.add(packageName)
                return true
            } else if (isTestApp(context, packageName)) {
                DebugLog.debug("CardReqCheckManager", "checkReqValid, $packageName is testApp")
                return true
            } else {
                // msg.arg1, logged above as serviceType, selects the white list; both checks run
                // even when the first fails, and both must pass.
                val isInWhiteName = whiteListManager.isInWhiteName(msg.arg1, packageName)
                val ocsCheck = authManager.authenticate(listOf(packageName),false).isNotEmpty()
                DebugLog.debug(
                    "CardReqCheckManager",
                    "isInWhiteName: $isInWhiteName,ocsCheck:$ocsCheck"
                )
                if (isInWhiteName && ocsCheck) {
                    return true
                }
                return false
            }
        } else {
            DebugLog.debug("CardReqCheckManager", "receive, packageName is null or empty!")
        }
        return false
    }

    /**
     * Returns true only for the demo package on the "debug" or "oapm" flavor; the flavor is loaded
     * on demand when it is still empty, and any other flavor, including one that stays empty,
     * gives false.
     */
    fun isTestApp(context: Context, packageName: String): Boolean {
        var isTest = false
        if (TEST_APP_PACKAGE_NAME == packageName) {
            if (TextUtils.isEmpty(BuildFlavorUtils.flavor)) {
                BuildFlavorUtils.loadFlavor(context)
            }
            if ("debug" == BuildFlavorUtils.flavor) {
                isTest = true
            } else {
                if (TextUtils.isEmpty(BuildFlavorUtils.flavor)) {
                    BuildFlavorUtils.loadFlavor(context)
                }
                if ("oapm" == BuildFlavorUtils.flavor) {
                    isTest = true
                }
            }
        }
        return isTest
    }
}
