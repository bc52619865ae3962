package com.oplus.tingle.ipc.serviceproxy;

import java.util.concurrent.locks.ReentrantLock;

/** Base class of the service proxies registered by TingleProvider. */
public abstract class ServiceProxy {

  /**
   * The ThreadLocal and fair lock are created and dropped immediately, so no state is kept.
   */
  public ServiceProxy() {
    new ThreadLocal<>();
    new ReentrantLock(true);
  }

  public ServiceProxy(int ignored) {}
}
