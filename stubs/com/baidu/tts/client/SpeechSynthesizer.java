// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (not served): keeps the parameters set.
package com.baidu.tts.client;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "HIGH_SPEED_SYNTHESIZE";
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private final Map<String, String> params = new HashMap<>();

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the pair only, always returning 0; no engine sees it.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public String getParam(String key) {
        return params.get(key);
    }
}
