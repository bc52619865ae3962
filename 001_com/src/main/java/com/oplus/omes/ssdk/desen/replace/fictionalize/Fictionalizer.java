/*
 * Lets a fictionalizer act as a Replace: replace hands its input straight to fictionalize.
 */
package com.oplus.omes.ssdk.desen.replace.fictionalize;

import com.oplus.omes.ssdk.desen.replace.Replace;

/**
 * 虚构脱敏接口
 */
public interface Fictionalizer extends Replace {
    /**
     * 虚构获取脱敏字符串
     */
    String fictionalize(String input);

    @Override
    default String replace(String input) {
        return fictionalize(input);
    }
}
