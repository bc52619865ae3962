/*
 * Supplies only the asset's file name. The generic JSON loader it extends, built with the given
 * Context, does the reading and parses the result into FictionConfig.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;

import com.oplus.omes.ssdk.desen.entity.FictionConfig;

/**
 * Loads desen-fiction.json from assets into FictionConfig.
 */
public class FictionPropertiesConfigLoader extends AbstractJsonPropertiesConfigLoader<FictionConfig> {
    private static final String CONFIG_FILE_NAME = "desen-fiction.json";

    public FictionPropertiesConfigLoader(Context context) {
        super(context);
    }

    @Override
    public String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }
}
