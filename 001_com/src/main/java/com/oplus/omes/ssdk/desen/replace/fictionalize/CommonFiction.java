/*
 * Replaces every input with the fixed string stored via setFiction. That string lives on the
 * shared getInstance object, so setting it affects every caller.
 */
package com.oplus.omes.ssdk.desen.replace.fictionalize;

/**
 * 固定虚拟内容替换
 */
public class CommonFiction implements Fictionalizer {
    private volatile static CommonFiction singleton;
    /**
     * Null until setFiction runs, so fictionalize returns null before then.
     */
    private String fiction;

    public static CommonFiction getInstance() {
        if (singleton == null) {
            synchronized (CommonFiction.class) {
                if (singleton == null) {
                    singleton = new CommonFiction();
                }
            }
        }
        return singleton;
    }

    @Override
    public String fictionalize(String input) {
        return fiction;
    }


    public String getFiction() {
        return fiction;
    }

    public void setFiction(String fiction) {
        this.fiction = fiction;
    }
}
