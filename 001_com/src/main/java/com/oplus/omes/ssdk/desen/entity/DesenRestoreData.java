/*
 * Groups a restore id with the DesenData entries it covers.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.List;

/**
 * Description:脱敏还原数据
 */
public class DesenRestoreData {

    /**
     * 还原Id
     */
    private String restoreId;

    /**
     * 脱敏信息
     */
    private List<DesenData> desenDataList;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public DesenRestoreData(){

    }

    /**
     * Keeps the given list reference, so later changes to it show here.
     */
    public DesenRestoreData(String restoreId, List<DesenData> desenDataList){
        this.restoreId = restoreId;
        this.desenDataList = desenDataList;
    }

    public List<DesenData> getDesenDataList() {
        return desenDataList;
    }

    public String getRestoreId() {
        return restoreId;
    }

    public void setDesenDataList(List<DesenData> desenDataList) {
        this.desenDataList = desenDataList;
    }

    public void setRestoreId(String restoreId) {
        this.restoreId = restoreId;
    }
}
