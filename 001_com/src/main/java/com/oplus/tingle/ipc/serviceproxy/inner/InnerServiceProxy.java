/*
 * Empty ServiceProxy subclass; TingleProvider.onCreate appends one to ProxyRegistry.proxies.
 */
package com.oplus.tingle.ipc.serviceproxy.inner;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

public final class InnerServiceProxy extends ServiceProxy {


}
