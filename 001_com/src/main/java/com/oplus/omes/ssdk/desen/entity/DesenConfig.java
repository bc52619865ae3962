/*
 * Holds one deserialized desensitization entry: a type, its replace-method names, a level and
 * optional parameters. The String overloads let text values be converted on the way in.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.Arrays;
import java.util.List;

/**
 * Description:脱敏配置信息
 */
public class DesenConfig {

    /**
     * 脱敏类型
     */
    private String desenType;

    /**
     * 替换方法
     */
    private List<String> replaceMethods;

    /**
     * 脱敏敏感级别
     */
    private int sensitiveLevel = 1;

    /**
     * 自定义替换方法参数
     */
    private ReplaceParam replaceParam;

    public DesenConfig(String desenType) {
        this.desenType = desenType;
    }

    public String getDesenType() {
        return desenType;
    }

    public List<String> getReplaceMethods() {
        return replaceMethods;
    }

    public ReplaceParam getReplaceParam() {
        return replaceParam;
    }

    public int getSensitiveLevel() {
        return sensitiveLevel;
    }

    public void setDesenType(String desenType) {
        this.desenType = desenType;
    }

    public void setReplaceMethods(List<String> replaceMethods) {
        this.replaceMethods = replaceMethods;
    }

    public void setReplaceParam(ReplaceParam replaceParam) {
        this.replaceParam = replaceParam;
    }

    public void setSensitiveLevel(int sensitiveLevel) {
        this.sensitiveLevel = sensitiveLevel;
    }

    /**
     * Splits on commas with no trimming, so "Mask, X" yields "Mask" and " X". The list is
     * fixed-size, so add or remove on it throws UnsupportedOperationException; null input throws
     * NullPointerException.
     */
    public void setReplaceMethods(String replaceMethods) {
        String[] replaceMethodArr = replaceMethods.split(",");
        this.replaceMethods = Arrays.asList(replaceMethodArr);
    }

    /**
     * Throws NumberFormatException for non-numeric text such as "high", leaving the level at its
     * previous value, which starts at 1.
     */
    public void setSensitiveLevel(String sensitiveLevel) {
        this.sensitiveLevel = Integer.parseInt(sensitiveLevel);
    }
}
