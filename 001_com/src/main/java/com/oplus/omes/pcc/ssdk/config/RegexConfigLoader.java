/*
 * Names regex.properties as the asset that BaseConfigLoader.load reads.
 */
package com.oplus.omes.pcc.ssdk.config;

/**
 * 加载 regex.properties 中的正则配置信息
 */
public final class RegexConfigLoader extends BaseConfigLoader {

    @Override
    public final String getFileName() {
        return "regex.properties";
    }
}
