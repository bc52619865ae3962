/*
 * Deserialization model for mask replacement settings, holding a version, a description and a list
 * of named mask entries. Each entry gives a mask symbol and two retain counts.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.List;

/**
 * Description:掩码替换配置
 */
public class MaskerConfig {

    /**
     * 版本
     */
    private String version;

    /**
     * 描述
     */
    private String description;

    /**
     * 掩码配置
     */
    private List<MaskerConf> maskers;

    public String getDescription() {
        return description;
    }

    public List<MaskerConf> getMaskers() {
        return maskers;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaskers(List<MaskerConf> maskers) {
        this.maskers = maskers;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * One named mask entry, with all four fields null until their setters run.
     */
    public static class MaskerConf{

        /**
         * 掩码名称
         */
        private String name;

        /**
         * 掩码符号
         */
        private String maskSymbol;

        /**
         * Boxed as Integer, so null means the value was never set; unboxing null into an int
         * throws NullPointerException.
         */
        private Integer totalLeftRetain;

        private Integer totalRightRetain;

        public String getMaskSymbol() {
            return maskSymbol;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null when unset, so callers that need an int must check for null first.
         */
        public Integer getTotalLeftRetain() {
            return totalLeftRetain;
        }

        public Integer getTotalRightRetain() {
            return totalRightRetain;
        }

        /**
         * Stored as a String, so it can hold more than one character or be empty; no length is
         * enforced here.
         */
        public void setMaskSymbol(String maskSymbol) {
            this.maskSymbol = maskSymbol;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTotalLeftRetain(Integer totalLeftRetain) {
            this.totalLeftRetain = totalLeftRetain;
        }

        public void setTotalRightRetain(Integer totalRightRetain) {
            this.totalRightRetain = totalRightRetain;
        }
    }
}
