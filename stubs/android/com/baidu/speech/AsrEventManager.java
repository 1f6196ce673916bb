// Stand-in for Baidu speech SDK's recognizer engine (not served on Maven Central): hands on to
// Android's own android.speech.SpeechRecognizer. "asr.start" starts listening (Mandarin), partial and
// final results come back as "asr.partial" events with Baidu's JSON (best_result,
// results_recognition, result_type), the end as "asr.finish" with {"error", "desc"};
// "asr.stop" stops listening and "asr.cancel" cancels. With "vad.endpoint-timeout" 0 (long speech) each
// utterance ends with its own "asr.finish" and listening goes on until "asr.stop". Created and called
// on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AsrEventManager implements EventManager, RecognitionListener {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final SpeechRecognizer recognizer;
    private Intent intent;
    private boolean longSpeech;

    AsrEventManager(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
        // 没有监听者后释放识别服务
        if (listeners.isEmpty()) {
            recognizer.destroy();
        }
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.start")) {
            try {
                // Only vad.endpoint-timeout is read from the start parameters; Baidu's other start
                // options are ignored, Mandarin is fixed, and data, offset and length go unused.
                longSpeech = new JSONObject(params).optInt("vad.endpoint-timeout", -1) == 0;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizer.startListening(intent);
        } else if (name.equals("asr.stop")) {
            longSpeech = false;
            recognizer.stopListening();
        } else if (name.equals("asr.cancel")) {
            longSpeech = false;
            recognizer.cancel();
        }
    }

    private void emit(String name, String params) {
        for (EventListener l : listeners) {
            l.onEvent(name, params, null, 0, 0);
        }
    }

    private void emitResults(Bundle results, String type) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("best_result", texts.get(0));
            json.put("results_recognition", new JSONArray(texts));
            json.put("result_type", type);
            emit("asr.partial", json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int error, String desc) {
        try {
            JSONObject json = new JSONObject();
            json.put("error", error);
            json.put("desc", desc);
            emit("asr.finish", json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        emit("asr.ready", null);
    }

    @Override
    public void onBeginningOfSpeech() {
        emit("asr.begin", null);
    }

    // 音量、音频数据和其他事件不转发
    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        emit("asr.end", null);
    }

    @Override
    public void onError(int error) {
        // 长语音中的静音不结束识别
        if (longSpeech && (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)) {
            recognizer.startListening(intent);
        } else {
            finish(error, "Speech Recognize error " + error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        emitResults(results, "final_result");
        finish(0, "Speech Recognize success.");
        if (longSpeech) {
            recognizer.startListening(intent);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        emitResults(partialResults, "partial_result");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
