/*
 * Base for account clients. It sends both H5 and SDK token requests to the AccountClientHub
 * instance and handles environment switching. switchEnv settles the oversea flag and stores it in
 * AccountStore. It then passes the environment and flag to AccountEnvSwitch by reflection, maps
 * the int to an AccountSDKConfig.ENV, and re-initializes AccountAgentClient from its current
 * config when one exists.
 */
package com.calnotec

import android.content.Context
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.basic.provider.UCCommonXor8Provider
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.tools.ApkInfoHelper
import com.platform.usercenter.tools.device.UCDeviceInfoUtil
import com.platform.usercenter.tools.os.UCRuntimeEnvironment

abstract class BaseAccountClient(mContext: Context) : IAcAccountClient {
    /**
     * Kept as a var, so a subclass or caller can replace the context used by every later call.
     */
    var context: Context = mContext

    /**
     * This is the simple name of the runtime subclass, so logs show the concrete client.
     */
    val tag = this.javaClass.simpleName

    /**
     * The H5 and SDK token requests both end in the same getAccountTokenAsync call.
     */
    override fun getH5Token(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        AcLogUtil.i(tag, "getH5Token")
        (AccountClientHub.getInstance(context) as IAcAccountClient).getAccountTokenAsync(callback)
    }

    override fun getSdkToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        AcLogUtil.i(tag,"getSdkToken")
        (AccountClientHub.getInstance(context) as IAcAccountClient).getAccountTokenAsync(callback)
    }

    /**
     * When isOpOverSea is null, the flag is true only if three things hold: the device is red,
     * sIsExp is set, and the version code of the package named by getPkgnameOpHtXor8 is at least
     * 82800. The method returns false in every case.
     */
    override fun switchEnv(inEnv: Int, isOpOverSea: Boolean?): Boolean {
        var resolvedOverSea: Boolean? = isOpOverSea
        if (isOpOverSea == null) {
            val isOpOverSea = (UCDeviceInfoUtil.isRed(context)
                    && UCRuntimeEnvironment.sIsExp
                    && ApkInfoHelper.getVersionCode(context, UCCommonXor8Provider.getPkgnameOpHtXor8()) >= 82800)
            AcLogUtil.i(tag, "set isOverseaOp $isOpOverSea")
            resolvedOverSea = isOpOverSea
            AccountStore.getInstance(context).setDefaultEnv(isOpOverSea)
            setAccountEnv(value= inEnv, isOpOverSea = isOpOverSea)
        } else {
            AccountStore.getInstance(context).setDefaultEnv(isOpOverSea)
            setAccountEnv(value= inEnv, isOpOverSea = isOpOverSea)
        }
        // For example, 2 maps to ENV_TEST_3, and 0 or any value outside 1 to 4 maps to
        // ENV_RELEASE.
        val realEnv: AccountSDKConfig.ENV = when (inEnv) {
            1 -> AccountSDKConfig.ENV.ENV_TEST_1
            2 -> AccountSDKConfig.ENV.ENV_TEST_3
            3 -> AccountSDKConfig.ENV.ENV_DEV
            4 -> AccountSDKConfig.ENV.ENV_PRE
            else -> AccountSDKConfig.ENV.ENV_RELEASE
        }
        // If AccountAgentClient has no config yet, the SDK is not re-initialized. Only the store
        // and AccountEnvSwitch are updated.
        AccountAgentClient.get().config?.let {
            // When the caller passed null, this uses the value computed above.
            val accountSDKConfig = it.newBuilder().context(context)
                .env(realEnv)
                .setOverseaOp(resolvedOverSea)
                .create()
            AccountAgentClient.get().init(accountSDKConfig)
        }
        // This logs the caller's argument, which may be null, not the resolved flag.
        AcLogUtil.i(tag, "switchEnv env: $inEnv, realEnv: $realEnv, isOpOverSea: $isOpOverSea")
        return false
    }

    /**
     * setEnv is looked up as (int, boolean) on a new instance made with the no-arg constructor.
     * Any Throwable is logged and swallowed, for example when the class is not present, so callers
     * get no failure signal.
     */
    fun setAccountEnv(
        value: Int,
        isOpOverSea: Boolean?,
    ) {
        // Switch the environment through AccountEnvSwitch, looked up by reflection
        try {
            val clazz = Class.forName("com.platform.usercenter.env.AccountEnvSwitch")
            val setEnv = clazz.getMethod(
                "setEnv",
                Int::class.java,
                Boolean::class.java
            )
            setEnv.invoke(clazz.newInstance(), value, isOpOverSea)
        } catch (e: Throwable) {
            AcLogUtil.e(tag, "find AccountEnvSwitch error! $e")
        }
    }
}
