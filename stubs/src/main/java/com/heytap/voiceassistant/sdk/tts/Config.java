// Stand-in for the voice assistant TTS SDK's SDK config, which can't be had: the caller's SDK parameters (imei, duid, caller version, ...) by key.
package com.heytap.voiceassistant.sdk.tts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Config {
    private static final SdkParams SDK_PARAMS = new SdkParams();

    private Config() {
    }

    public static SdkParams getSdkParams() {
        return SDK_PARAMS;
    }

    public static final class SdkParams {
        public final Map<String, String> values = new ConcurrentHashMap<>();
    }
}
