package com.oplus.ule.service.internal;

/**
 * The interface Ule service callback.
 */
public interface UleServiceCallback {
}
