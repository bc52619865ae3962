/*
 * Contract for objects that run a named method on a target with arguments.
 */
package com.coloros.maplib.plugin;

public interface IPlugin {

    public Object invokePluginMethod(Object target, String method, Object... args);

}
