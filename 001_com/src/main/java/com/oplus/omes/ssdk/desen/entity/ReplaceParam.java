/*
 * Holds optional parameters for a replace method: an algorithm name and details of a custom class
 * and method. All three are plain strings stored as given.
 */
package com.oplus.omes.ssdk.desen.entity;

/**
 * Description:替换方法参数
 */
public class ReplaceParam {
    /**
     * 加密算法
     */
    private String algorithm;
    /**
     * 自定义类方法
     */
    private String useCustomClassMethod;
    /**
     * 自定义类全名
     */
    private String customClassFullName;

    /**
     * Returns null unless setAlgorithm was called.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    public String getCustomClassFullName() {
        return customClassFullName;
    }

    public String getUseCustomClassMethod() {
        return useCustomClassMethod;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setCustomClassFullName(String customClassFullName) {
        this.customClassFullName = customClassFullName;
    }

    /**
     * Kept as text, not a boolean, so any string is accepted.
     */
    public void setUseCustomClassMethod(String useCustomClassMethod) {
        this.useCustomClassMethod = useCustomClassMethod;
    }
}
