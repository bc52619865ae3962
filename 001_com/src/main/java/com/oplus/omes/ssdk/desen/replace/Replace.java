package com.oplus.omes.ssdk.desen.replace;

/**
 * 字符串替换接口
 */
public interface Replace {
    /**
     * 替换
     */
    String replace(String text);
}
