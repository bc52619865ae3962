/*
 * Backs the account SDK's local cache and IPC calls. Cached objects are turned into JSON and
 * written, cleared or loaded through the content provider client that invokeFileProvider supplies
 * to every cache method. requestIpc gets a binder, registers a callback wrapper, may record a
 * trace span, writes the basic info into the request and executes it. Failures that happen before
 * dispatch go straight to the caller's callback.
 */
package com.platform.usercenter.common.util

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import com.calnotec.AcSpUtils
import com.calnotec.AccountStore
import com.calnotec.BinderProvider
import com.calnotec.ClearFileAction
import com.calnotec.SaveFileAction
import com.calnotec.TokenHashHelper
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.apis.beans.IdTokenPayload
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.BasicInfoBean
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.ipc.TraceLogBean
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.data.AcTokenHash
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

object AcRequestHelper {

    private const val TAG = "AcRequestHelper"

    /**
     * SaveFileAction reports success and a message through the Ref holders. Any exception,
     * including one while building the JSON, is logged and returns false.
     */
    fun writeCache(
        context: Context,
        cacheObj: Any,
        key: String,
        fileName: String,
        mustEncrypted: Boolean = false
    ): Boolean {
        // 由 SaveFileAction 回写结果信息与是否成功
        val result = Ref.ObjectRef<String>()
        result.element = ""
        val success = Ref.BooleanRef()
        try {
            val json = AcJsonUtils.toJson(cacheObj)
            invokeFileProvider(context, SaveFileAction(success, fileName, result, key, json, mustEncrypted))
            AcLogUtil.i(TAG, result.element)
        } catch (e: Throwable) {
            result.element = "write $fileName error"
            AcLogUtil.e(TAG, "${result.element}:", e)
        }
        return success.element
    }

    /**
     * Returns what ClearFileAction reports. A null result makes the !! throw, which is caught like
     * any other error, so the method then returns false.
     */
    fun clearCache(
        context: Context,
        fileName: String,
        key: String?,
        mustEncrypted: Boolean = false
    ): Boolean {
        var success = false
        try {
            success = invokeFileProvider(context, ClearFileAction(fileName, key, mustEncrypted))!!
        } catch (e: Throwable) {
            AcLogUtil.e(TAG, "clearCache error: $e")
        }
        return success
    }

    /**
     * Calls the provider's LOAD method for fileName, with the key and encryption flag in the
     * extras, then parses the EXTRA_RESULT string into clazz. A null client, a null bundle, empty
     * content, a failed parse or a thrown error all return null, so null alone does not say which
     * one happened.
     */
    @JvmStatic
    fun <T> loadCache(
        context: Context,
        fileName: String, key: String, clazz: Class<T>, mustEncrypted: Boolean = false
    ): T? {
        var bean: T? = null
        try {
            bean = invokeFileProvider(context) {
                val extra = Bundle()
                extra.putString("EXTRA_SP_KEY", key)
                extra.putBoolean("EXTRA_SP_MUST_ENCRYPTED", mustEncrypted)
                val retBundle = it?.call("LOAD", fileName, extra)
                val content = retBundle?.getString("EXTRA_RESULT")
                var loaded: T? = null
                if (!content.isNullOrEmpty()) {
                    loaded = AcJsonUtils.stringToClass(content, clazz)
                    AcLogUtil.i(TAG, "load cache $fileName finish, bean is null? ${loaded == null}")
                } else {
                    AcLogUtil.e(TAG, "load cache $fileName , content is null")
                }
                return@invokeFileProvider loaded
            }
        } catch (e: Throwable) {
            AcLogUtil.e(TAG, "load cache $fileName error:", e)
        }
        return bean
    }

    @JvmStatic
    fun <R> requestIpc(
        isRetry: Boolean, context: Context, ipcRequest: IpcRequest, basicInfoBean: BasicInfoBean, clazz: Class<R>,
        traceId: String, recordTrace: Boolean, callback: AcCallback<AcApiResponse<R>>
    ) {
        requestIpc(
            isRetry, context, WeakReference(context), ipcRequest, basicInfoBean, clazz, traceId, recordTrace,
            callback
        )
    }

    /**
     * Errors found before or during execute are sent on the caller's callback in the same call.
     * After a successful dispatch, RequestIpcReceiver handles delivery.
     */
    @JvmStatic
    fun <R> requestIpc(
        isRetry: Boolean, context: Context, contextRef: WeakReference<Context>, ipcRequest: IpcRequest,
        basicInfoBean: BasicInfoBean, clazz: Class<R>, traceId: String, recordTrace: Boolean,
        callback: AcCallback<AcApiResponse<R>>
    ) {
        val appCtx = context.applicationContext
        val startTime = System.currentTimeMillis()
        var binder = BinderProvider.requireBinder(appCtx, traceId)
        // A missing or dead binder ends the request before any callback is registered or any trace
        // is recorded.
        if (binder == null || !binder.asBinder().isBinderAlive) {
            AcLogUtil.e(TAG, "request error: binder is null, traceId: $traceId")
            callback.call(AcApiResponse(ResponseEnum.REMOTE_UNKNOWN_ERROR.code, "require binder is null"))
            return
        }
        // 注册callback
        val callbackWrapper = AcInnerCallbackWrapper(traceId, callback)
        // The wrapper is registered before execute so BinderProvider knows it when a result
        // arrives. IpcResultHandler unregisters a wrapper passed to it.
        BinderProvider.registerCallback(callbackWrapper)
        // 记录trace
        val chain = AcChainManager.getChain(traceId)
        // A span is recorded only when tracing is requested and a chain already exists for
        // traceId.
        if (recordTrace && chain != null) {
            val endTime = System.currentTimeMillis()
            chain.add(
                appCtx, LinkedHashMap(), startTime, endTime, "AcRequestHelper_requestIpc", null,
                AcTraceHelper.mapOfIpcRequest(
                    ipcRequest.requestType, AcJsonUtils.toJson(basicInfoBean), ipcRequest.paramsJson ?: ""
                ).toString(), null
            )
            basicInfoBean.traceInfo = TraceLogBean(chain.curLogSpanId)
        }
        // This must come after the trace step so the serialized basic info carries traceInfo. The
        // trace entry itself logged the info before traceInfo was set.
        ipcRequest.basicInfo = AcJsonUtils.toJson(basicInfoBean)

        try {
            // The callback is cast to an Any-typed response so one receiver type serves every R.
            // clazz is passed along so the concrete type is still available.
            val onReceiveResult = RequestIpcReceiver(
                appCtx, recordTrace, chain, ipcRequest,
                callbackWrapper, clazz, traceId, callback as AcCallback<AcApiResponse<Any>>, isRetry, contextRef
            )
            binder.execute(ipcRequest, onReceiveResult)
        } catch (e: Throwable) {
            // A DeadObjectException from execute means the remote side died after the liveness
            // check, and it maps to REMOTE_SERVICE_DEAD. Any other error maps to
            // REMOTE_UNKNOWN_ERROR with its text.
            if (e is DeadObjectException) {
                AcLogUtil.e(TAG, "request error: binder is dead, traceId: $traceId")
                callback.call(
                    AcApiResponse(
                        ResponseEnum.REMOTE_SERVICE_DEAD.code,
                        ResponseEnum.REMOTE_SERVICE_DEAD.remark
                    )
                )
            } else {
                AcLogUtil.e(TAG, "request error: $e, traceId: $traceId")
                callback.call(
                    AcApiResponse(ResponseEnum.REMOTE_UNKNOWN_ERROR.code, e.toString())
                )
            }
        }
    }

    /**
     * Identity fields come from the ID token only when id is null or empty. The token hash is
     * cached only when it is nonzero. The return value reflects only the AuthLocal write keyed by
     * appId.
     */
    @JvmStatic
    fun saveAuthResponse(
        context: Context, authResponse: AuthResponse,
        appId: String
    ): Boolean {
        if (authResponse.id.isNullOrEmpty()) {
            parseIdToken(authResponse)
        }
        val tokenHash = TokenHashHelper.getTokenHash(context)
        if (tokenHash != 0) {
            val cache = AcTokenHash(tokenHash)
            writeCache(context, cache, "settings_token_hash_value", "settings_token_hash_file")
        }
        return writeCache(context, authResponse, appId, "AuthLocal")
    }

    @JvmStatic
    fun clearLocalData(context: Context) {
        // A null key is passed for AuthLocal, while the token hash clear names its single key.
        clearCache(context, "AuthLocal", null)
        clearCache(context, "settings_token_hash_file", "settings_token_hash_value")
        AccountStore.getInstance(context).reset()
        AcSpUtils.getLoggedSp(context).setAccount(null)
    }

    /**
     * Takes the second dot-separated segment of the ID token, Base64-decodes it and parses it as
     * IdTokenPayload; for a token a.b.c the segment is b. A token with no dot throws here instead
     * of returning false. Fields are copied whenever the payload parses, but the result is true
     * only for a non-empty ssoid.
     */
    @JvmStatic
    fun parseIdToken(authResponse: AuthResponse): Boolean {
        val idToken = authResponse.idToken
        val segment = idToken.split(".").toTypedArray()[1]
        val base64IdTokenPayload = AcBase64Helper.base64Decode(segment)
        val idTokenPayload =
            AcJsonUtils.stringToClass(base64IdTokenPayload, IdTokenPayload::class.java)
        val result = idTokenPayload?.ssoid?.isNotEmpty() ?: false
        idTokenPayload?.apply {
            authResponse.id = ssoid
            authResponse.idc = idc
            authResponse.brand = brand
            authResponse.country = country
        }
        AcLogUtil.i(TAG, "parseIdToken $result!!")
        return result
    }

    /**
     * Acquires an unstable client for the init provider authority built from the package name. An
     * unstable client lets the caller survive the provider's process dying. If acquisition throws,
     * function still runs with a null client, and exceptions from function reach the caller.
     */
    fun <R> invokeFileProvider(context: Context, function: (client: ContentProviderClient?) -> R): R {
        var client: ContentProviderClient? = null
        try {
            client = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://" + AcEnvUtil.getPkgName(context) + ".account.ams.AcAccountSDKInitProvider")
            )
        } catch (e: Throwable) {
            AcLogUtil.e(TAG, "invokeFileProvider error:", e)
        }
        val retBundle = try {
            function.invoke(client)
        } finally {
            // Closed after the function returns or throws.
            client?.close() ?: AcLogUtil.e(TAG, "invokeFileProvider is null")
        }
        return retBundle
    }
}
