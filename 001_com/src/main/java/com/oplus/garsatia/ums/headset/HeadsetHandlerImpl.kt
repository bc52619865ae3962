/*
 * Connects the headset feature to the service host. Incoming headset-status messages update the
 * connected flag and send a reply. Bundle extras and two switch listeners change the headset
 * switch, and every path ends in HeadsetStatusUtils deciding whether to start or stop the headset
 * service. isConnected reads the stored connect status and whether a headset service exists, and
 * its result also picks the reply's what code.
 */
package com.oplus.garsatia.ums.headset

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.google.auto.service.AutoService
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.headset.HeadsetComponent
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.switches.SwitchStatusBase
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.common.switches.SwitchStatusHelper
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AutoService(HeadsetComponent::class)
class HeadsetHandlerImpl : HeadsetComponent {

    /**
     * Held around each flag update and reply in onMessage, so the work for two messages never
     * interleaves.
     */
    private val mutex = Mutex()

    override fun onMessage(
        msg: Message,
        reply: Messenger?,
        sequenceId: String?,
        endWhat: Int,
        sequenceIdKey: String
    ) {
        val status = msg.data.getInt("key_headset_status")
        LogUtils.i("HeadsetHandlerImpl", "handleHeadsetMessage, handleMessage msg. MSG_WHAT_HEADSET, status = $status", 10)
        // The work leaves the caller's thread, so onMessage returns before the flag is set or the
        // reply is sent.
        GlobalScope.launch(Dispatchers.IO) {
            mutex.withLock {
                // Only status 1 counts as connected; any other value, including the 0 that getInt
                // gives for a missing key, marks the headset disconnected.
                HeadsetStatusUtils.setHeadsetConnected(status == 1)
                try {
                    // pingBinder skips replying to a dead client process, and any exception from
                    // send is caught below and only logged.
                    if (reply != null && reply.binder.pingBinder()) {
                        val message = Message.obtain()
                        // what stays 0 unless isConnected reports that the service should be
                        // unbound, in which case the caller's endWhat is sent.
                        if (isConnected()) {
                            message.what = endWhat
                        }
                        message.data = Bundle().apply {
                            sequenceId?.let {
                                putString(sequenceIdKey, sequenceId)
                            }
                        }
                        message.data.putInt("key_reply_headset_status", status)
                        LogUtils.i("HeadsetHandlerImpl", "handleHeadsetMessage, sendBackMessage key_reply_headset_status = $status")
                        reply.send(message)
                        LogUtils.i("HeadsetHandlerImpl", "handleHeadsetMessage, success", 10)
                    } else {
                        LogUtils.w("HeadsetHandlerImpl", "handleHeadsetMessage, reply is null or pingBinder return false")
                    }
                } catch (e: Throwable) {
                    LogUtils.w("HeadsetHandlerImpl", "handleHeadsetMessage, sendBackMessage, exception = $e")
                }
            }
        }
    }

    // Returns true when the headset service should be unbound.
    override fun isConnected(): Boolean {
        val hasFeature = true
        val headsetStatus =
            SharedPrefsUtils.get(UmsEnv.applicationContext, "headset_connect_status", false)
                ?: false
        val hasHeadsetService = HeadsetStatusUtils.hasHeadsetService()
        // Because hasFeature is fixed true, this is true when the stored status is false or no
        // headset service exists; for example, stored true with the service present gives false.
        val checkNeedUnbind = !hasFeature || !headsetStatus || !hasHeadsetService
        LogUtils.d(
            "HeadsetHandlerImpl",
            "checkNeedUnbind = $checkNeedUnbind, hasFeature = $hasFeature, " +
                "headsetStatus = $headsetStatus, hasHeadsetService = $hasHeadsetService"
        )
        return checkNeedUnbind
    }

    override fun handleExtras(bundle: Bundle?) {
        val extraKey = bundle?.keySet() ?: setOf()
        // A null bundle gives an empty key set, so nothing happens.
        if ("entrance_headset" in extraKey) {
            val switch = bundle?.getBoolean("entrance_headset") ?: false
            HeadsetStatusUtils.setStatus(switch)
            HeadsetStatusUtils.startOrStopService()
            LogUtils.i("HeadsetHandlerImpl", "handleSwitch, switch, HeadsetSwitch=$switch", 10)
        }
    }

    override fun release() {
        // This is an assignment, so it replaces any listener previously set on SwitchStatusHelper.
        SwitchStatusHelper.listener = switchListener
    }

    override fun reset() {
        SwitchStatusFull.instance.switchListeners.add(statusListener)
    }

    /**
     * Sets up the fluid observer and the current state before registering the result observer, and
     * each call registers a new HeadsetStatusObserver.
     */
    override fun disconnect() {
        HeadsetStatusUtils.setFluidHeadsetObserver()
        HeadsetStatusUtils.updateCurrentState()
        StaticAndDecisionSdk.registerResultObserver(HeadsetStatusObserver())
    }

    /**
     * Stores the new headset switch before recomputing, so startOrStopService sees the new value.
     */
    private val switchListener = object : SwitchStatusHelper.SwitchListener {
        override fun onStatusChanged(switch: Boolean) {
            HeadsetStatusUtils.setStatus(switch)
            HeadsetStatusUtils.startOrStopService()
        }
    }

    /**
     * Leaves the headset switch unchanged and only recomputes whether the service should run.
     */
    private val statusListener = object : SwitchStatusBase.MetisStatusListener {
        override fun onStatusChanged(status: Boolean) {
            HeadsetStatusUtils.startOrStopService()
        }
    }
}
