/*
 * Delivers pull requests to one client app through that app's content provider. pullClient has two
 * paths. Without force it may post a change notification on the server's pull URI and returns
 * false. With force it queues callPull on AsyncCallExecutor and returns true. callPull holds this
 * instance's monitor and the cached command lock. It acquires an unstable provider client, falling
 * back to unfreezing and then binding the client package if acquisition fails. It then sends the
 * encoded cached commands through call("pull") and records the outcome with PullDataManager.
 * providerClient is shared state that each callPull reassigns and closes in its finally block.
 */
package com.oplus.channel.server.factory

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.statistics.PullDataManager
import com.oplus.channel.server.utils.AliveClientUtil
import com.oplus.channel.server.utils.AsyncCallExecutor
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import java.util.concurrent.atomic.AtomicInteger

internal class CallPuller(
    private val serverAuthority: String,
    private val clientName: String,
    private val clientConfig: ClientConfig
) : IClientPuller {
    companion object {
        const val TAG = "CallPuller"
        const val MAX_RETRY_COUNT = 5
        /**
         * Passed as the flags argument of notifyChange in pullClient.
         */
        const val NOTIFY_NO_DELAY = 32768
    }

    private val contextDelegate: Lazy<Context> = ServerDI.injectSingle()

    private val context: Context
        get() = contextDelegate.value

    /**
     * When injected, this handles notifyChange and provider acquisition; when null, the app
     * context's contentResolver is used instead.
     */
    private val userContext: IUserContext? = ServerDI.injectNullable()

    private val aliveClientUtil by lazy {
        AliveClientUtil()
    }

    /**
     * Only read or written from callPull and the helpers it calls under synchronized(this).
     */
    private var providerClient: ContentProviderClient? = null

    private val contentUrl = "content://$serverAuthority"

    private var retryCount = AtomicInteger(0)

    override fun getClientName(): String = clientName

    override fun destroy() {

    }

    /**
     * Runs only if neither direct acquisition nor unfreezing produced a client; a null or false
     * bindService result skips the retry.
     */
    private fun aliveClient() {
        if (null == providerClient && aliveClientUtil.bindService(clientConfig.clientPackage) == true) {
            changeProviderClient()
        }
    }

    /**
     * The return value means "an async pull was queued", not "the pull succeeded"; the lint
     * suppression covers the raw flags value given to notifyChange.
     */
    @SuppressLint("WrongConstant")
    override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean {
        LogUtil.d(TAG, "pullClient, businessTag=$businessTag, shouldForceFetch=[$shouldForceFetch] clientName=[$clientName] clientConfig=[$clientConfig]")
        if (shouldForceFetch) {
            asyncCallPull(businessTag)
            return true
        } else {
            if (clientConfig.needNotify) {
                LogUtil.i(TAG, "notifyChange, businessTag=$businessTag, clientName=$clientName")
                userContext?.notifyChange(
                    Uri.parse("$contentUrl/pull/$clientName"),
                    null,
                    NOTIFY_NO_DELAY
                ) ?: context.contentResolver.notifyChange(
                    Uri.parse("$contentUrl/pull/$clientName"),
                    null,
                    NOTIFY_NO_DELAY
                )
            }
            return false
        }
    }

    private fun asyncCallPull(businessTag: Any?) {
        // Calls are grouped under clientName on the executor; the pull result is stored with this
        // puller's toString() as its channel identifier.
        AsyncCallExecutor.INSTANCE.run(clientName) {
            val pullResult = callPull(businessTag)
            PullDataManager.createChannelState(
                context,
                this.toString(),
                pullResult,
                clientConfig.clientPackage
            )
        }
    }

    private fun callPull(businessTag: Any?): Boolean {
        // A null manager means no command data is sent, yet callPull still returns true if a
        // provider client was obtained.
        val cacheCommandDataManager = CommandDataManager.queryCacheCommandData(clientName)
        synchronized(this) {
            LogUtil.d(TAG, "callPull, businessTag=$businessTag, $clientName")
            try {
                // The cache lock is taken inside this instance's monitor and released in finally,
                // so both are held for the whole exchange.
                cacheCommandDataManager?.acquireLock()
                // Acquisition is tried in a fixed order: direct, after unfreezing, after binding;
                // each later step acts only while providerClient is still null.
                changeProviderClient()
                unfreezeClient()
                aliveClient()
                if (null != providerClient) {
                    val commandData: Bundle? =
                        cacheCommandDataManager?.encodeCacheCommandData(clientName, businessTag)
                    if (null != commandData) {
                        commandData.putBoolean(
                            "RESULT_BATCH_CALLBACK_SUPPORT", true
                        )
                        val result: Bundle? = providerClient?.call(
                            "pull", clientName, commandData
                        )
                        // Cached commands are dropped only when the client reports them consumed;
                        // otherwise they stay for the next pull.
                        if (result != null && result.getBoolean("consumed")) {
                            CommandDataManager.removeCachedCommandData(
                                clientName,
                                businessTag
                            )
                        }
                        LogUtil.i(
                            TAG,
                            "callPull, businessTag=$businessTag, $clientName result:$result"
                        )
                    } else {
                        LogUtil.i(
                            TAG,
                            "callPull, businessTag=$businessTag, $clientName encodeCommandData:null"
                        )
                    }
                } else {
                    LogUtil.e(TAG, "callPull, businessTag=$businessTag, $clientName == null")
                    // Returning here still runs the finally block, so the cache lock is released.
                    return false
                }
            } catch (e: Exception) {
                LogUtil.e(
                    TAG,
                    "callPull, businessTag=$businessTag, $clientName, error e = [${e.message}]"
                )
                return false
            } finally {
                LogUtil.d(TAG, "callPull, businessTag=$businessTag finally:$clientName")
                // The client is closed after every attempt; the next callPull acquires a fresh one
                // through changeProviderClient.
                providerClient?.close()
                cacheCommandDataManager?.releaseLock()
            }
            // Only a missing provider client or an exception gives false; a null commandData or an
            // unconsumed result still counts as true.
            return true
        }
    }

    /**
     * Either source may yield null when the provider authority cannot be reached, which sends
     * callPull into its fallback steps.
     */
    private fun changeProviderClient() {
        val pullAuthority = clientConfig.providerAuthority
        providerClient = userContext?.acquireUnstableContentProviderClient(pullAuthority)
            ?: context.contentResolver.acquireUnstableContentProviderClient(pullAuthority)
        LogUtil.i(
            TAG,
            "changeProviderClient, providerAuthority: $pullAuthority, providerClient: $providerClient, userContext=$userContext"
        )
    }

    /**
     * If ServerChannel.systemApiClient is null or the unfreeze returns false, no reacquisition is
     * attempted.
     */
    private fun unfreezeClient() {
        if (null == providerClient) {
            val unFreeze =
                ServerChannel.systemApiClient?.unfreezeClientPackage(
                    context,
                    clientConfig.clientPackage
                )
            if (unFreeze == true) {
                changeProviderClient()
            }
        }
    }
}
