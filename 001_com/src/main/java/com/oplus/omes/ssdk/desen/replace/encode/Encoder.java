/*
 * Lets an encoder act as a Replace: replace hands its input straight to encode.
 */
package com.oplus.omes.ssdk.desen.replace.encode;

import com.oplus.omes.ssdk.desen.replace.Replace;

/**
 * 编码脱敏接口
 */
public interface Encoder extends Replace {
    /**
     * 编码获取脱敏字符串
     */
    String encode(String input);

    @Override
    default String replace(String input) {
        return encode(input);
    }
}
