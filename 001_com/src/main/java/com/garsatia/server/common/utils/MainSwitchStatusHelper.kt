/*
 * Passes the main switch state from the first setStatus call to early getStatus callers through a
 * rendezvous channel. After initialized is set, callers read the plain status field. A reader that
 * arrives before any setStatus blocks for up to one second and then falls back to the current
 * field.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import executor.ExecutorProvider
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object MainSwitchStatusHelper {
    private const val TAG = "MainSwitchStatusHelper"

    @JvmField
    var status = false
    @Volatile
    private var initialized: Boolean = false

    // 传递首次设置的主开关状态
    private val statusChannel = Channel<Boolean>()

    /**
     * 获取主开关状态，如果首次调用被阻塞，等待1000ms获取主开关状态
     */
    fun getStatus(): Boolean {
        if (initialized) {
            if (!statusChannel.isEmpty) {
                LogUtils2.log(TAG) { "${MainSwitchStatusHelper::statusChannel.name} is not empty, discard..." }
                statusChannel.cancel()
                statusChannel.close()
            }
            return status
        }
        return runBlocking(EmptyCoroutineContext) {
            // Blocks the calling thread for at most 1000 ms. On timeout the null result falls back
            // to status, which is false until set.
            withTimeoutOrNull(1000) {
                LogUtils2.info(TAG) { "${MainSwitchStatusHelper::statusChannel.name} receive..." }
                statusChannel.receive()
            } ?: status
        }
    }

    fun setStatus(value: Boolean) {
        status = value
        if (!initialized) {
            // initialized is set before the send is launched, so any getStatus call after this
            // point reads status directly instead of waiting on the channel.
            initialized = true;
            // 在线程池中发送状态
            GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
                LogUtils2.info(TAG) { "${MainSwitchStatusHelper::statusChannel.name} send data" }
                statusChannel.send(value)
            }
        }
    }
}
