/*
 * Plugin contract with boolean-returning init and destroy hooks plus a String name.
 */
package com.oplus.omes.pcc.ssdk.core.plugin;

public interface IPlugin {
    boolean destroy();

    boolean init();

    String name();
}
