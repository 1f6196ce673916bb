/*
 * Wraps the speech recognizer's event interface. StartASR builds the JSON start parameters and
 * sends the asr.start event, and the two parse methods read the JSON payloads of later partial and
 * finish events. Malformed JSON never escapes these helpers: a start error is logged and nothing
 * is sent, partial text falls back to an empty string, and finish reports false.
 */
package com.zaldevel.yuyin;

import android.content.Context;

import com.baidu.speech.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别的参数与结果解析
 */
public class CommFunYuyin {
    // 开始识别：vadTimeout 为静音断句时长(ms)，0 为长语音；其余为是否回传音量、音频数据
    public static void StartASR(Context context, int vadTimeout, boolean acceptVolume, boolean acceptData, EventManager asr) {
        try {
            JSONObject params = new JSONObject();
            // The pid value is sent exactly as given; the caller's silence timeout goes into
            // vad.endpoint-timeout.
            params.put("pid", 1536);
            params.put("vad.endpoint-timeout", vadTimeout);
            params.put("accept-audio-volume", acceptVolume);
            params.put("accept-audio-data", acceptData);
            asr.send("asr.start", params.toString(), null, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // asr.partial 的识别文字（best_result）
    public static String parseAsrPartialJsonData(String json) {
        try {
            return new JSONObject(json).optString("best_result", "");
        } catch (JSONException e) {
            return "";
        }
    }

    // asr.finish 时 error 为 0 表示识别正常结束
    public static boolean parseAsrFinishJsonData(String json) {
        try {
            // A missing error key defaults to -1, so only an explicit 0 counts as a normal finish.
            return new JSONObject(json).optInt("error", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }
}
