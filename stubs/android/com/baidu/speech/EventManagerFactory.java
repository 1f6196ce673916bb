// Stand-in for Baidu speech SDK's EventManagerFactory (not served on Maven Central): create(context,
// "asr") gives an EventManager that hands on to Android's own SpeechRecognizer.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new AsrEventManager(context);
    }
}
