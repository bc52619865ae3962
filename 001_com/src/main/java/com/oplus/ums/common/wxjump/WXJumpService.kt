/*
 * Bound messenger service that takes a jump request carrying a click id, a URI and a version,
 * checks an access-control flag stored in shared preferences, forwards allowed requests to a
 * content provider call and replies to the sender with the provider's bundle or an error code.
 * Requests arrive as Messages on the main looper, so the handler, the timeout runnables kept in
 * WXJumpHelper.jumpResultMap and removeClickId all run on one thread. Replies use what = 101;
 * codes -200, -201 and -202 mark a closed access control, a failed or empty provider call, and
 * missing fields.
 */
package com.oplus.ums.common.wxjump

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SharedPrefsUtils

class WXJumpService : Service() {

    /**
     * Posts and cancels the 2000 ms timeout runnables on the same main looper that the messenger's
     * handler uses.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Incoming messages are handled on the main thread; onBind hands this messenger's binder to
     * callers.
     */
    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        @SuppressLint("BinderStubNotCheckPermissionDetetor")
        override fun handleMessage(msg: Message) {
            LogUtils.i(tag = TAG, message = "handleMessage msg. msg.what = ${msg.what}")
            // Only what == 1 is a jump request; any other value is ignored and gets no reply.
            when (msg.what) {
                1 -> {
                    val wxMsgReply = msg.replyTo
                    val wxMsgData = msg.data
                    LogUtils.d(tag = TAG, message = "handleMessage msg. msg.data = $wxMsgData")
                    var replyBundle: Bundle? = null
                    // A reply needs a live sender messenger; without one the request is dropped
                    // and nothing is sent back.
                    if (wxMsgReply != null && wxMsgReply.binder.pingBinder()) {
                        val clickId = wxMsgData?.getString("elveToId")
                        val wxUri = wxMsgData?.getString("wxUri")
                        // Bundle.getInt returns 0 for a missing key, so this is null only when the
                        // message carries no data bundle.
                        val wxAldeVik = wxMsgData?.getInt("wxAldeVik")
                        LogUtils.d(
                            TAG,
                            "resolve, clickId: $clickId, version: $wxAldeVik, uri: $wxUri."
                        )
                        // With a null click id the request ends here without any reply.
                        if (clickId != null) {
                            val serviceId = getServiceId(clickId)
                            // A click id that yields no service id (see getServiceId), an empty
                            // URI or a missing version is answered with code -202.
                            if (serviceId.isNullOrEmpty() || wxUri.isNullOrEmpty() || null == wxAldeVik) {
                                LogUtils.d(TAG, "resolve, serviceId or uri or version is null.")
                                replyBundle = Bundle().apply {
                                    putString("elveToId", clickId)
                                    putInt("code", -202)
                                }
                            } else {
                                val accessControl = isAccessControlOpen(serviceId, wxAldeVik)
                                LogUtils.d(TAG, "checkAccessControl, accessControl: $accessControl")
                                if (accessControl) {
                                    //access control通过, 正常流程
                                    LogUtils.d(TAG, "resolve, checkAccessControl ok.")
                                    LogUtils.d(TAG, "saveClickId, clickId: $clickId.")
                                    // Clears any timeout still pending for the same click id, so a
                                    // repeated request does not leave an earlier runnable posted.
                                    removeClickId(clickId)
                                    // If still pending after 2000 ms, it drops the map entry and
                                    // replies with a bundle holding only the click id and no code.
                                    val timeoutRunnable = Runnable {
                                        removeClickId(clickId)
                                        sendBackMessage(Bundle().apply {
                                            putString("elveToId", clickId)
                                        }, wxMsgReply)
                                    }
                                    LogUtils.d("WXJumpHelper", "saveJumpResult, clickId: $clickId.")
                                    WXJumpHelper.jumpResultMap[clickId] = timeoutRunnable
                                    mainHandler.postDelayed(timeoutRunnable, 2000)
                                    val jumpUri = wxUri.replace("wx://miniprogram", "content://com.coloros.sceneservice/pullWXMiniProgram")
                                    LogUtils.d(TAG, "resolve, jumpUri: $jumpUri")
                                    replyBundle = callJumpMethod(
                                        wxUri = jumpUri,
                                        clickId = clickId
                                    )

                                    //返回结果, 移除Runnable, 重新构建Bundle
                                    if (replyBundle == null) {
                                        // A null result means no provider client was acquired or
                                        // the call threw, so the pending timeout is cancelled here
                                        // and code -201 is returned.
                                        removeClickId(clickId)
                                        replyBundle = Bundle().apply {
                                            putString("elveToId", clickId)
                                            putInt("code", -201)
                                        }
                                    }
                                } else {
                                    LogUtils.i(TAG, "resolve, check access control closed.")
                                    replyBundle = Bundle().apply {
                                        putString("elveToId", clickId)
                                        putInt("code", -200)
                                    }
                                }
                            }
                            // Sends whichever bundle the branches above produced, for the allowed,
                            // closed and missing-field cases alike.
                            sendBackMessage(replyBundle, wxMsgReply)
                        } else {
                            LogUtils.d(TAG, "resolve, clickId is null.")
                        }
                    } else {
                        LogUtils.i(TAG, "resolve, msg reply is null.")
                    }
                }

                else -> {
                    //no impl
                }
            }
        }
    })

    /**
     * Takes the text before the first '&' as the service id, but only when the click id has at
     * least three '&'-separated parts: "s1&x&y" gives "s1", "s1&x" gives null, and "&x&y" gives an
     * empty string that the caller rejects with -202.
     */
    private fun getServiceId(clickId: String): String? {
        var serviceId: String? = null
        val clickIdParts = clickId.split("&")
        if (clickIdParts.size < 3) {
            LogUtils.d(TAG, "getServiceId, clickId is invalid.")
        } else {
            serviceId = clickIdParts[0]
        }
        return serviceId
    }

    /**
     * Access is open when bit 0 of the Long stored under "<serviceId>_<version>" in the
     * access_control_config preferences is set, so 3 passes and 2 does not; otherwise it is open
     * only if the stored preview white list string equals the service id. The default passed for a
     * missing key is 0L, which clears bit 0.
     */
    private fun isAccessControlOpen(
        serviceId: String, wxAldeVik: Int
    ): Boolean {
        val accessControl = SharedPrefsUtils.getValue(
            UmsEnv.applicationContext, "${serviceId}_$wxAldeVik", 0L, "access_control_config"
        ) as Long?
        LogUtils.d("WXJumpHelper", "checkWXAccessControl accessControl: $accessControl.")
        if (accessControl == null) {
            LogUtils.d("WXJumpHelper", "checkWXAccessControl accessControl is null.")
            return false
        }
        if ((accessControl and 1L) == 1L) {
            return true
        }
        // This is a whole-string equality check against one stored value, not a lookup inside a
        // list.
        val isExistPreviewWhiteList = (SharedPrefsUtils.getValue(
            UmsEnv.applicationContext, "preview_service_white_list", "", "access_control_config"
        ) as String?) == serviceId
        LogUtils.d(
            "PreviewUtils",
            "isExistPreviewWhiteList, serviceId:$serviceId isExistPreviewWhiteList:$isExistPreviewWhiteList"
        )
        if (!isExistPreviewWhiteList) {
            return false
        }
        LogUtils.d("WXJumpHelper", "checkWXAccessControl return true, cause isExistPreviewWhiteList = true.")
        return true
    }

    /**
     * Calls pullWXMiniProgram on the provider through an unstable client that use closes
     * afterwards. Returns the provider's bundle, or a -201 bundle when the call returns null;
     * returns null when no client can be acquired or anything throws.
     */
    private fun callJumpMethod(
        wxUri: String, clickId: String
    ): Bundle? {
        try {
            val wxUriProviderUri = Uri.parse("content://com.oplus.sceneservice.wxapi.provider.WXContentProvider")
            UmsEnv.applicationContext.contentResolver
                .acquireUnstableContentProviderClient(wxUriProviderUri)
                ?.use { client ->
                    LogUtils.d(
                        TAG, "callJumpMethod, acquireUnstableContentProviderClient get client."
                    )
                    // Runs synchronously on the caller's thread; once it returns, the click id's
                    // timeout is cancelled before the bundle goes back.
                    val replyBundle = client.call(
                        "pullWXMiniProgram", null, Bundle().also {
                            it.putString("uri", wxUri)
                            it.putString("elveToId", clickId)
                        }
                    ) ?: Bundle().apply {
                        putString("elveToId", clickId)
                        putInt("code", -201)
                    }
                    //返回结果, 移除Runnable
                    removeClickId(clickId)
                    // Logs -202 when the provider bundle has no code entry.
                    LogUtils.d(
                        TAG,
                        "callJumpMethod, get call bundle, code: ${
                            replyBundle.getInt("code", -202)
                        }, clickId: ${replyBundle.getString("elveToId")}."
                    )
                    return replyBundle
                }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "callJumpMethod error", e)
        }
        return null
    }

    /**
     * Removes the click id from WXJumpHelper.jumpResultMap and cancels its runnable on
     * mainHandler; an unknown id does nothing, so repeated calls have no further effect.
     */
    private fun removeClickId(clickId: String) {
        LogUtils.d(TAG, "removeClickId, clickId: $clickId.")
        LogUtils.d("WXJumpHelper", "removeClickId, clickId: $clickId.")
        WXJumpHelper.jumpResultMap.remove(clickId)?.let {
            mainHandler.removeCallbacks(it)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.d(TAG, "onCreate")
    }

    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    /**
     * Skips a null or dead target and only logs a failed send, so every reply is best effort.
     */
    private fun sendBackMessage(bundle: Bundle?, wxMsgReply: Messenger?) {
        try {
            if (wxMsgReply != null && wxMsgReply.binder.pingBinder()) {
                val msg = Message.obtain()
                // The outcome travels in the bundle's code and elveToId entries, not in what.
                msg.what = 101
                msg.data = bundle
                wxMsgReply.send(msg)
            }
        } catch (e: Throwable) {
            LogUtils.w(TAG, "sendBackMessage, exception = $e")
        }
    }

    companion object {
        private const val TAG = "WXJumpService"
    }
}
