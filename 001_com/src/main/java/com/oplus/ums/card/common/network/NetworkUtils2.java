/*
 * Reads the capabilities of the active network or of a given network through ConnectivityManager,
 * then reduces them to a transport type or an internet-validated flag. Both lookups follow the
 * same pattern: any Throwable is caught and wrapped as a Kotlin Result failure, and that failure
 * then becomes null. As a result, callers get null whether the context is null, the service is
 * missing, no network is active or an error occurred. The two classifiers accept that null and
 * return -1 or false.
 */
package com.oplus.ums.card.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

public final class NetworkUtils2 {

    @JvmStatic
    public static final NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        Object result;
        try {
            // A null context skips the service lookup, so the instanceof check below fails and the
            // result is null.
            Object systemService = context != null ? context.getSystemService("connectivity") : null;
            NetworkCapabilities networkCapabilities = null;
            if (systemService instanceof ConnectivityManager) {
                Network activeNetwork = ((ConnectivityManager) systemService).getActiveNetwork();
                // getActiveNetwork gives null when nothing is connected, and in that case the
                // capabilities stay null.
                if (activeNetwork != null) {
                    networkCapabilities = ((ConnectivityManager) systemService).getNetworkCapabilities(activeNetwork);
                }
                result = networkCapabilities;
            } else {
                result = null;
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A Result failure is unwrapped to null; any other value is the capabilities or null.
        return (NetworkCapabilities) ((result instanceof Result.Failure ? null : result));
    }

    @JvmStatic
    public static final NetworkCapabilities getNetworkCapabilities2(Context context, Network network) {
        Object networkCapabilities;
        try {
            Object systemService = context == null ? null : context.getSystemService("connectivity");
            if (systemService instanceof ConnectivityManager) {
                // The network is passed on as given, and anything the platform throws for it is
                // caught below.
                networkCapabilities = ((ConnectivityManager) systemService).getNetworkCapabilities(network);
            } else {
                networkCapabilities = null;
            }
        } catch (Throwable th) {
            networkCapabilities = ResultKt.createFailure(th);
        }
        return (NetworkCapabilities) ((networkCapabilities instanceof Result.Failure ? null : networkCapabilities));
    }

    @JvmStatic
    public static final int getTransportType(NetworkCapabilities networkCapabilities) {
        // The checks run in a fixed priority, so a network with both Wi-Fi and cellular transports
        // returns TRANSPORT_WIFI. A null input, or one matching none of the four transports, gives
        // -1.
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetworkCapabilities.TRANSPORT_WIFI;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NetworkCapabilities.TRANSPORT_CELLULAR;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return NetworkCapabilities.TRANSPORT_BLUETOOTH;
            }
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? NetworkCapabilities.TRANSPORT_ETHERNET : -1;
        }
        return -1;
    }

    @JvmStatic
    public static final boolean isInternetValidated(@Nullable NetworkCapabilities networkCapabilities) {
        // Both INTERNET and VALIDATED must be present, so a network that claims internet but has
        // not passed validation returns false.
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
