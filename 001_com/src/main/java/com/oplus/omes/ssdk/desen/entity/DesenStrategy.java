/*
 * Pairs one desensitization type with a single replace-method name.
 */
package com.oplus.omes.ssdk.desen.entity;

/**
 * Description:脱敏策略bean
 */
public class DesenStrategy {

    /**
     * 脱敏类型
     */
    private String desenType;

    /**
     * 替换方法
     */
    private String replaceMethod;

    public DesenStrategy() {
    }

    /**
     * Takes only the first replace method; e.g. "Mask,X" gives Mask. A null list throws
     * NullPointerException and an empty one throws IndexOutOfBoundsException.
     */
    public DesenStrategy(DesenConfig desenConfig){
        this.desenType = desenConfig.getDesenType();
        setReplaceMethod(desenConfig.getReplaceMethods().get(0));
    }

    public String getDesenType() {
        return desenType;
    }

    public String getReplaceMethod() {
        return replaceMethod;
    }

    public void setDesenType(String desenType) {
        this.desenType = desenType;
    }

    public void setReplaceMethod(String replaceMethod) {
        this.replaceMethod = replaceMethod;
    }

}
