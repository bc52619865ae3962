package com.garsatia.server.servicedecision.lifeCycleManager

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.event.Event
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs the service lifecycle's events on its own thread. An intent list's event (1001) or a scene
 * list's (1003) carries the delay until its first intent needs a rescan; the rescan then hands the
 * cached intents or scenes that hold an expired intent to the decision again, which removes it. A
 * newer event of a kind replaces the one still waiting.
 */
class EventHandleManager private constructor() {

    private var handler: EventHandler? = null

    @Synchronized
    fun init() {
        if (handler != null) {
            return
        }
        LogUtils2.debug(TAG) { "initHandler..." }
        val thread = HandlerThread("service lifecycle event thread")
        thread.start()
        handler = EventHandler(thread.looper)
        LogUtils2.debug(TAG) { "initHandler end" }
    }

    fun sendEvent(event: Event) {
        init()
        val eventHandler = handler ?: return
        val delayMillis = event.data?.getLong("delayMillis") ?: 0L
        LogUtils2.debug(TAG) { "sendEvent type:${event.type} delayMillis:$delayMillis" }
        eventHandler.removeMessages(event.type)
        eventHandler.sendMessageDelayed(Message.obtain(eventHandler, event.type), delayMillis.coerceAtLeast(0L))
    }

    class EventHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            val intentManager = IntentManager.getInstance()
            // Only a list that holds an expired intent goes back to the decision, which removes it.
            when (msg.what) {
                EVENT_INTENT_LIST_SCHEDULE -> {
                    val intents = intentManager.getCachedIntents() ?: return
                    if (DecisionUtils.getExpiredIntents(intents).isNotEmpty()) {
                        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
                            ServiceDecisionManager.getInstance().sendIntentList(intents)
                        }
                    }
                }
                EVENT_SCENE_LIST_SCHEDULE -> {
                    val scenes = intentManager.cachedScenes ?: return
                    if (scenes.any { DecisionUtils.getExpiredIntents(it.intents).isNotEmpty() }) {
                        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
                            ServiceDecisionManager.getInstance().sendSceneListInternal(scenes)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "EventHandleManager"
        private const val EVENT_INTENT_LIST_SCHEDULE = 1001
        private const val EVENT_SCENE_LIST_SCHEDULE = 1003

        @JvmField
        val instance = EventHandleManager()

        @JvmStatic
        fun getInstance(): EventHandleManager = instance
    }
}
