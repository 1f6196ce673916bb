/*
 * Downloads an image on a new thread and reports the decoded Bitmap, or a failure code, to the
 * caller's handler as a single message.
 */
package com.zaldevel.commhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class OssHelper {
    // 在线程中下载，what 1 带回 Bitmap；-4 非200或不是图片，-3 异常
    public static void getUrlToImage(final String url, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // Starts as -4, so a non-200 reply and an undecodable body both report -4 without
                // extra branches.
                msg.what = -4;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            msg.what = 1;
                            msg.obj = bitmap;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a malformed URL, overrides the code with -3.
                    msg.what = -3;
                }
                // Once the message is obtained, it is sent whatever happened in the try block.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
