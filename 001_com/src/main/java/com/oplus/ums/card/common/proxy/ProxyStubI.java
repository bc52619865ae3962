/*
 * Empty final class with no fields or methods declared.
 */
package com.oplus.ums.card.common.proxy;

public final class ProxyStubI {
}
