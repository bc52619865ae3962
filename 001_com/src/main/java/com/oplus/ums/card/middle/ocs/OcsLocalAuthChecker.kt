/*
 * Authenticates a list of package names one by one through AuthenticateHelper. It keeps only the
 * packages whose result has error code 1001 or whose result was returned at all. It reports the
 * survivors, the raw results as text, and whether the whole check threw.
 */
package com.oplus.ums.card.middle.ocs

import android.content.Context
import com.oplus.ocs.authenticate.AuthenticateHelper
import com.oplus.ocs.base.common.AuthResult
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.configuration.repository.local.proxy.MultiListLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.PackageListLogSupplier
import com.oplus.ums.card.middle.auth.AuthChecker
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

private const val TAG = "OCSLocalUtil"

internal class OcsLocalAuthChecker : AuthChecker, KoinComponent {

    override fun checkPackages(checkPackageList: ArrayList<String>): OCSAuthResult {
        CardLogger.debugLazy(TAG, PackageListLogSupplier(checkPackageList, 1))
        var ocsExceptional = false
        // A copy is filtered, so the caller's list is left untouched.
        var checkList = ArrayList(checkPackageList)
        // An empty input returns the input list itself with an empty message and no exception
        // flag.
        if (checkPackageList.isEmpty()) {
            return OCSAuthResult(checkPackageList, "", ocsExceptional)
        }
        val ocsAuthResultList = ArrayList<AuthResult?>()
        try {
            // queryAuthResults returns exactly one entry per input, in order, so the index in the
            // loop below maps a null result back to its package name.
            ocsAuthResultList.addAll(queryAuthResults(checkPackageList))
            ocsAuthResultList.forEachIndexed { index, it ->
                if (it != null) {
                    CardLogger.debugLazy(TAG) { it.toString() }
                    // 结果码不为 1001 的包从列表中移除
                    if (it.errorCode != 1001) {
                        // remove takes out only the first matching name, so a duplicated package
                        // stays in once per extra copy.
                        checkList.remove(it.packageName)
                    }
                } else {
                    // 未取得鉴权结果的包同样从列表中移除
                    checkList.remove(checkPackageList[index])
                }
            }
            CardLogger.debugLazy(TAG, OcsLogMessageSupplier(checkList, 0))
        } catch (e: Throwable) {
            CardLogger.error(TAG, "checkPackagePermission error: " + e)
            ocsExceptional = true
        }
        CardLogger.debugLazy(TAG, MultiListLogSupplier(checkList, 1))
        // The message is the result list's toString, so null results show as "null".
        return OCSAuthResult(checkList, ocsAuthResultList.toString(), ocsExceptional)
    }

    /**
     * One failing package adds null instead of aborting, which keeps later packages checked and
     * the result aligned with the input. The Context is fetched from Koin and the proxyManager
     * count is passed with each call.
     */
    fun queryAuthResults(list: ArrayList<String>): ArrayList<AuthResult?> {
        val res = ArrayList<AuthResult?>(list.size)
        list.forEach { pkg ->
            val packageInfo = CommonUtils.proxyManager.getCount(pkg)
            try {
                res.add(AuthenticateHelper.checkAuth(get<Context>(), pkg, packageInfo))
            } catch (e: Throwable) {
                CardLogger.warn(TAG, "checkOcsResult ${pkg.trimOrNull()} error: $e")
                res.add(null)
            }
        }
        return res
    }
}
