package com.oplus.tingle.ipc;

import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service proxies that TingleProvider registers for this process. */
public final class ProxyRegistry {

  public static final List<ServiceProxy> proxies = new CopyOnWriteArrayList<>();

  private ProxyRegistry() {}
}
