/*
 * Implements the account client interface by sending every call to one of three backends, chosen
 * again on each call by withClient. A lazily built GuestClient is used when either account layer
 * reports guest mode. A lazily built AccountClientImpl is used when BinderProvider finds a
 * provider for the context. Otherwise the call goes to the AccountClientHub instance, after its
 * scheduler timeout is set from the app's config. Before that fallback, withClient may try to
 * create and register an agent by reflection, on devices whose brand digest matches and that have
 * the account package installed. Callback methods report routing errors through the callback;
 * synchronous methods turn them into their return value.
 */
package com.calnotec

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentInterface
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcLoginParam
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.constants.AcConstants
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcMD5Util
import com.platform.usercenter.tools.os.UCRuntimeEnvironment

import java.util.Locale

/**
 * appId picks the AcAccountManager config that is read for the hub timeout and the agent choice;
 * context is used for provider lookup, package checks, hub lookup and agent registration.
 */
class AcClientWrapper(private val appId: String, private var context: Context) : IAcAccountClient {

    companion object {
        private const val TAG = "AcClientWrapper"
    }

    override fun getH5Token(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.getH5Token(callback)
        })
    }

    /**
     * Stays null until initOpAgent assigns it; while it is null, each non-guest call that finds no
     * provider repeats the brand and package checks.
     */
    private var opAgent: AccountAgentInterface? = null

    private fun withClient(
        onError: (code: Int, message: String) -> Unit,
        onClient: (client: IAcAccountClient) -> Unit
    ) {
        // Guest mode is tested first and on every call, so it wins even when a provider exists.
        if (AcAccountManager.isGuest() || AccountAgent.isGuest(null)) {
            onClient(guestClient.value)
        } else {
            if (BinderProvider.isProviderExist(context)) {
                onClient(client.value)
            } else {
                //init OpAgent
                if(opAgent == null){
                    // the device brand is recognised by the md5 of its upper-cased name
                    val isOpDevice = try {
                        val brand = Build.BRAND
                        // The brand is upper-cased with the default locale, hashed to MD5 hex and
                        // compared with a fixed digest; any throwable along the way counts as no
                        // match.
                        TextUtils.equals(
                            "5836b6c1f251363d1ebc8e1c2e1fb9b9",
                            AcMD5Util.md5Hex(brand.uppercase(Locale.getDefault()))
                        )
                    } catch (e: Throwable) {
                        AcLogUtil.e("AcApkUtils", "isOpDevice failed $e")
                        false
                    }
                    if(isOpDevice){
                        if(AccountPackageUtils.isPackageInstalled(context,AcConstants.PACKAGE_NAME_OPS_ACCOUNT)){
                            AcLogUtil.i(TAG, "try to init opAgent")
                            //不管是opAgent还是OPOwnAgent，都需要在这里进行初始化
                            val config = AcAccountManager.getConfig(appId)
                            // A missing config counts as false, so initOpAgent takes its second
                            // branch unless the runtime reports sIsExp.
                            val isHt = config?.isOpHeytap ?: false
                            // On failure onError has already been called, so returning here skips
                            // onClient and the request never reaches the hub.
                            if (!initOpAgent(isHt, onError)) {
                                return
                            }
                        }
                    }
                }
                val config = AcAccountManager.getConfig(appId)
                val timeout = config?.timeout ?: AcAccountConfig.DEFAULT_REQ_TIMEOUT
                // The timeout is set on the instance returned by getInstance before every forward,
                // so it follows the config of the most recent caller.
                AccountClientHub.getInstance(context).scheduler.setTimeout(timeout)
                onClient(AccountClientHub.getInstance(context))
            }
        }
    }

    //try init opAgent or opOwnAgent; returns false when the agent could not be created
    private fun initOpAgent(isHt: Boolean, onError: (code: Int, message: String) -> Unit): Boolean {
        // The runtime environment is initialised before sIsExp is read in the next step.
        UCRuntimeEnvironment.init(context)
        AcLogUtil.i(TAG, "initOpAgent，try to initial opAgent, isHt? $isHt")
        try {
            opAgent = if(UCRuntimeEnvironment.sIsExp || isHt){
                AcLogUtil.i(TAG, "initOpAgent，try to init opAccount")
                val c = Class.forName("com.heytap.OPAccountAgentWrapper")
                // The constructor gets !isHt: false when the branch was entered through isHt, true
                // when entered through sIsExp alone.
                val arguments = !isHt
                val cst = c.getConstructor(Boolean::class.javaPrimitiveType)
                val instant = cst.newInstance(arguments)
                instant as AccountAgentInterface
            }else{
                AcLogUtil.i(TAG, "initOpAgent，try to init opOwn")
                val c = Class.forName("com.heytap.opsdk.OPOwnAccountAgentWrapper")
                val instant = c.newInstance()
                instant as AccountAgentInterface
            }
            AccountAgent.register(context, opAgent)
        } catch (e: Throwable) {
            AcLogUtil.e(TAG, "find opAgent error! ${e}")
            onError(
                ResponseEnum.ERROR_GET_OP_AGENT_ERROR.code,
                ResponseEnum.ERROR_GET_OP_AGENT_ERROR.remark
            )
            return false
        }
        return true
    }

    /**
     * Built on first use and then reused for every later guest-mode call.
     */
    private val guestClient = lazy {
        GuestClient()
    }

    /**
     * Built on first use with the constructor's appId and context, then reused whenever a provider
     * is present.
     */
    private val client = lazy {
        AccountClientImpl(appId ,context)
    }

    override fun getAccountInfo(callback: AcCallback<AcApiResponse<AcAccountInfo>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.getAccountInfo(callback)
        })
    }

    override fun getAccountToken(): AcApiResponse<AcAccountToken> {
        var defaultReturn = AcApiResponse<AcAccountToken>(
            ResponseEnum.ERROR_UNKNOWN_CLIENT_ERROR.code, ResponseEnum.ERROR_UNKNOWN_CLIENT_ERROR.remark
        )
        // withClient calls its lambdas before it returns, so by the return defaultReturn holds
        // either the client's response or the routing error.
        withClient({ errorCode, errorMessage ->
            defaultReturn = AcApiResponse(errorCode, errorMessage)
        }, { client ->
            val token: AcApiResponse<AcAccountToken> = client.getAccountToken()
            defaultReturn = token
        })
        return defaultReturn
    }

    override fun getAccountTokenAsync(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.getAccountTokenAsync(callback)
        })
    }

    override fun getId(): AcApiResponse<String> {
        var defaultReturn: AcApiResponse<String> = AcApiResponse(
            ResponseEnum.ERROR_UNKNOWN_CLIENT_ERROR.code, ResponseEnum.ERROR_UNKNOWN_CLIENT_ERROR.remark
        )
        // As with the token, either the client's response or the routing error replaces the preset
        // value before it is returned.
        withClient({ errorCode, errorMessage ->
            defaultReturn = AcApiResponse(errorCode, errorMessage)
        }, { client ->
            val info: AcApiResponse<String> = client.getId()
            defaultReturn = info
        })
        return defaultReturn
    }

    override fun getSdkToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.getSdkToken(callback)
        })
    }

    override fun isTokenExist(): Boolean {
        var result = false
        // A routing error gives false, which the caller cannot tell apart from having no token.
        withClient({ _, _ ->
            result = false
        }, { client ->
            result = client.isTokenExist()
        })
        return result
    }

    /**
     * The context parameter shadows the field: routing uses the constructor's context, while the
     * client receives this one.
     */
    override fun login(context: Context, isFromDeviceAuth: Boolean, callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(
                AcApiResponse<AcAccountToken>(
                    errorCode,
                    errorMessage
                )
            )
        }, { client ->
            client.login(context, isFromDeviceAuth, callback)
        })
    }

    override fun loginWithParam(
        context: Context,
        isFromDeviceAuth: Boolean,
        loginParam: AcLoginParam?,
        callback: AcCallback<AcApiResponse<AcAccountToken>>
    ) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.loginWithParam(context, isFromDeviceAuth, loginParam, callback)
        })
    }

    override fun refreshToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        withClient({ errorCode, errorMessage ->
            callback.call(AcApiResponse(errorCode, errorMessage))
        }, { client ->
            client.refreshToken(callback)
        })
    }

    override fun switchEnv(env: Int, withRegion: Boolean?): Boolean {
        var result = false
        // A routing error gives false, the same value as a rejected switch.
        withClient({ _, _ ->
            result = false
        }, { client ->
            result = client.switchEnv(env, withRegion)
        })
        return result
    }

}
