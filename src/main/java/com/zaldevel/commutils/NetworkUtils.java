/*
 * Reports whether the active network is connected. It uses the application instance, so it works
 * only after BaseApplication has been created.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 网络状态
 */
public class NetworkUtils {
    // 是否有已连接的网络
    public static boolean getCacheNetState() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is offline.
        return info != null && info.isConnected();
    }
}
