/**
 * Stand-in for the iFlytek speech SDK's text-to-speech engine (SpeechSynthesizer), which no
 * registry serves. It speaks nothing: setting it up reports success, parameters are only kept,
 * and stopping or destroying it has nothing to stop.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechSynthesizer() {
    }

    /** A new engine; listener, if given, is told at once that it is ready (code 0). */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public void stopSpeaking() {
    }

    public boolean destroy() {
        return true;
    }
}
