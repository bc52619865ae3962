/*
 * Empty ServiceProxy subclass, instantiated once per TingleProvider.onCreate outside its package.
 */
package com.oplus.tingle.ipc.serviceproxy.view;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

public final class ViewServiceProxy extends ServiceProxy {


}
