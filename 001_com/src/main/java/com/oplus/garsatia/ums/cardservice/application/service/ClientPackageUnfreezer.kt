/*
 * Implements the SystemApiClient unfreeze hook. It first checks that the system has an app-freeze
 * feature, then reads the package's freeze state for the current user. Only when that state marks
 * the package as frozen does it ask OplusPackageManager to unfreeze it. Every early exit and any
 * exception yields false.
 */
package com.oplus.garsatia.ums.cardservice.application.service

import android.content.Context
import com.oplus.content.OplusFeatureConfigManager
import com.heytap.addon.content.pm.OplusPackageManager
import com.oplus.channel.server.factory.SystemApiClient
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.proxy.UserHandleProxy

/**
 * 通过系统接口解冻处于冻结状态的客户端应用
 */
class ClientPackageUnfreezer : SystemApiClient {

    /**
     * 解冻目标应用，解冻成功时返回 true
     *
     * @param packageName app 包名
     */
    override fun unfreezeClientPackage(context: Context, packageName: String): Boolean {
        DebugLog.d(TAG, "unfreezeClientPackage() packageName $packageName")
        // runCatching turns any exception from the feature or package manager calls into false
        // through getOrElse, while the explicit return false lines leave the function directly.
        return runCatching {
            // 系统需支持应用冻结特性
            if (!OplusFeatureConfigManager.getInstance(context).hasFeature("oplus.software.pms_app_frozen") &&
                !OplusFeatureConfigManager.getInstance(context).hasFeature("oppo.appdisable.support")
            ) {
                DebugLog.d(TAG, "unfreezeClientPackage() Sys no app_frozen feature")
                return false
            }
            val packageManager = OplusPackageManager(context)
            // The same user id is used both to read the freeze state and to unfreeze, so the check
            // and the action refer to one user.
            val myUserId = UserHandleProxy.myUserId()

            // 状态 2 表示应用处于冻结状态
            val state = packageManager.getOplusFreezePackageState(packageName, myUserId)
            DebugLog.d(TAG, "unfreezeClientPackage() getFreezePackageState: $state, myUserId=$myUserId")
            if (state != 2) {
                DebugLog.d(TAG, "unfreezeClientPackage() App not been frozen")
                return false
            }
            val unFreezePackage = packageManager.unFreezePackage(
                packageName, myUserId,
                1, 0, context.packageName,
            )
            DebugLog.d(TAG, "unfreezeClientPackage() result: $unFreezePackage")
            // Only a result code of 0 counts as success; any other code is logged and returns
            // false.
            unFreezePackage == 0
        }.getOrElse {
            DebugLog.w(TAG, "unfreezeClientPackage() e:$it")
            false
        }
    }

    companion object {
        private const val TAG = "UnfreezeClientUtil"
    }
}
