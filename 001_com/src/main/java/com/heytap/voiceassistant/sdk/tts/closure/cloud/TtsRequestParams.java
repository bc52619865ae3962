package com.heytap.voiceassistant.sdk.tts.closure.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one TTS request by key (sid, role_name, tts_format, sample_rate, ssml_text,
 * ...), read when the stream engine builds its requests.
 */
public class TtsRequestParams {
    public final Map<String, String> values = new HashMap<>();
}
