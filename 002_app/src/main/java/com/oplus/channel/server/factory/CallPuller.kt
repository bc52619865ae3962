/*
 * Delivers pending commands for one named client in one of two ways: by calling its content
 * provider's "pull" method, or by posting a change notification on the server's pull URI.
 * pullClient chooses the path: a forced fetch hands callPull to AsyncCallExecutor, and otherwise a
 * notification goes out only when clientConfig.needNotify is set. callPull sets providerClient
 * through an acquire, unfreeze and bind sequence, uses it once, and then closes it.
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

class CallPuller(
    private val serverAuthority: String,
    override val clientName: String,
    private val clientConfig: ClientConfig
) : IClientPuller {

    /**
     * Reassigned at the start of each callPull and closed in its finally block, so every pull has
     * to acquire it again.
     */
    private var providerClient: ContentProviderClient? = null
    private val context: Context by ServerDI.injectSingle()
    /**
     * May be null, in which case provider and notify calls fall back to the context's content
     * resolver.
     */
    private val userContext: IUserContext? = ServerDI.injectNullable()
    private val contentUrl: String = "content://$serverAuthority"
    private val aliveClientUtil: AliveClientUtil by lazy {
        AliveClientUtil()
    }
    private var retryCount = AtomicInteger(0)

    /**
     * This is the last fallback. It binds the package only if acquire and unfreeze both left
     * providerClient null, and reacquires only when the bind reports true.
     */
    private fun aliveClient() {
        if (providerClient == null && aliveClientUtil.bindService(clientConfig.clientPackage) == true) {
            changeProviderClient()
        }
    }

    private fun asyncCallPull(businessTag: Any?) {
        // Runs callPull under clientName through AsyncCallExecutor, then reports the success flag
        // with the client package to PullDataManager.
        AsyncCallExecutor.INSTANCE.run(clientName) {
            val isSuccess = callPull(businessTag)
            PullDataManager.createChannelState(context, toString(), isSuccess, clientConfig.clientPackage)
        }
    }

    private fun callPull(businessTag: Any?): Boolean {
        val cacheCommandData =
            CommandDataManager.queryCacheCommandData(clientName)
        // Serializes pulls on one puller, so one pull cannot reassign or close providerClient
        // while another is using it.
        synchronized(this@CallPuller) {
            var result: Boolean = true
            LogUtil.d(
                TAG,
                "callPull, businessTag=$businessTag, $clientName"
            )
            try {
                cacheCommandData?.acquireLock()
                changeProviderClient()
                unfreezeClient()
                aliveClient()
                if (providerClient != null) {
                    val data = cacheCommandData?.encodeCacheCommandData(clientName, businessTag)
                    if (data != null) {
                        // Tells the client it may reply with a batch result.
                        data.putBoolean("RESULT_BATCH_CALLBACK_SUPPORT", true)
                        @Suppress("DEPRECATION")
                        val bundle: Bundle? = providerClient?.call(
                            "pull", clientName, data
                        )
                        // Cached commands are removed only when the reply carries consumed=true; a
                        // null bundle or a false value keeps them cached.
                        if (bundle != null && bundle.getBoolean("consumed")) {
                            CommandDataManager.removeCachedCommandData(
                                clientName,
                                businessTag
                            )
                        }
                        LogUtil.i(
                            TAG,
                            "callPull, businessTag=${businessTag}, $clientName result:$bundle"
                        )
                    } else {
                        // Having nothing to send is not a failure, so result stays true.
                        LogUtil.i(
                            TAG,
                            "callPull, businessTag=${businessTag}, $clientName encodeCommandData:null"
                        )
                    }
                } else {
                    LogUtil.e(
                        TAG,
                        "callPull, businessTag=${businessTag}, $clientName == null"
                    )
                    // Only a missing provider client or a thrown exception makes the pull report
                    // false.
                    result = false
                }
            } catch (e: Exception) {
                LogUtil.e(
                    TAG,
                    "callPull, businessTag=${businessTag}, $clientName, error e = [${e.message}]"
                )
                result = false
            } finally {
                LogUtil.d(
                    TAG,
                    "callPull, businessTag=${businessTag} finally:$clientName"
                )
                // Closed even on success, and the cache lock is released after it.
                providerClient?.close()
                cacheCommandData?.releaseLock()
            }
            return result
        }
    }

    private fun changeProviderClient() {
        val providerAuthority = clientConfig.providerAuthority
        val userContext = this.userContext
        // Prefers the user context's client. If userContext is null or returns null, it falls back
        // to the context's resolver, so providerClient ends up null only when both fail.
        providerClient = userContext?.acquireUnstableContentProviderClient(
            providerAuthority
        ) ?: context.contentResolver.acquireUnstableContentProviderClient(providerAuthority)
        LogUtil.i(
            TAG,
            "changeProviderClient, providerAuthority: $providerAuthority, providerClient: $providerClient, userContext=$userContext"
        )
    }

    /**
     * Asks the system API client to unfreeze the package only while no provider client exists, and
     * reacquires the client if that call reports true.
     */
    private fun unfreezeClient() {
        if (providerClient == null) {
            val systemApiClient = ServerChannel.systemApiClient
            if (systemApiClient?.unfreezeClientPackage(context, clientConfig.clientPackage) == true) {
                changeProviderClient()
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun pullClient(
        shouldForceFetch: Boolean,
        businessTag: Any?
    ): Boolean {
        LogUtil.d(
            TAG,
            "pullClient, businessTag=$businessTag, shouldForceFetch=[$shouldForceFetch] clientName=[$clientName] clientConfig=[$clientConfig]"
        )
        // A forced fetch schedules the pull and returns true at once, before the pull's outcome is
        // known; the non-forced path always returns false.
        return if (shouldForceFetch) {
            asyncCallPull(businessTag)
            true
        } else {
            if (clientConfig.needNotify) {
                LogUtil.i(
                    TAG,
                    "notifyChange, businessTag=$businessTag, clientName=$clientName"
                )
                // Passes NOTIFY_NO_DELAY as the notifyChange flags, going through the user context
                // if present and otherwise through the context's resolver.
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
            false
        }
    }

    override fun destroy() {
    }

    companion object {
        const val MAX_RETRY_COUNT = 5
        const val NOTIFY_NO_DELAY = 32768
        const val TAG = "CallPuller"
    }
}
