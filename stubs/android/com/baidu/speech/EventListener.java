// Stand-in for Baidu speech SDK's EventListener (not served on Maven Central): receives the
// recognizer's events ("asr.ready", "asr.begin", "asr.end", "asr.partial", "asr.finish").
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
