// Stand-in for Baidu speech SDK's EventManager (not served on Maven Central): takes commands
// ("asr.start", "asr.stop", "asr.cancel") and reports events to its listeners.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
