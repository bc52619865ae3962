/*
 * Deserialization model for fiction replacement settings: a version, a description and a list of
 * named fiction strings.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.List;

/**
 * Description:伪造替换配置
 */
public class FictionConfig {

    /**
     * 版本
     */
    private String version;

    /**
     * 描述
     */
    private String description;

    /**
     * 伪造配置
     */
    private List<FictionConf> fictions;

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, or null if setFictions was never called.
     */
    public List<FictionConf> getFictions() {
        return fictions;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFictions(List<FictionConf> fictions) {
        this.fictions = fictions;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * One named entry pairing a name with its fiction string; both stay null until set.
     */
    public static class FictionConf{


        /**
         * 伪造名称
         */
        private String name;

        /**
         * 伪造数据
         */
        private String fiction;

        public String getFiction() {
            return fiction;
        }

        public String getName() {
            return name;
        }

        public void setFiction(String fiction) {
            this.fiction = fiction;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
