/*
 * Adds nothing to ServiceProxy; TingleProvider registers an instance at start-up.
 */
package com.oplus.tingle.ipc.serviceproxy.app;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

public final class AppServiceProxy extends ServiceProxy {


}
