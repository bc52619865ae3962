/*
 * One shared masker that keeps zero characters at either end, so CommonMasker covers the whole
 * text. getInstance creates it on first use with double-checked locking.
 */
package com.oplus.omes.ssdk.desen.replace.masker;

/**
 * Covers every character with "*".
 */
public class AllMasker extends CommonMasker {
    private static volatile AllMasker singleton;

    private AllMasker() {
        super("*", 0, 0);
    }

    public static AllMasker getInstance() {
        if (singleton == null) {
            synchronized (AllMasker.class) {
                if (singleton == null) {
                    singleton = new AllMasker();
                }
            }
        }
        return singleton;
    }
}
