/*
 * Loads desen-engine.json from the app assets and parses it as JSON into DesenEngineConfig, the
 * type argument the JSON base class reads reflectively.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;

import com.oplus.omes.ssdk.desen.entity.DesenEngineConfig;

public class DesenEnginePropertiesConfigLoader extends AbstractJsonPropertiesConfigLoader<DesenEngineConfig> {
    // assets配置文件名称
    private static final String CONFIG_FILE_NAME = "desen-engine.json";

    public DesenEnginePropertiesConfigLoader(Context context) {
        super(context);
    }

    @Override
    public String getConfigFileName(){
        return CONFIG_FILE_NAME;
    }

}
