/*
 * Deserialization target for a desensitization configuration file, holding a version, a
 * description and the list of DesenConfig entries.
 */
package com.oplus.omes.ssdk.desen.entity;

import java.util.List;

/**
 * Description:脱敏配置文件进行反序列化Model
 */
public class DesenEngineConfig {

    /**
     * 配置版本号
     */
    private String version;


    /**
     * 描述
     */
    private String description;

    /**
     * 脱敏配置信息
     */
    private List<DesenConfig> configs;

    /**
     * Returns the stored list itself, or null until setConfigs is called.
     */
    public List<DesenConfig> getConfigs() {
        return configs;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public void setConfigs(List<DesenConfig> configs) {
        this.configs = configs;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
