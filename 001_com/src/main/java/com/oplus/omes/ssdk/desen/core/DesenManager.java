package com.oplus.omes.ssdk.desen.core;

import java.util.Map;

/**
 * The built desensitizers by data type, with the report key and region the build was made for.
 */
public final class DesenManager implements IDesenManager {
    public final Map<String, SceneState> desensitizerCacheMap;
    public final Integer baseReportKey;
    public final boolean isOversea;

    public DesenManager(Map<String, SceneState> desensitizerCacheMap, Integer baseReportKey, boolean isOversea) {
        this.desensitizerCacheMap = desensitizerCacheMap;
        this.baseReportKey = baseReportKey;
        this.isOversea = isOversea;
    }
}
