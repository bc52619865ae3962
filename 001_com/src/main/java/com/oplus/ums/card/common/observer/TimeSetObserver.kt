/*
 * Turns system time-change broadcasts into a shared flow of timestamps. Each call to
 * observeTimeSetFlow returns the flow and launches registration on the IO scope. The mutex and the
 * receiver field make that registration happen once until unRegister clears it. The receiver emits
 * the current clock time, not a value read from the intent.
 */
package com.oplus.ums.card.common.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.registerReceiverSafely
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object TimeSetObserver {

    private const val TAG = "TimeSetObserver"

    private val flow by lazy {
        // With no replay and one extra buffer slot under DROP_OLDEST, emit never suspends and late
        // subscribers miss earlier changes. A slow collector sees only the newest pending
        // timestamp.
        MutableSharedFlow<Long>(
            0, 1, BufferOverflow.DROP_OLDEST,
        )
    }

    fun observeTimeSetFlow() = flow.asSharedFlow().also {
        // Registration is asynchronous, so a time change that arrives right after this returns can
        // be missed.
        CoroutineScopes.getIoScope().launch { register() }
    }

    private val mutex by lazy { Mutex() }

    @Volatile
    private var receiver: TimeSetReceiver? = null

    private suspend fun register() {
        mutex.withLock {
            runCatching {
                val currentReceiver = receiver
                if (currentReceiver == null) {
                    val newReceiver = TimeSetReceiver()
                    Injector.context.registerReceiverSafely(
                        newReceiver, IntentFilter().apply {
                            addAction(Intent.ACTION_TIME_CHANGED)
                        }, "oppo.permission.OPPO_COMPONENT_SAFE", null, null
                    )
                    // Set only after registering succeeds; if registering throws, the field stays
                    // null and the next observe call tries again.
                    receiver = newReceiver
                    CardLogger.infoChunked(TAG, "register TimeSetReceiver finished")
                } else {
                    CardLogger.debugLazy(TAG) {
                        "TimeSetReceiver already registered"
                    }
                }
            }.onFailure {
                CardLogger.error(TAG, "register error: $it")
            }
        }
    }

    suspend fun unRegister() {
        mutex.withLock {
            runCatching {
                receiver?.let {
                    Injector.context.unregisterReceiver(it)
                    // Clearing the field lets a later observeTimeSetFlow call register a fresh
                    // receiver.
                    receiver = null
                }
                CardLogger.debugLazy(TAG) {
                    "unRegister TimeSetReceiver finished"
                }
            }.onFailure {
                CardLogger.error(TAG, "unRegister error: $it")
            }
        }

    }

    class TimeSetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            CardLogger.debugLazy(TAG) { "onReceive: intent = $intent" }
            CoroutineScopes.getIoScope().launch {
                flow.emit(System.currentTimeMillis())
            }
        }

    }
}
