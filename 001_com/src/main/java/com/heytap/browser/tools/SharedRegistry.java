/*
 * Lazily creates a single process-wide SharedRegistry that holds a small string map and a fixed
 * default name.
 */
package com.heytap.browser.tools;

import java.util.HashMap;

public final class SharedRegistry {

    public static volatile SharedRegistry instance;
    public final HashMap<String, String> cache = new HashMap<>(6);
    public final String defaultName = "DEFAULT";

    public static SharedRegistry getInstance() {
        // The volatile field lets this unlocked check skip locking once an instance exists, and
        // the recheck inside the lock stops two threads from each constructing one.
        if (instance == null) {
            synchronized (SharedRegistry.class) {
                if (instance == null) {
                    instance = new SharedRegistry();
                }
            }
        }
        return instance;
    }
}
