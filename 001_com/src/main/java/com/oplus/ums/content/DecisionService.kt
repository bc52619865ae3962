/*
 * Bound service that receives Messenger requests on a private HandlerThread and dispatches them by
 * what: 2001 runs a decision over intent and scene JSON, 2002 hands action and sub-domain lists to
 * a task, 3001 goes to the headset component and 4001 reports an exception. Long work is queued on
 * shared thread pools with a copy of the message, and DecisionTask replies later through
 * DecisionMessageHandler.sendBackMessage, echoing the caller's sequence id. The thread is started
 * in onCreate before the messenger exists and quit in onDestroy after pending messages are
 * cleared.
 */
package com.oplus.ums.content

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.headset.HeadsetComponent
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.storagesize.StorageSize
import com.oplus.ums.common.thread.NamedRunnable
import com.oplus.ums.common.thread.ThreadPools
import com.garsatia.server.decision.manager.ServiceDecisionManager
import java.util.HashMap
import kotlin.math.absoluteValue
import org.json.JSONArray
import org.koin.core.component.KoinComponent
import java.util.ArrayList

class DecisionService : Service() {

    /**
     * Started in onCreate and quit in onDestroy; all incoming messages run on its looper.
     */
    private val handlerThread = HandlerThread("DecisionServiceHandlerThread")
    private var handler: Handler? = null
    private var replyMessenger: Messenger? = null

    /**
     * Returns the binder of the messenger built in onCreate.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return replyMessenger?.binder
    }

    override fun onCreate() {
        super.onCreate()
        handlerThread.start()
        handler = Handler(handlerThread.looper, DecisionMessageHandler())
        replyMessenger = Messenger(handler)
        LogUtils.i("DecisionService", "onCreate,handlerThread start")
    }

    override fun onDestroy() {
        LogUtils.i("DecisionService", "onDestroy")
        // Drops queued messages before quitting so none are still processed by quitSafely.
        handler?.removeCallbacksAndMessages(null)
        handlerThread.quitSafely()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.d("DecisionService", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    class DecisionMessageHandler : Handler.Callback, KoinComponent {

        /**
         * Replies what = 2 when the headset component exists and is connected, otherwise the
         * default 0 from Message.obtain; the data bundle carries sequenceID only when it is
         * non-null. A null or dead target or a failed send is only logged.
         */
        fun sendBackMessage(replyMsgReply: Messenger?, sequenceID: String?) {
            try {
                if (replyMsgReply != null && replyMsgReply.binder.pingBinder()) {
                    val sendMsg = Message.obtain()
                    val headsetComponent = ComponentManager.getService(HeadsetComponent::class.java)
                    if (headsetComponent != null && headsetComponent.isConnected()) {
                        sendMsg.what = 2
                    }
                    sendMsg.data = Bundle().apply {
                        sequenceID?.let { putString("sequenceID", it) }
                    }
                    replyMsgReply.send(sendMsg)
                    LogUtils.i("DecisionService", "sendBackMessage, success")
                } else {
                    LogUtils.w("DecisionService", "sendBackMessage, reply is null or pingBinder return false")
                }
            } catch (e: Throwable) {
                LogUtils.w("DecisionService", "sendBackMessage, exception = $e")
            }
        }

        override fun handleMessage(msg: Message): Boolean {
            // Sets the class loader before reading the bundle so any parcelable values unparcel
            // with this app's classes.
            msg.data.classLoader = DecisionMessageHandler::class.java.classLoader
            val messenger = msg.replyTo
            // The rid that names the pool runnable comes from this sequence id, or from the
            // current time when the caller sent none.
            val sequenceID = msg.data.getString("sequenceID")
            //Intent 传输唯一标识
            val rid = if (sequenceID == null) {
                "rId =  Time_${System.currentTimeMillis()}"
            } else {
                "rId =  SequenceId_$sequenceID"
            }
            LogUtils.i("DecisionService", "handleMessage msg.what = ${msg.what}, msg.data = ${msg.data}" + ",handleMessage intent msg sequenceID= $sequenceID")

            when (msg.what) {
                2001 -> {
                    // Missing keys read as empty strings, and both values go into decisionData
                    // unchanged.
                    val sceneJson = msg.data.getString("scenelist", "")
                    val intentJson = msg.data.getString("intentlist", "")

                    val decisionData = HashMap<String, String>()
                    decisionData["intentlist"] = intentJson
                    decisionData["scenelist"] = sceneJson
                    var logjson: String? = ""
                    // The params_from_service fields are stripped from a parsed copy only for
                    // logging; decisionData keeps the original string. Malformed intentlist JSON
                    // throws here, before the task is queued.
                    if (!intentJson.isNullOrEmpty()) {
                        val intentsJsonArray = JSONArray(intentJson)
                        val intentsJsonArrayLen = intentsJsonArray.length()
                        for (i in 0 until intentsJsonArrayLen) {
                            intentsJsonArray.getJSONObject(i).remove("params_from_service")//减少数据内容
                        }
                        logjson = intentsJsonArray.toString()

                    }
                    LogUtils.i("DecisionService", "handleMessage intent msg. $logjson, sceneJson:$sceneJson")
                    // Message.obtain(msg) copies the message because the looper recycles the
                    // original after handleMessage returns; the decision runs on the secondary
                    // pool and replies when done.
                    ThreadPools.secondaryExecutor.execute(NamedRunnable(rid, DecisionTask(Message.obtain(msg), decisionData, this, messenger, sequenceID)))
                    val nowT = System.currentTimeMillis()
                    val primaryView = StorageSize.instance.value
                    // Logs the storage sizes at most once an hour and only when all three are
                    // non-zero; cacheSize holds the time of the last log. Example: logged at t, a
                    // message at t + 3,600,001 ms logs again and resets cacheSize; absoluteValue
                    // also lets a clock set back by more than an hour trigger a log.
                    if (primaryView.dataSize != 0L && primaryView.otherSize != 0L && primaryView.mediaSize != 0L) {
                        if (((nowT - primaryView.cacheSize).absoluteValue > 60 * 60 * 1000)) {
                            primaryView.cacheSize = nowT
                            LogUtils.v(
                                "StorageSizeUtil",
                                "printStorageSize, Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT}, appTotalSize: ${primaryView.dataSize}" +
                                    " MB, deviceTotalSize: ${primaryView.otherSize} MB, deviceFreeSize: ${primaryView.mediaSize} MB"
                            )
                        }
                    }
                }
                4001 -> {
                    // The exception report runs inline on the handler thread and the caller gets a
                    // reply straight after.
                    ServiceDecisionManager.getInstance().dispatchException(msg.data)
                    sendBackMessage(messenger, sequenceID)
                }
                3001 -> {
                    //使用组件管理的蓝牙耳机组件
                    val headSetComponent = ComponentManager.getService(HeadsetComponent::class.java)
                    // Passes the reply target, sequence id, what 2 and the key name to the
                    // component; with no headset component registered nothing is sent back.
                    headSetComponent?.onMessage(msg, messenger, sequenceID, 2, "sequenceID")
                }
                2002 -> {
                    val actionList: ArrayList<String>? = msg.data.getStringArrayList("action")
                    val subDomainList: ArrayList<String>? = msg.data.getStringArrayList("subDomain")
                    LogUtils.i("DecisionService", "intent_trace, handleMessage action msg.\n" + "actionList = $actionList,\n" + "subDomainList = $subDomainList,\n")
                    // Action lists go to the primary pool, unlike decisions on the secondary one;
                    // either list may be null.
                    ThreadPools.primaryExecutor.execute(NamedRunnable(rid, SendActionBackTask(subDomainList, Message.obtain(msg), actionList, this, messenger, sequenceID)))
                }
                else -> {
                    LogUtils.d("DecisionService", "Unrecognized msg: ${msg.what}")
                    // Unknown requests get a reply without a sequence id.
                    sendBackMessage(messenger, null)
                }
            }
            // Returning true marks every message as handled by this callback.
            return true
        }
    }
}
