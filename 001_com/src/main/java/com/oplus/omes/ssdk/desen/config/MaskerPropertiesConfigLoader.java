/*
 * Names the asset for the generic JSON loader. Reading the file and parsing it into MaskerConfig
 * happen in the base class, which gets the Context passed here.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;

import com.oplus.omes.ssdk.desen.entity.MaskerConfig;

/**
 * Loads desen-masker.json from assets into MaskerConfig.
 */
public class MaskerPropertiesConfigLoader extends AbstractJsonPropertiesConfigLoader<MaskerConfig> {
    private static final String CONFIG_FILE_NAME = "desen-masker.json";

    public MaskerPropertiesConfigLoader(Context context) {
        super(context);
    }

    @Override
    public String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }
}
