/*
 * Main-thread handler that turns a worker thread's result code into a callback. Code 1 calls
 * mHandlerSuccess; any other code calls mHandlerFair, passing true only for -1.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 网络请求结果处理（主线程）：what 1 成功；-1 无网络，-3 异常，-4 非200返回
 */
public class HttpHandler<T> extends Handler {
    private final HandlerCallback callback;

    public HttpHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            callback.mHandlerSuccess(msg.obj, msg.what);
        } else {
            callback.mHandlerFair(msg.what == -1);
        }
    }
}
