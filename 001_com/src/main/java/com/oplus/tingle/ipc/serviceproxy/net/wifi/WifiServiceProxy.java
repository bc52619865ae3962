/*
 * No members of its own; TingleProvider registers one outside its package.
 */
package com.oplus.tingle.ipc.serviceproxy.net.wifi;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

public final class WifiServiceProxy extends ServiceProxy {

}
