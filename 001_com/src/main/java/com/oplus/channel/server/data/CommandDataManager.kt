/*
 * Holds, per client name, the commands waiting for delivery, and turns command lists into the
 * Bundle the client reads. ChannelServerProvider caches what the server hands out, encodes the
 * cache while holding its lock and then clears it, so everything cached goes out with one pull.
 * CacheCommandData guards its list with one reentrant lock that every method uses.
 */
package com.oplus.channel.server.data

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Commands waiting to be delivered to each client, kept until the client reports them consumed.
 */
object CommandDataManager {
    /**
     * These keys must match the ones the client proxy reads when decoding.
     */
    const val KEY_COMMANDS = "commands"
    const val KEY_METHOD_TYPE = "methodType"
    const val KEY_CALLBACK_ID = "callbackId"
    const val KEY_DATA = "data"
    const val KEY_BUSINESS_TAG = "businessTag"

    private val cacheMap = ConcurrentHashMap<String, CacheCommandData>()

    fun cacheCommandData(clientName: String, commands: List<Command>) {
        // The first caching for a client creates its entry, so a query right after it finds one.
        cacheMap.getOrPut(clientName) { CacheCommandData() }.add(commands)
    }

    fun queryCacheCommandData(clientName: String): CacheCommandData? = cacheMap[clientName]

    /**
     * Drops what was delivered: everything cached for the client. The observe commands that are
     * still active come back with the next caching.
     */
    fun removeCachedCommandData(clientName: String, businessTag: Any?) {
        cacheMap[clientName]?.clear()
    }

    fun removeObserveCachedCommandData(clientName: String, observeResStr: String) {
        cacheMap[clientName]?.removeObserve(observeResStr)
    }

    fun encodeCommands(commands: List<Command>): Bundle {
        val list = ArrayList<Bundle>(commands.size)
        commands.forEach { command ->
            list.add(Bundle().apply {
                putInt(KEY_METHOD_TYPE, command.methodType)
                putString(KEY_CALLBACK_ID, command.callbackId)
                putByteArray(KEY_DATA, command.data)
                // A tag travels as its toString text; a null payload or tag is stored as a null
                // value.
                putString(KEY_BUSINESS_TAG, command.businessTag?.toString())
            })
        }
        return Bundle().apply { putParcelableArrayList(KEY_COMMANDS, list) }
    }
}

class CacheCommandData {
    private val lock = ReentrantLock()
    private val commands = ArrayList<Command>()

    /**
     * Because the lock is reentrant, the holder can still call add, clear or encode, each of which
     * locks it again.
     */
    fun acquireLock() = lock.lock()

    fun releaseLock() = lock.unlock()

    fun add(newCommands: List<Command>) {
        lock.lock()
        try {
            newCommands.forEach { command ->
                when (command.methodType) {
                    // one observation a key: a newer observe or stop replaces the cached one
                    2, 3, 4 -> {
                        // Example: cached [observe a, request x] plus [stop a] gives [stop a,
                        // request x]; the replacement keeps its position, and requests always
                        // append.
                        val index = commands.indexOfFirst { it.callbackId == command.callbackId && it.methodType in 2..4 }
                        if (index >= 0) commands[index] = command else commands.add(command)
                    }
                    else -> commands.add(command)
                }
            }
        } finally {
            lock.unlock()
        }
    }

    fun removeObserve(observeResStr: String) {
        lock.lock()
        try {
            // Stop commands (4) for the id stay cached.
            commands.removeIf { it.callbackId == observeResStr && (it.methodType == 2 || it.methodType == 3) }
        } finally {
            lock.unlock()
        }
    }

    fun clear() {
        lock.lock()
        try {
            commands.clear()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Null when nothing waits for the client.
     */
    fun encodeCacheCommandData(clientName: String, businessTag: Any?): Bundle? {
        lock.lock()
        try {
            if (commands.isEmpty()) {
                return null
            }
            // Encodes a snapshot of the list taken under the lock.
            return CommandDataManager.encodeCommands(commands.toList())
        } finally {
            lock.unlock()
        }
    }
}
