/*
 * Decides which of a list of package names may pass an authorization check, using two server
 * config values: ocs.switchV2 turns the check on or off, and ocs.alwaysAar helps choose the
 * AuthChecker. Both values are parsed when the object is built. A listener registered in init
 * parses them again when they change, and it may rebuild the checker and push the switch state to
 * authSwitchSubject. authenticate trims the input and splits it into cache hits and packages to
 * check. It then runs the checker, adds the exempt packages, writes OCSCache and returns the
 * combined list. When the switch is off or the debug switch is on, the trimmed input is returned
 * unchanged.
 */
package com.oplus.ums.card.middle.auth

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import com.heytap.addon.os.OplusBuild
import com.oplus.ums.card.common.AppUtils2
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.ocs.OCSAppUtil
import com.oplus.ums.card.middle.ocs.OCSCache
import com.oplus.ums.card.middle.ocs.OcsLocalAuthChecker
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.subjects.BehaviorSubject

internal class AuthManagerImpl : AuthManager, KoinComponent {
    private val appContext by inject<Context>()
    private val serverConfig by inject<ServerConfigProvider>()

    /**
     * Property initializers run in declaration order, so alwaysAarFlag is read before ocsAuthUtil
     * is created: createAuthUtil sees the stored ocs.alwaysAar value from the start.
     */
    private var authSwitch = parseAuthSwitch()
    private var alwaysAarFlag = parseAlwaysAarConfig()
    private var ocsAuthUtil = createAuthUtil()
    /**
     * Created without an initial value, so subscribers get nothing until the config listener calls
     * onNext.
     */
    private val authSwitchSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Read at most once, the first time authenticate finds authSwitch true, because the && in
     * authenticate short-circuits; a null factory gives false.
     */
    private val debugSwitch: Boolean by lazy {
        Injector.injectFactory<DebugSwitch>()?.isEnable() ?: false
    }

    /**
     * Keys are matched by substring, so any key that contains "ocs.switchV2" or "ocs.alwaysAar"
     * triggers a reparse; both blocks can run for one notification.
     */
    private class AuthConfigListener(private val manager: AuthManagerImpl) : ConfigChangeListener {
        override fun onConfigsChanged(configKeys: List<String>) {
            manager.run {
                // OCS 智能卡：ocs.switch检查开关
                if (configKeys.any { "ocs.switchV2" in it }) {
                    val newAuthSwitch = parseAuthSwitch()
                    CardLogger.debug(
                        tag = TAG,
                        message = "init: update authSwitch to $newAuthSwitch, old value: $authSwitch"
                    )
                    // Emits only on a real change: a move from 1 to 2 parses to true both times
                    // and publishes nothing.
                    if (newAuthSwitch != authSwitch) {
                        authSwitch = newAuthSwitch
                        authSwitchSubject.onNext(authSwitch)
                    }
                }

                // OCS 智能卡：ocs.alwaysAar开关，强制检查AAR
                if (configKeys.any { "ocs.alwaysAar" in it }) {
                    // The flag must be updated before createAuthUtil, because isThirdAppEnable
                    // reads alwaysAarFlag; the switch value is then re-emitted unchanged so
                    // subscribers can react to the new checker.
                    alwaysAarFlag = parseAlwaysAarConfig()
                    ocsAuthUtil = createAuthUtil()
                    CardLogger.debug(tag = TAG, message = "init: update ocs.alwaysAar value: $alwaysAarFlag")
                    authSwitchSubject.onNext(authSwitch)
                }
            }
        }
    }

    init {
        serverConfig.registerListener(AuthConfigListener(this))
    }

    /**
     * 根据配置来实例化Ocs校验工具
     */
    private fun createAuthUtil(): AuthChecker {
        // OCSAppUtil is used only when all three checks in isThirdAppEnable pass; any failure
        // falls back to the local checker.
        if (isThirdAppEnable()) {
            CardLogger.debug(tag = TAG, message = "getAuthUtil: authByThirdApp")
            return OCSAppUtil()
        } else {
            CardLogger.debug(tag = TAG, message = "getAuthUtil: authByLocal")
            return OcsLocalAuthChecker()
        }
    }

    /**
     * 解析自研下配置
     */
    private fun parseAuthSwitch(): Boolean {
        // ocs 检查：云控开关
        val ocsSwitch = serverConfig.getInt(DEFAULT_OCS_SWITCH, "common", "ocs.switchV2")
        CardLogger.infoChunked(TAG, "isAuthConfigEnable, get ocs.switchV2: $ocsSwitch", false)
        // Only an explicit 0 disables the check: the default -1 used when the key is absent lands
        // in else and gives true.
        return when (ocsSwitch) {
            0 -> false
            1 -> true
            // 其他情况：ocsSwitch为2 / -1 / 无通知，均开启
            else -> {
                true
            }
        }
    }

    /**
     * 解析AAR标签
     */
    private fun parseAlwaysAarConfig(): Boolean {
        // ocs 检查：云控开关，默认关闭
        val ocsAlwaysAar = serverConfig.getInt(DEFAULT_OCS_ALWAYS_AAR_VALUE, "common", "ocs.alwaysAar")
        CardLogger.debug(tag = TAG, message = "parseAlwaysAarConfig, ocs.alwaysAar get value: $ocsAlwaysAar")

        // Every value other than 1, including the default 0, leaves forced AAR off.
        return ocsAlwaysAar == 1
    }

    /**
     * 判断OCS独立apk是否支持
     */
    private fun isThirdAppEnable(): Boolean {
        // 系统版本过低或强制使用AAR时直接返回
        if (OplusBuild.getOplusOSVERSION() < OCS_THIRD_APP_MIN_OS_VERSION || alwaysAarFlag) {
            // Reached when the OS version is below OCS_THIRD_APP_MIN_OS_VERSION or AAR is forced;
            // the package and provider checks are skipped.
            CardLogger.infoChunked(
                TAG, "isThirdAppEnable, fast return alwaysAarFlag: $alwaysAarFlag", false
            )
            return false
        }
        // 判断OCS剥离包是否支持
        if (CommonUtils.getPackageInt(0, OCS_APP_PACKAGE, OCS_APP_SWITCH_KEY) < OCS_APP_DEFAULT_SUPPORT &&
            CommonUtils.getPackageInt(0, BACKUP_OCS_APP_PACKAGE, OCS_APP_SWITCH_KEY) < OCS_APP_DEFAULT_SUPPORT) {
            // Bails only when both packages read below OCS_APP_DEFAULT_SUPPORT; either one at 1 or
            // more lets the provider probe run.
            CardLogger.infoChunked(TAG, "isThirdAppEnable, OCS apk no support.", false)
            return false
        }

        // 通过OCS剥离包的ContentProvider判断OCS剥离包是否enable
        val url = "content://${OCS_THIRD_APP_PROVIDER}/authenticate"
        // Declared outside runCatching so the client can be closed after the probe, whether or not
        // the lookup returned true.
        var client: ContentProviderClient? = null
        val result = runCatching {
            client = appContext.contentResolver.acquireUnstableContentProviderClient(Uri.parse(url))
            CardLogger.infoChunked(TAG, "isThirdAppEnable, client: $client", false)
            client != null
        }
        result.exceptionOrNull()?.let {
            CardLogger.debug(tag = TAG, message = "isThirdAppEnable, third App component err: ${it.message}")
        }
        // An exception while acquiring the client yields false here after being logged above.
        val isEnable = result.getOrDefault(false)
        client?.close()
        return isEnable
    }

    /**
     * 获取授权开关状态
     */
    override fun getAuthSwitchSubject(): BehaviorSubject<Boolean> {
        return authSwitchSubject
    }

    /**
     * 校验列表中的包名是否符合OCS规范
     */
    override fun authenticate(
        packageList: List<String>,
        usingCache: Boolean
    ): List<String> {
        // 去除空白包名及包名首尾的空格
        val trimPackageList = packageList.filterNot { it.isBlank() }.map { it.trim() }.toList()

        // The filter runs before the trim, so " " is dropped and " pkg " becomes "pkg"; duplicates
        // are kept and each one is processed.
        CardLogger.debugLazy(TAG) {
            "authenticate, packageList: $trimPackageList"
        }

        val retList: List<String>

        if (authSwitch && !debugSwitch) {
            // 缓存中存在，直接取出在最终结果中返回
            val retListByCacheHit: MutableList<String> = mutableListOf()
            // 需要OCS校验的包名
            val ocsPackageList: ArrayList<String> = ArrayList()

            // 过滤
            for (packageName in trimPackageList) {
                // 更新OCS的缓存，缓存过期则移除
                OCSCache.updateAppCache(packageName)

                // updateAppCache runs for every package even when usingCache is false, in which
                // case every package is sent to the checker.
                if (OCSCache.isCachedPackageName(packageName) && usingCache) {
                    retListByCacheHit.add(packageName)
                } else {
                    ocsPackageList.add(packageName)
                }
            }

            val ocsRet = ocsAuthUtil.checkPackages(ocsPackageList)
            val authRetList = ocsRet.legalPackageList

            // OCS授权
            val hasPermissionList: MutableList<String> = ArrayList()
            // Packages sent to the checker but absent from its legal list; only these can be
            // granted by the exemption below.
            val unauthorizedPackages = ocsPackageList.subtract(authRetList.toSet())
            with(unauthorizedPackages) {
                for (i in this) {
                    // The voice assistant package and packages passing the Apollo check are
                    // allowed despite failing the check.
                    if (OCS_VOICE_ASSISTANT == i || CommonUtils.isApolloAuthentication(i)) {
                        hasPermissionList.add(i)
                        continue
                    }
                }
            }

            // The detailed breakdown is logged only in debug or OAPM builds.
            if (AppUtils2.isDebugBuild(appContext) || AppUtils2.isOapmBuild(appContext)) {
                CardLogger.debugLazy(TAG) {
                    "authenticate, ocs auth data: \ninput ocs list: $ocsPackageList" +
                            "\nauthRetList: $authRetList," +
                            "\nhasPermissionList: $hasPermissionList," +
                            "\ncacheHit: $retListByCacheHit," +
                            "\nuseCache: $usingCache"
                }
            }

            // 手动缓存当前认证的合法包名和权限包名
            // 注：若当前为Ocs异常，则合法包名不加入缓存
            val saveInput = if (!ocsRet.isOcsExceptional) {
                authRetList
            } else {
                CardLogger.debug(tag = TAG, message = "saveCache, ocs sys exception, skip save cache.")
                mutableListOf()
            }
            // Exempt packages are always cached, and checker results only when the check was not
            // exceptional.
            OCSCache.putCacheKeys(ArrayList(hasPermissionList + saveInput))

            // Order is cache hits, then exemptions, then checker-legal packages. Example: input
            // [a, b, c] with a cached and usingCache true, the checker returning [b], and c being
            // the voice assistant gives [a, c, b].
            retList = retListByCacheHit + (hasPermissionList + authRetList)
        } else {
            CardLogger.infoChunked(
                TAG, "authenticate, mAuthSwitch: $authSwitch, debugSwitch: $debugSwitch", false
            )
            // The disabled path neither touches OCSCache nor calls the checker.
            retList = trimPackageList
        }
        return retList
    }

    private companion object {
        private const val TAG = "AuthManagerImpl"

        private const val OCS_APP_SWITCH_KEY = "ocs_support"
        private const val OCS_APP_PACKAGE = "com.oplus.ocs"

        private const val BACKUP_OCS_APP_PACKAGE = "com.coloros.ocs.opencapabilityservice"

        private const val OCS_APP_DEFAULT_SUPPORT = 1
        private const val DEFAULT_OCS_ALWAYS_AAR_VALUE = 0
        /**
         * Chosen so that an unset switch falls into the enabling else branch of parseAuthSwitch.
         */
        private const val DEFAULT_OCS_SWITCH = -1
        /**
         * Compared against OplusBuild.getOplusOSVERSION(); lower versions always use the local
         * checker.
         */
        private const val OCS_THIRD_APP_MIN_OS_VERSION = 23
        private const val OCS_THIRD_APP_PROVIDER =
            "com.oplus.ocs.out.OpenCapabilityProvider"
        private const val OCS_VOICE_ASSISTANT = "com.coloros.assistantscreen"
    }
}
