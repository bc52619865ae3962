/*
 * Mutable settings bean for one column: name, description, table name, label code and a String
 * array of data, plus scoring settings. Defaults are threshold 0.5, sample ratio 0.5, sample count
 * 20, ratio check off and threshold check on; namePoint and typeJudgeRate start at 0.0. Setters
 * store values as given, with no range or null checks.
 */
package com.oplus.omes.pcc.ssdk.entity;

public class ColumnData {
    private double namePoint;
    private String columnName;
    private String columnDesc;
    private String[] data;
    private String labelCode;
    private String tableName;
    /**
     * No setter validates the range, so any double, including a negative or one above 1, is stored
     * as given.
     */
    private double threshold = 0.5;
    /**
     * Boxed Boolean defaulting to false; setCheckSampleRatio accepts null, after which unboxing
     * the getter result into a boolean throws NullPointerException, and the same holds for
     * isCheckThreshold.
     */
    private Boolean isCheckSampleRatio = false;
    //设置是否开启检测阈值
    private Boolean isCheckThreshold = true;
    //设置采样数据百分比
    private double sampleRatio = 0.5;
    private int sampleNum = 20;
    private double typeJudgeRate;

    public Boolean getCheckSampleRatio() {
        return isCheckSampleRatio;
    }

    public Boolean getCheckThreshold() {
        return isCheckThreshold;
    }

    public String getColumnDesc() {
        return columnDesc;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Returns the internal array itself, so edits by the caller change this object's data.
     */
    public String[] getData() {
        return data;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public double getNamePoint() {
        return namePoint;
    }

    public int getSampleNum() {
        return sampleNum;
    }

    public double getSampleRatio() {
        return sampleRatio;
    }

    public String getTableName() {
        return tableName;
    }

    public double getThreshold() {
        return threshold;
    }

    public double getTypeJudgeRate() {
        return typeJudgeRate;
    }

    public void setCheckSampleRatio(Boolean checkSampleRatio) {
        isCheckSampleRatio = checkSampleRatio;
    }

    public void setCheckThreshold(Boolean checkThreshold) {
        isCheckThreshold = checkThreshold;
    }

    public void setColumnDesc(String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Keeps the caller's array reference; later changes to that array show through getData.
     */
    public void setData(String[] data) {
        this.data = data;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public void setNamePoint(double namePoint) {
        this.namePoint = namePoint;
    }

    public void setSampleNum(int sampleNum) {
        this.sampleNum = sampleNum;
    }

    public void setSampleRatio(double sampleRatio) {
        this.sampleRatio = sampleRatio;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setTypeJudgeRate(double typeJudgeRate) {
        this.typeJudgeRate = typeJudgeRate;
    }
}
