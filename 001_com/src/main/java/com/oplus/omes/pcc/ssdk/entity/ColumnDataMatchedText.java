/*
 * Bundles a ColumnData with its match results: a map from String keys to MatchedText lists, a
 * total count, a boolean flag, a ratio and a list of strings. It starts with a null map, zero
 * count and ratio, false flag and an empty list, and each value is replaced only through its
 * setter.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ColumnDataMatchedText {
    private ColumnData columnData;
    /**
     * Starts null, not empty, so reading it before setStringMatchedTextHashMap has run returns
     * null.
     */
    private Map<String, List<MatchedText>> stringMatchedTextHashMap = null;
    /**
     * Nothing in this class derives it from the map, so it can differ from the sum of the list
     * sizes.
     */
    private int totalMatched;
    private boolean isSenData = false;
    private double validSenDataRatio = 0.0;
    /**
     * Starts as an empty LinkedList; the getter returns the live list, so additions through it
     * change this object, and setNotSenDataList replaces the reference.
     */
    private List<String> notSenDataList = new LinkedList<>();

    public ColumnData getColumnData() {
        return columnData;
    }

    public List<String> getNotSenDataList() {
        return notSenDataList;
    }

    public Map<String, List<MatchedText>> getStringMatchedTextHashMap() {
        return stringMatchedTextHashMap;
    }

    public int getTotalMatched() {
        return totalMatched;
    }

    public double getValidSenDataRatio() {
        return validSenDataRatio;
    }

    public boolean isSenData() {
        return isSenData;
    }

    public void setColumnData(ColumnData columnData) {
        this.columnData = columnData;
    }

    public void setNotSenDataList(List<String> notSenDataList) {
        this.notSenDataList = notSenDataList;
    }

    public void setSenData(boolean senData) {
        isSenData = senData;
    }

    public void setStringMatchedTextHashMap(Map<String, List<MatchedText>> stringMatchedTextHashMap) {
        this.stringMatchedTextHashMap = stringMatchedTextHashMap;
    }

    public void setTotalMatched(int totalMatched) {
        this.totalMatched = totalMatched;
    }

    public void setValidSenDataRatio(double validSenDataRatio) {
        this.validSenDataRatio = validSenDataRatio;
    }

    /**
     * Omits columnData, the flag, the ratio and the string list; only the map and totalMatched
     * appear.
     */
    @Override
    public String toString() {
        return "ColumnDataMatchedText{" +
                " matchedText=" + stringMatchedTextHashMap +
                ", totalMatched=" + totalMatched +
                '}';
    }
}
