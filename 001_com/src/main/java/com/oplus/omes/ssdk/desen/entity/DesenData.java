/*
 * Carries a list of strings together with one data type and the replace method to apply to them.
 * The method is Mask unless it is set otherwise.
 */
package com.oplus.omes.ssdk.desen.entity;

import com.oplus.omes.ssdk.desen.constant.ReplaceMethodEnum;

import java.util.List;

public class DesenData {
    /**
     * 脱敏数据
     */
    private List<String> denSenData;

    /**
     * 脱敏方式
     */
    private ReplaceMethodEnum replaceMethodEnum = ReplaceMethodEnum.Mask;

    /**
     * 脱敏数据类型
     */
    private String senDataType;

    public List<String> getDenSenData() {
        return denSenData;
    }

    public ReplaceMethodEnum getReplaceMethodEnum() {
        return replaceMethodEnum;
    }

    public String getSenDataType() {
        return senDataType;
    }

    public void setDenSenData(List<String> denSenData) {
        this.denSenData = denSenData;
    }

    /**
     * Stores null as given, which replaces the Mask default.
     */
    public void setReplaceMethodEnum(ReplaceMethodEnum replaceMethodEnum) {
        this.replaceMethodEnum = replaceMethodEnum;
    }

    public void setSenDataType(String senDataType) {
        this.senDataType = senDataType;
    }
}
