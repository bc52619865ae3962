/*
 * Contract for producing a parsed configuration value of type T.
 */
package com.oplus.omes.ssdk.desen.config;

public interface ConfigLoader<T> {
    T getConfigData();
}
