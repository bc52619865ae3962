/*
 * Turns ConnectivityManager network callbacks into connect and disconnect notices for a listener.
 * onAvailable arms the connected flag. The next onCapabilitiesChanged that reports a validated
 * network then picks a transport code, calls onConnected once and disarms the flag. onLost calls
 * onDisConnected each time it fires, and the other callbacks only check for null and pass to the
 * base class. The three public fields are the state shared between callbacks, and listener must be
 * a BaseClient.BaseClientListener before any callback arrives, since each notice casts it.
 */
package com.oplus.onet.mmsdk.utils;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.oplus.onet.mmsdk.BaseClient;
import com.oplus.onet.mmsdk.interfaces.MetaSdkInterface;

/**
 * 监听网络连接状态。
 *
 *  **/
public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "[MetaManagerSDK]:NetWorkListener";
    // 监听器，通知服务状态
    public MetaSdkInterface listener;
    // 连接类型
    public int transport;
    // 连接状态
    public boolean connected;

    @Override
    public final void onAvailable(Network network) {
        if(network == null) Log.e(TAG,"network null");
        else{
            super.onAvailable(network);
            Log.i(TAG,"onAvailable()");
            // Only arms the flag; the notice waits for validation, so an available but never
            // validated network does not trigger onConnected.
            connected = true;
        }
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        if(network == null) Log.e(TAG,"network null");
        else {
            super.onBlockedStatusChanged(network, blocked);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        if(network == null || networkCapabilities == null) Log.e(TAG,"network or networkCapabilities null");
        else {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Capability changes without validation leave both transport and the flag as they are.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                //表示 Android 系统已验证能通过此网络成功访问 Internet
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    //wifi
                    transport = 1;
                } else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                    //蜂窝网络
                    transport = 0;
                } else {
                    // Wi-Fi is checked first, so a network with both Wi-Fi and cellular gets 1,
                    // and one with neither gets 16.
                    transport = 16;
                }
                Log.i(TAG, "onCapabilitiesChanged onConnected: "+transport);

                //onAvailable之后只通知一次连接
                if(connected) {
                    ((BaseClient.BaseClientListener) listener).onConnected(transport);
                    // Clearing here stops later capability updates on the same network from
                    // repeating onConnected until onAvailable fires again.
                    connected = false;
                }
            }

        }

    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        if(network == null || linkProperties == null) Log.e(TAG,"network or linkProperties null");
        else {
            super.onLinkPropertiesChanged(network, linkProperties);
        }
    }

    @Override
    public final void onLosing(Network network, int maxMsToLive) {
        if(network == null) Log.e(TAG,"network null");
        else {
            super.onLosing(network, maxMsToLive);
        }
    }

    @Override
    public final void onLost(Network network) {
        if(network == null) Log.e(TAG,"network null");
        else {
            super.onLost(network);
            Log.i(TAG,"onLost()");
            ((BaseClient.BaseClientListener) listener).onDisConnected();
        }
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
    }

}
