/*
 * Receives the result of an IPC request and turns it into a call on callback, first saving an SDK
 * config string and, when tracing is on, recording a trace entry. onReceiveResult passes the
 * result bundle to ResultHelper.analyzeResult together with an IpcResultHandler and an error
 * lambda. For error code -32001 the lambda takes a jump Intent from the bundle and keeps it only
 * if it resolves to an exported activity. It then starts that intent with a receiver attached as
 * KEY_RESULT_RECEIVER, so the launched screen can send its result back here. Every other error
 * code is forwarded to callback unchanged.
 */
package com.platform.usercenter.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.ResultReceiver
import com.calnotec.AcSpUtils
import com.calnotec.BinderProvider
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.helper.AcProcessForegroundMonitor
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.ipc.ResultHelper
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.account.ams.trace.Chain
import java.lang.ref.WeakReference

/**
 * The ResultReceiver is built with a null Handler, so onReceiveResult runs on whichever thread
 * delivers the result instead of being posted to a Looper.
 */
class RequestIpcReceiver(
    private val applicationContext: Context,
    private val traceEnabled : Boolean,
    private val chain: Chain?,
    private val request: IpcRequest,
    private val callbackWrapper: AcInnerCallbackWrapper,
    private val resultClass: Class<*>,
    private val traceId: String, private val callback: AcCallback<AcApiResponse<Any>>,
    private val needJump: Boolean,
    private val contextRef: WeakReference<Context>?
) : ResultReceiver(
    null
) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        val context = applicationContext
        val sdkConfig = resultData.getString("KEY_SDK_CONFIG", "")
        // A missing or empty config leaves the value already saved under SP_KEY_SDK_CONFIG
        // untouched.
        if (sdkConfig.isNullOrEmpty()) {
            AcLogUtil.e("AcRequestHelper", "no sdk config")
        } else {
            AcSpUtils.getSdkCommonSp(context).putValue("SP_KEY_SDK_CONFIG", sdkConfig)
        }
        val result = resultData.getString("KEY_RESULT")
        val errMsg = resultData.getString("Message")
        if (traceEnabled) {
            // Start and end times are both taken now, so the entry marks the moment of the
            // response rather than a duration. The last argument only records whether KEY_RESULT
            // was present.
            chain?.add(
                context,
                AcTraceHelper.mapOfIpcResponse(
                    request.requestType,
                    resultCode,
                    errMsg
                ),
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                "AcRequestHelper_ipcResponse",
                null,
                null,
                if (result == null) "empty" else "not empty"
            )
        }

        ResultHelper.analyzeResult(
            resultCode, resultData,
            IpcResultHandler(
                callbackWrapper, result,
                resultClass, resultCode, traceId, callback
            )
        ) { eCode, eMsg ->
            AcLogUtil.e("AcRequestHelper", "onReceiveResult error: code $eCode, msg $eMsg, traceId: $traceId")
            // The callback wrapper is unregistered on every error path, before any jump is
            // attempted.
            BinderProvider.unregisterCallback(callbackWrapper)
            // -32001: the result carries an intent that has to be started
            if (eCode == -32001) {
                // This runs before needJump is checked. A null here means the bundle had no jump
                // intent, or the intent did not resolve to an exported activity.
                val ipcJumpIntent = exportedJumpIntent(ResultHelper.getJumpAction(resultData))
                if (needJump) {
                    if (ipcJumpIntent == null) {
                        AcLogUtil.e("AcRequestHelper", "jumpIntent failed: intent is null")
                        callback.call(
                            AcApiResponse(
                                ResponseEnum.ERROR_JUMP_INTENT_NULL.code,
                                ResponseEnum.ERROR_JUMP_INTENT_NULL.remark
                            )
                        )
                    } else {
                        // The context is held weakly. If it was collected, or contextRef is null,
                        // the error goes to callback and nothing is started.
                        val jumpContext = contextRef?.get()
                        if (jumpContext == null) {
                            AcLogUtil.e("AcRequestHelper", "jumpIntent failed:context is null")
                            callback.call(
                                AcApiResponse(
                                    ResponseEnum.ERROR_JUMP_CONTEXT_ERROR.code,
                                    ResponseEnum.ERROR_JUMP_CONTEXT_ERROR.remark
                                )
                            )
                        } else if (jumpContext is Activity) {
                            // With an Activity context the intent is started only while the
                            // process is in the foreground; otherwise ERROR_JUMP_IN_BACKGROUND is
                            // reported.
                            val foreground = AcProcessForegroundMonitor.getInstance().isForeground()
                            AcLogUtil.i("AcRequestHelper", "jumpIntent isForeground: $foreground")
                            if (foreground) {
                                // Writing this receiver to a Parcel and reading it back through
                                // CREATOR yields a ResultReceiver that wraps this object's binder.
                                // When the started activity calls send on it, the result arrives
                                // at this onReceiveResult again. The parcel can be recycled right
                                // away because the new receiver keeps only the binder.
                                val parcel = Parcel.obtain()
                                this@RequestIpcReceiver.writeToParcel(parcel, 0)
                                parcel.setDataPosition(0)
                                val receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel)
                                parcel.recycle()
                                ipcJumpIntent.putExtra("KEY_RESULT_RECEIVER", receiverForSending)
                                try {
                                    jumpContext.startActivity(ipcJumpIntent)
                                } catch (e: Throwable) {
                                    AcLogUtil.e("AcRequestHelper", "jumpIntent error", e)
                                    callback.call(
                                        AcApiResponse(
                                            ResponseEnum.ERROR_JUMP_UNKNOWN.code,
                                            ResponseEnum.ERROR_JUMP_UNKNOWN.remark
                                        )
                                    )
                                }
                            } else {
                                callback.call(
                                    AcApiResponse(
                                        ResponseEnum.ERROR_JUMP_IN_BACKGROUND.code,
                                        ResponseEnum.ERROR_JUMP_IN_BACKGROUND.remark
                                    )
                                )
                            }
                        } else {
                            AcLogUtil.e("AcRequestHelper", "jumpIntent in newTask: context is not Activity")
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            ipcJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            val parcel = Parcel.obtain()
                            // This is the same parcel round trip as in the foreground branch, so
                            // the launched activity can report back to this receiver.
                            this@RequestIpcReceiver.writeToParcel(parcel, 0)
                            parcel.setDataPosition(0)
                            val receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel)
                            parcel.recycle()
                            ipcJumpIntent.putExtra("KEY_RESULT_RECEIVER", receiverForSending)
                            try {
                                jumpContext.startActivity(ipcJumpIntent)
                            } catch (e: Throwable) {
                                AcLogUtil.e("AcRequestHelper", "jumpIntent error", e)
                                callback.call(
                                    AcApiResponse(
                                        ResponseEnum.ERROR_JUMP_UNKNOWN.code,
                                        ResponseEnum.ERROR_JUMP_UNKNOWN.remark
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // When needJump is false the intent is never started and the caller gets
                    // ERROR_JUMP_CONTEXT_ERROR.
                    AcLogUtil.e("AcRequestHelper", "jumpIntent failed: needJump is false")
                    callback.call(
                        AcApiResponse(
                            ResponseEnum.ERROR_JUMP_CONTEXT_ERROR.code,
                            ResponseEnum.ERROR_JUMP_CONTEXT_ERROR.remark
                        )
                    )
                }
            } else {
                // All other error codes pass eCode and eMsg through as they are.
                callback.call(AcApiResponse(eCode, eMsg))
            }
        }
    }

    /**
     * Changes the given Intent in place and returns that same Intent, or null. An intent that
     * resolves to an unexported activity, or to no activity, yields null, and the caller then
     * reports ERROR_JUMP_INTENT_NULL when needJump is true.
     */
    private fun exportedJumpIntent(intent: Intent?): Intent? {
        if (intent == null) return null
        // With the URI grant flags cleared, starting this intent gives the target no read, write,
        // persistable or prefix URI permission through it.
        intent.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        // resolveActivityInfo returns null when no activity matches, and that case also ends here
        // as null.
        val info = intent.resolveActivityInfo(applicationContext.packageManager, 0) ?: return null
        return if (info.exported) intent else null
    }
}
