/*
 * Keeps a per-business list of pending commands and the callbacks that answer them, for one client
 * reached through an IClientPuller. Each public call first changes commandList and the callback
 * maps under one reentrant lock. It then calls cacheCommandData, which drains the list through
 * pullCommand(false) into CommandDataManager, and finally asks the puller to pull the client. Only
 * observe-type commands (methodType 2 and 3) survive a drain; the others are handed over once.
 * runCallback later routes returned data by callbackId, to a lasting observe callback or a
 * one-shot requestOnce callback, and posts it on WorkHandler.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.statistics.PullDataManager
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.WorkHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min

/**
 * commandHandler is optional; without it every request is added and no add or pull hooks run.
 */
class ClientProxyImpl(
    private val businessName: String,
    private val clientPuller: IClientPuller,
    private val clientConfig: ClientConfig,
    private val commandHandler: ICommandHandler? = null
) : ClientProxy {
    companion object {
        /**
         * Longer names keep only their last 40 characters for the log tag; a 50-character name
         * gives substring(10).
         */
        private const val MAX_LENGTH_BUSINESS_NAME = 40
        /**
         * In seconds. Bounds both the wait in pushCommand and the offer in unObserve.
         */
        private const val TIMEOUT_OPERATION = 2L
    }

    private var tag = ""
    /**
     * Guarded by lock. Holds observe commands until they are removed, and other commands only
     * until the next pullCommand.
     */
    private val commandList = ArrayList<Command>()
    private val observeMap = ConcurrentHashMap<String, ((data: ByteArray) -> Unit)>()
    /**
     * Inverse of observeMap, from callback to key, so stopObserve and unObserve can find the key
     * from the callback alone.
     */
    private val researchObserveMap = ConcurrentHashMap<((data: ByteArray) -> Unit), String>()
    private val requestOnceCallbackMap = ConcurrentHashMap<String, (data: ByteArray) -> Unit>()
    /**
     * Only unObserve with shouldForceFetch puts a key here. While it is not empty, the next
     * pushCommand waits for a pullCommand.
     */
    private val commandBlockingQueue = LinkedBlockingQueue<String>(100)
    private val lock = ReentrantLock()
    /**
     * Signalled by pullCommand after it drains the list, to wake a pushCommand that is waiting.
     */
    private val condition = lock.newCondition()

    init {
        val businessTagTemp = if (businessName.length > MAX_LENGTH_BUSINESS_NAME) {
            businessName.substring(businessName.length
                    - min(MAX_LENGTH_BUSINESS_NAME, businessName.length))
        } else {
            businessName
        }
        tag = "ClientProxyImpl($businessTagTemp)"
    }

    override fun request(requestData: ByteArray, shouldForceFetch: Boolean, businessTag: Any?) {
        request(requestData, shouldForceFetch, businessTag, true)
    }

    override fun request(requestData: ByteArray, shouldForceFetch: Boolean, businessTag: Any?, shouldNotify: Boolean) {
        // The lock is reentrant, so the nested lock taken by pushCommand does not block this
        // thread.
        lock.withLock {
            LogUtil.i(tag, "request, businessTag=$businessTag, " +
                    "shouldForceFetch=$shouldForceFetch, shouldNotify=$shouldNotify, this=${hashCode()}")
            val command = Command(methodType = 0, callbackId = "", data = requestData, businessTag = businessTag)
            // A false answer drops the command, but return@withLock leaves only this block. The
            // binding, caching and pull below still run.
            if (commandHandler != null && !commandHandler.shouldFilterRequest(commandList, command)) {
                return@withLock
            }
            pushCommand(command)
            commandHandler?.handleAddCommand(commandList, command)
        }
        if (businessTag != null) {
            PullDataManager.bindWidgetCodeAndClientPuller(requestData, clientPuller.toString())
        }
        // Drains the request just added out of commandList into the cache, so only observe
        // commands remain afterwards.
        cacheCommandData()
        // With shouldForceFetch and shouldNotify both false, the command is only cached and the
        // client is not pulled.
        if (shouldForceFetch || shouldNotify) {
            clientPuller.pullClient(shouldForceFetch, businessTag)
        }
    }

    private fun cacheCommandData() {
        val commands = pullCommand(false)
        if (commands.isNotEmpty()) {
            CommandDataManager.cacheCommandData(clientPuller.getClientName(), commands)
        } else {
            LogUtil.w(tag, "cacheCommandData, commands is empty")
        }
    }

    private fun pushCommand(cmd: Command) {
        lock.withLock {
            // await releases the lock so pullCommand can run. Each wake clears the queue, so the
            // loop waits at most once: it ends on that wake, or breaks on a 2-second timeout.
            while (commandBlockingQueue.isNotEmpty()) {
                LogUtil.i(tag, "pushCommand: await, " +
                        "commandBlockingQueue.size=${commandBlockingQueue.size}, cmd=${cmd}, this=${hashCode()}")
                val result = condition.await(TIMEOUT_OPERATION, TimeUnit.SECONDS)
                commandBlockingQueue.clear()
                // if await timeout, break loop to add command directly.
                if (!result) {
                    break
                }
            }

            when (cmd.methodType) {
                // Observe and replace commands are kept once per callbackId; a later duplicate is
                // dropped and the first stays.
                2, 3 -> {
                    val commandTemp = commandList.find { it.callbackId == cmd.callbackId }
                    if (commandTemp == null) {
                        commandList.add(cmd)
                    }
                }
                else -> {
                    commandList.add(cmd)
                }
            }
        }

    }

    /**
     * requestOnceCallbackMap is not cleared here, so a pending one-shot callback can still run
     * until its expiry removes it.
     */
    override fun destroy(shouldForceFetch: Boolean) {
        LogUtil.i(tag, "destroy, shouldForceFetch=$shouldForceFetch, this=${hashCode()}")
        lock.withLock {
            commandList.clear()
            observeMap.clear()
            researchObserveMap.clear()
        }
        // The list is empty by now, so this only logs the empty-commands warning; the final pull
        // is made before the puller is destroyed.
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, "")
        clientPuller.destroy()
    }

    override fun getCommandList(): List<Command> {
        return commandList
    }

    override fun observe(
        observeResStr: String, observeData: ByteArray?,
        callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean, businessTag: Any?
    ) {
        lock.withLock {
            LogUtil.i(tag, "observe, businessTag=$businessTag, observeResStr=$observeResStr, this=${hashCode()}")
            // A repeated observe on the same key adds no second command, but the callback below
            // still replaces the old one. The old callback is dropped from researchObserveMap.
            val commandTemp = commandList.find { it.callbackId == observeResStr }
            if (commandTemp == null) {
                pushCommand(
                    Command(
                        methodType = 2,
                        callbackId = observeResStr,
                        data = observeData,
                        businessTag = businessTag
                    )
                )
            }
            observeMap.put(observeResStr, callback)?.let { oldCallback ->
                researchObserveMap.remove(oldCallback)
            }
            researchObserveMap[callback] = observeResStr
        }
        // Caching and pulling run even when no new command was added, for example on a repeated
        // key.
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun pullCommand(needLog: Boolean): List<Command> {
        var result = emptyList<Command>()
        lock.withLock {
            // result gets all of commandList, but only the observe commands stay in commandList.
            result = commandList.toList()
            commandList.removeIf {
                ((it.methodType != 2) && (it.methodType != 3))
            }
            // Clearing the queue before signalAll makes a waiting pushCommand's loop condition
            // false when it wakes.
            commandBlockingQueue.clear()
            condition.signalAll()
            if (needLog) {
                LogUtil.d(
                    tag,
                    "pullCommand: result=$result, " +
                            "commandBlockingQueue.size=${commandBlockingQueue.size}, this=${hashCode()}")
            }
        }
        // Runs outside the lock, with the snapshot that was just taken.
        commandHandler?.handlePullCommand(result)
        return result
    }

    override fun replaceObserve(
        observeResStr: String, observeData: ByteArray?,
        callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean, businessTag: Any?
    ) {
        lock.withLock {
            val commandTemp = commandList.find { it.callbackId == observeResStr }
            if (commandTemp != null) {
                // Removes every command with this key, whatever its type, so the type-3 push below
                // is never dropped as a duplicate.
                commandList.removeIf { it.callbackId == observeResStr }
                observeMap.remove(observeResStr)?.let { oldCallback ->
                    researchObserveMap.remove(oldCallback)
                }
                LogUtil.i(
                    tag,
                    "replaceObserve, businessTag=$businessTag, " +
                            "observeResStr: $observeResStr" +
                            "observeMap=${observeMap.keys}, commandList = $commandList"
                )
            }
            pushCommand(
                Command(
                    methodType = 3,
                    callbackId = observeResStr,
                    data = observeData,
                    businessTag = businessTag
                )
            )
            observeMap[observeResStr] = callback
            researchObserveMap[callback] = observeResStr
        }
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun requestOnce(
        requestSeqId: String, requestData: ByteArray,
        callback: (data: ByteArray) -> Unit, expire: Long, shouldForceFetch: Boolean, businessTag: Any?
    ) {
        lock.withLock {
            LogUtil.i(tag, "requestOnce, businessTag=$businessTag, shouldForceFetch=$shouldForceFetch, this=${hashCode()}")
            // "default" takes a number from the shared ServerChannel counter; a counter at 5 gives
            // "SEQ_ID_5" and moves it to 6.
            val seqId = when (requestSeqId) {
                "default" -> "SEQ_ID_" + ServerChannel.seqInt.getAndIncrement()
                else -> requestSeqId
            }
            val command = Command(methodType = 1, callbackId = seqId, data = requestData, businessTag = businessTag)
            pushCommand(command)
            requestOnceCallbackMap[seqId] = callback
            // A positive expire drops the callback after that delay, so a later runCallback finds
            // nothing. With zero or less, it waits until it is called.
            if (expire > 0L) {
                WorkHandler.getInstance().postDelayed({
                    LogUtil.i(tag, "requestOnce, businessTag=$businessTag, timeout! delete $seqId")
                    requestOnceCallbackMap.remove(seqId)
                }, expire)
            }
        }
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun runCallback(callbackId: String, data: ByteArray) {
        lock.withLock {
            // A key found in observeMap always goes to the observe path, even if
            // requestOnceCallbackMap holds the same key.
            val observeFunction = observeMap[callbackId]
            val isOnceCallback = (observeFunction == null)
            LogUtil.i(tag, "runCallback, callbackId=[$callbackId], isOnceCallback=[$isOnceCallback], this=${hashCode()}")
            // Only a non-host reports to PullDataManager that UI data for this key arrived.
            if (!clientConfig.isHost()) {
                PullDataManager.receiveUIDataState(callbackId)
            }
            if (!isOnceCallback) {
                // observe callback, NO remove function after callback, can be called multiple times
                observeFunction?.apply {
                    // The callback runs later on WorkHandler, outside this lock, and stays
                    // registered for further data.
                    WorkHandler.getInstance().post { this.invoke(data) }
                }
                if (observeFunction == null) {
                    LogUtil.i(tag, "runCallback, $callbackId callback is null.")
                }
            } else {
                // request once callback, remove function after callback, only be called once
                val onceFunction = requestOnceCallbackMap.remove(callbackId)
                LogUtil.d(tag, "runCallback, onceFunction=[$onceFunction]")
                onceFunction?.apply {
                    WorkHandler.getInstance().post { this.invoke(data) }
                }
            }
        }
    }

    override fun stopObserve(
        callback: (data: ByteArray) -> Unit,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        lock.withLock {
            // Removing by callback means a second call with the same callback finds nothing and
            // ends here.
            val observeStr = researchObserveMap.remove(callback)
            if (observeStr == null) {
                LogUtil.w(
                    tag,
                    "stopObserve, businessTag=$businessTag, error in remove observe, already unObserve this callback?"
                )
                // withLock is inline, so this return ends the whole method and skips the caching
                // and pull below.
                return
            }
            observeMap.remove(observeStr)
            // Unlike unObserve, this removes commands of every type for the key before queuing a
            // type-4 command for it.
            commandList.removeIf {
                (it.callbackId == observeStr)
            }
            // Type 4 goes to the else branch of pushCommand, so it is added without a duplicate
            // check.
            pushCommand(
                Command(
                    methodType = 4,
                    callbackId = observeStr,
                    businessTag = businessTag
                )
            )
            LogUtil.i(
                tag,
                "stopObserve, businessTag=$businessTag, observeStr=$observeStr, " +
                        "observeMap=${observeMap.keys}, commandList = $commandList"
            )
        }
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun unObserve(callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean) {
        lock.withLock {
            val observeStr = researchObserveMap.remove(callback)
            if (observeStr == null) {
                LogUtil.w(tag, "unObserve, error in remove observe, already unObserve this callback?")
                // Everything else here runs inside the lock, so leaving the block also ends the
                // method.
                return@withLock
            }
            observeMap.remove(observeStr)
            // Remove the observe commands of this callback from commandList.
            commandList.removeIf {
                (it.callbackId == observeStr) && (
                        ((it.methodType == 2) || (it.methodType == 3)))
            }
            LogUtil.i(
                tag,
                "unObserve: observeStr=$observeStr, observeMap=${observeMap.keys}, " +
                        "commandList=$commandList, this=${hashCode()}"
            )

            // Called while the lock is held; pullCommand takes it again, which the reentrant lock
            // allows.
            cacheCommandData()
            if (shouldForceFetch) {
                // pushCommand waits while the queue is not empty, until commands are pulled.
                commandBlockingQueue.offer(observeStr, TIMEOUT_OPERATION, TimeUnit.SECONDS)
            }
            // remove cached command data of this observe.
            CommandDataManager.removeObserveCachedCommandData(clientPuller.getClientName(), observeStr)
            // The observe key is passed as the business tag here, instead of a caller-supplied
            // tag.
            clientPuller.pullClient(shouldForceFetch, observeStr)
        }
    }

}
