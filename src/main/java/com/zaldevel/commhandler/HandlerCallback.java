package com.zaldevel.commhandler;

/**
 * HttpHandler 的回调
 */
public interface HandlerCallback {
    // 成功：obj 为返回内容，what 为结果码(1)
    void mHandlerSuccess(Object obj, int what);

    // 失败：true 表示没有网络
    void mHandlerFair(boolean noNetwork);
}
