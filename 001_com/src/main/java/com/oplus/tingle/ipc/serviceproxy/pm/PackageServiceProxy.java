/*
 * Declares nothing; TingleProvider.onCreate adds an instance to the proxy registry.
 */
package com.oplus.tingle.ipc.serviceproxy.pm;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

public final class PackageServiceProxy extends ServiceProxy {


}
