/*
 * Tracks whether the default network has validated internet access and publishes each change of
 * that state. `registerNetworkCallback` runs once, guarded by `started`. It first seeds
 * `lastConnected` and `lastNetworkType` from the currently active network, then registers a single
 * `NetworkChangeCallback` as the default network callback. Each of that callback's events works
 * out a validated flag and passes it to `onNetworkStateChange2`. That method emits on
 * `networkStateFlow` only when the flag differs from `lastConnected`, so collectors see
 * transitions rather than every event.
 */
package com.oplus.ums.card.common.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.pantanal.ums.cardservice.valueobject.policy.MessageSupplier
import com.oplus.ums.card.common.network.NetworkUtils2
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object RxNetworkMonitor {

    private const val TAG = "RxNetworkMonitor"

    /**
     * Flipped to true by the first `registerNetworkCallback` call, so later calls only log.
     */
    @JvmField
    val started: AtomicBoolean = AtomicBoolean(false)

    /**
     * A second guard, separate from `started`, so the callback instance is registered with
     * `ConnectivityManager` at most once even if `innerRegisterNetworkCallback` runs again.
     */
    private val callbackRegistered = AtomicBoolean(false)

    private val lastConnected = AtomicBoolean(false)

    /** Whether the network was validated at its last change. */
    val networkEffective: Boolean
        get() = lastConnected.get()

    /**
     * Stays -1 until registration seeds it. After that it is refreshed only while `CardLogger` is
     * enabled, because it feeds debug output alone.
     */
    private val lastNetworkType = AtomicInteger(-1)

    /**
     * Has no replay, so values emitted with no collectors are not kept. With collectors, `tryEmit`
     * succeeds without suspending until 30 values are pending; after that it returns false and the
     * value is lost.
     */
    val networkStateFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 30)

    /**
     * Lazy, so exactly one callback instance is created and reused for registration.
     */
    private val networkCallback = lazy { NetworkChangeCallback() }

    private fun onNetworkStateChange2(isOnline: Boolean, network: Network) {
        CardLogger.infoChunked(
            TAG, "onNetworkStateChange, " + "current:$isOnline, last:${lastConnected.get()}", false
        )

        // Only transitions are published. For example, three `onCapabilitiesChanged` events that
        // all report validated=true after an offline state give one emission of true.
        if (lastConnected.get() != isOnline) {
            lastConnected.set(isOnline)
            networkStateFlow.tryEmit(isOnline)
        }

        // The transport lookup needs a fresh capabilities query, so it is done only when logging
        // is on.
        if (CardLogger.enabled.get()) {
            val lastType = lastNetworkType.get()
            val currType =
                NetworkUtils2.getTransportType(NetworkUtils2.getNetworkCapabilities2(Injector.context, network))
            CardLogger.debug(TAG, "onNetworkStateChange($isOnline), lastType:$lastType, currType:$currType")
            lastNetworkType.set(currType)
        }
    }

    fun registerNetworkCallback() {
        if (started.compareAndSet(false, true)) {
            innerRegisterNetworkCallback()
        } else {
            CardLogger.debugLazy(TAG) { "registerNetworkCallback, has started!" }
        }
    }

    /**
     * State is seeded before the callback is registered, so the first callback compares against
     * the real current state. If the device is already validated, an immediate
     * `onAvailable(validated)` emits nothing.
     */
    private fun innerRegisterNetworkCallback() {
        val transportType =
            NetworkUtils2.getTransportType(NetworkUtils2.getActiveNetworkCapabilities(Injector.context))
        val isEffectiveOnline = NetworkUtils2.isInternetValidated(
            NetworkUtils2.getActiveNetworkCapabilities(Injector.context)
        )
        CardLogger.debugLazy(TAG, NetworkStateLogSupplier(isEffectiveOnline, transportType))

        lastNetworkType.set(transportType)
        lastConnected.set(isEffectiveOnline)

        val connectivityManager =
            Injector.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager != null) {
            // A failed `compareAndSet` means the callback is already registered; a second
            // registration of the same object is not attempted.
            if (callbackRegistered.compareAndSet(false, true)) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback.value)

                CardLogger.debugLazy(
                    TAG
                ) { "registerDefaultNetworkCallback, on network available" }
            } else {
                CardLogger.debug(
                    TAG, "innerRegisterNetworkCallback, has registered!"
                )
            }

        } else {
            CardLogger.debug(
                TAG, "innerRegisterNetworkCallback, null connectivity manager!"
            )
        }
    }

    private class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // `onAvailable` receives no capabilities, so they are queried for the given network.
            val isCurrOnline = NetworkUtils2.isInternetValidated(
                NetworkUtils2.getNetworkCapabilities2(Injector.context, network)
            )
            CardLogger.debugLazy(TAG) { "onAvailable: $network, isCurrOnline: $isCurrOnline" }

            onNetworkStateChange2(isCurrOnline, network)
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, capabilities)

            val isCurrOnline = NetworkUtils2.isInternetValidated(capabilities)
            CardLogger.debugLazy(TAG) { "onCapabilitiesChanged: $network, isCurrOnline: $isCurrOnline" }

            onNetworkStateChange2(isCurrOnline, network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            CardLogger.debugLazy(TAG, MessageSupplier(network, 1))

            // A lost network is always reported as offline, whatever its last capabilities were.
            onNetworkStateChange2(false, network)
        }
    }
}
