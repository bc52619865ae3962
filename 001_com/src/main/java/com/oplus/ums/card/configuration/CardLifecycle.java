/*
 * Lifecycle contract with init, flush, publish and stop, plus an enabled check.
 */
package com.oplus.ums.card.configuration;

public interface CardLifecycle {
    void flush();

    void init();

    boolean isEnabled();

    void stop();

    void publish();
}
