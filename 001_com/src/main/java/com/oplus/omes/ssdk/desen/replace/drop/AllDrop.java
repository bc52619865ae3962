/*
 * Discards any input by returning the empty string; getInstance creates one shared instance
 * lazily.
 */
package com.oplus.omes.ssdk.desen.replace.drop;

import com.oplus.omes.ssdk.desen.replace.Replace;

/**
 * 全部丢弃
 */
public class AllDrop implements Replace {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static AllDrop singleton;

    private AllDrop() {
    }

    public static AllDrop getInstance() {
        if (singleton == null) {
            synchronized (AllDrop.class) {
                if (singleton == null) {
                    singleton = new AllDrop();
                }
            }
        }
        return singleton;
    }

    @Override
    public String replace(String text) {
        return "";
    }
}
