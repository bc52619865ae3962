/*
 * Describes one desensitization request: the strings to process, their data type, a start and end
 * offset, and the replace method. It also carries an optional custom replacement label and a map
 * of error messages keyed by integer. The offsets start at -1 and the method starts at Mask until
 * they are set.
 */
package com.oplus.omes.ssdk.desen.entity;

import com.oplus.omes.ssdk.desen.constant.ReplaceMethodEnum;

import java.util.List;
import java.util.Map;

/**
 * Description:脱敏数据Bean
 */
public class SenDataConfig {

    /**
     * 脱敏字符串
     */
    private List<String> senDataList;

    /**
     * 脱敏数据类型
     */
    private String senDataType;

    /**
     * 开始位置
     */
    private int startOffset = -1;

    /**
     * 结束位置
     */
    private int endOffset = -1;


    /**
     * 替换方法
     */
    private ReplaceMethodEnum replaceMethodEnum = ReplaceMethodEnum.Mask;

    /**
     * 自定义掩码/伪造替换标签
     */
    private String customReplaceLabel;


    /**
     * Null until setErrMessageMap runs; the getter returns this same map.
     */
    private Map<Integer, String >  errMessageMap;

    /**
     * Keeps every default: both offsets -1, method Mask, and all other fields null.
     */
    public SenDataConfig() {
    }

    /**
     * Leaves the offsets at -1 and the method at Mask.
     */
    public SenDataConfig(List<String> senDataList, String senDataType){
       this.senDataList = senDataList;
       this.senDataType = senDataType;
    }

    /**
     * A null replaceMethodEnum is stored as given, which removes the Mask default.
     */
    public SenDataConfig(List<String> senDataList, String senDataType,ReplaceMethodEnum replaceMethodEnum){
        this.senDataList = senDataList;
        this.senDataType = senDataType;
        this.replaceMethodEnum = replaceMethodEnum;
    }

    public Map<Integer, String> getErrMessageMap() {
        return errMessageMap;
    }

    public void setErrMessageMap(Map<Integer, String> errMessageMap) {
        this.errMessageMap = errMessageMap;
    }

    public String getCustomReplaceLabel() {
        return customReplaceLabel;
    }

    /**
     * Returns -1 unless setEndOffset was called.
     */
    public int getEndOffset() {
        return endOffset;
    }

    public ReplaceMethodEnum getReplaceMethodEnum() {
        return replaceMethodEnum;
    }

    public List<String> getSenDataList() {
        return senDataList;
    }

    public String getSenDataType() {
        return senDataType;
    }

    /**
     * Returns -1 unless setStartOffset was called.
     */
    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Stored as given; null is the default.
     */
    public void setCustomReplaceLabel(String customReplaceLabel) {
        this.customReplaceLabel = customReplaceLabel;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setReplaceMethodEnum(ReplaceMethodEnum replaceMethodEnum) {
        this.replaceMethodEnum = replaceMethodEnum;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public void setSenDataList(List<String> senDataList) {
        this.senDataList = senDataList;
    }

    public void setSenDataType(String senDataType) {
        this.senDataType = senDataType;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
