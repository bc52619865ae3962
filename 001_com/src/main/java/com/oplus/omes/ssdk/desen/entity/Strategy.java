/*
 * Holds a named desensitization strategy whose map goes from a sensitive data type to a
 * replace-method name.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.Map;

/**
 * Description:用户脱敏策略
 */
public class Strategy {

    /**
     * key：敏感数据类型
     * value:替换算法策略
     */
    private Map<String,String> desenStrtategyMap;


    private String strategyName;





    /**
     * Leaves the name and map null; DefaultInnerDesenManager uses this form and sets only the map.
     */
    public Strategy() {
    }


    /**
     * Keeps the given map reference rather than copying it.
     */
    public Strategy(String strategyName, Map<String, String> desenStrtategyMap) {
        this.strategyName = strategyName;
        this.desenStrtategyMap = desenStrtategyMap;
    }

    public Map<String, String> getDesenStrtategyMap() {
        return desenStrtategyMap;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setDesenStrtategyMap(Map<String, String> desenStrtategyMap) {
        this.desenStrtategyMap = desenStrtategyMap;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    /**
     * Public static and mutable, so they are null until assigned and shared by every user of this
     * class.
     */
    public static Strategy personInfoStrategy;
    public static Strategy deviceInfoStrategy;
}
