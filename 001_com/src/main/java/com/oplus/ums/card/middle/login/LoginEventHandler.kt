/*
 * Handles two kinds of callback, picked by type. With type 0 the value is an account broadcast
 * action: the handler refreshes or clears the proxy's login info and pushes a Boolean onto the
 * shared subject when the login state or age level changes. With any other type the value is a
 * package, and the handler returns true when that package is missing from the pass list held in
 * param. In that case it also logs the package and tracks a scan_error event.
 */
package com.oplus.ums.card.middle.login

import com.oplus.channel.client.data.FloatHashHelper
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.SubjectHolder
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.scan.Scanner
import app.pkg.PackageInfo2
import kotlin.jvm.internal.Ref

class LoginEventHandler(
    private val param: Any,
    private val type: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (type) {
            0 -> {
                val proxy = param as UCAccountProxy
                val action = value as String
                // The snapshot is taken before any refresh so that the old and new login states
                // can be compared.
                var oldUserInfo = proxy.loginUserInfo
                val oldLogin = oldUserInfo?.isLogin ?: false
                CardLogger.debugLazy(TAG) { "account action: $action, was login: $oldLogin" }
                when (action) {
                    "com.usercenter.action.receiver.account_login", "oppo.intent.action.usercenter.ACCOUNT_LOGIN" -> {
                        // Called with force set to true, and the refreshed loginUserInfo is read
                        // on the next line.
                        proxy.getAccountInfoSync(true)
                        val newUserInfo = proxy.loginUserInfo
                        val newLogin = newUserInfo?.isLogin ?: false

                        // 之前未登录，当前登录，需要触发回调
                        if (!oldLogin && newLogin) {
                            SubjectHolder.getSubject<Boolean>().onNext(true)
                        }
                    }

                    "com.usercenter.action.broadcast.USERINFO_CHANGED" -> {
                        // Acts only if the user was already logged in. For example, an age level
                        // that changes from one value to another emits true, while an unchanged
                        // level emits nothing.
                        if (oldLogin) {
                            oldUserInfo = proxy.loginUserInfo
                            proxy.getAccountInfoSync(true)

                            CardLogger.debugLazy(TAG, LogMessageSupplier(0, oldUserInfo, proxy))
                            val oldAge = oldUserInfo?.ageLevel
                            val newAge = proxy.loginUserInfo?.ageLevel
                            if (oldAge != newAge) {
                                SubjectHolder.getSubject<Boolean>().onNext(true)
                            }
                        }
                    }

                    "com.oppo.usercenter.account_logout", "com.heytap.usercenter.account_logout" -> {
                        // The assignment is synchronized on the proxy itself. Logout emits false
                        // only if the user had been logged in, so repeated logout broadcasts stay
                        // silent.
                        synchronized(proxy) {
                            proxy.loginUserInfo = LoginUserInfo(isLogin = false, ageLevel = "UN_LOGIN")
                        }
                        if (oldLogin) {
                            SubjectHolder.getSubject<Boolean>().onNext(false)
                        }
                    }
                }
            }

            else -> {
                // param holds a Ref, so the pass list is read through element at call time.
                val passList = param as Ref.ObjectRef<List<String>>
                val it = value as PackageInfo2
                val needRemove = !passList.element.contains(it.packageName)
                if (needRemove) {
                    LogUtils2.info(SCAN_TAG, it.packageName + " removed because of checkAuthed no pass")
                    TrackUtil.trackEvent(
                        Scanner.context,
                        "scan_error",
                        FloatHashHelper.createMap("hostName", it.packageName)
                    )
                }
                // The Boolean result means remove when true; the type 0 path falls through to Unit
                // instead.
                return needRemove
            }
        }
        return Unit
    }

    companion object {
        private const val TAG = "UCAccountProxy"
        private const val SCAN_TAG = "UmsScanner"
    }

}
