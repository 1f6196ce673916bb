/*
 * Static helpers shared across the app: blank checks, logging to logcat or to a file in the
 * storage directory, date formatting, building the URL-encoded XML request segment, and reading a
 * query parameter. They also cover main-thread toasts, dp-to-pixel conversion and reading a stream
 * as UTF-8 text. Several helpers need BaseApplication to have run onCreate, for its instance and
 * SDcardCommDir.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 常用方法
 */
public class CommFunClass {
    private static final String TAG = "zaldevel";

    // 设备信息：平台不允许读取的项为空
    public static class PhoneInfo {
        public String IMEI = "";
        public String IMSI = "";
        public String MAC = "";
        public String SDK = "";
        public String Model = "";
        public String Release = "";
    }

    public static boolean IsEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static void ShowErrorInfo(String msg) {
        Log.e(TAG, msg);
    }

    // 追加写入日志文件
    public static void addFilelog(String msg) {
        try {
            // The second argument, true, appends to the file instead of overwriting it.
            FileWriter writer = new FileWriter(BaseApplication.SDcardCommDir + "log.txt", true);
            writer.write(getDateFarmat(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            // If the file cannot be written, the message still reaches logcat.
            ShowErrorInfo(msg);
        }
    }

    public static String getAppVerName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            // An unknown package, or any other lookup failure, gives an empty string.
            return "";
        }
    }

    public static String getDateFarmat(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the default locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    // 请求参数组成 <xml><Key>value</Key>...</xml>，UTF-8 URL编码后放入地址中
    public static String getHttpRequestXML(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Null values become empty elements, so {A=null} gives <A></A>.
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            // & is escaped first so that the entities added by the later replacements are not
            // escaped again. Keys are not escaped.
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append("<").append(entry.getKey()).append(">").append(value)
                    .append("</").append(entry.getKey()).append(">");
        }
        sb.append("</xml>");
        try {
            // For example, <xml><UserName>a b</UserName></xml> encodes to
            // %3Cxml%3E%3CUserName%3Ea+b..., with spaces turned into +.
            return URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // 从URL中读取参数值，如 xx?pid=1&a=2 中的 pid
    public static String readValueFromUrlStrByParamName(String url, String name) {
        // Splits on ? and &, so the path before ? is also a candidate. For xx?pid=1&a=2 and name
        // pid, the parts are xx, pid=1 and a=2, and 1 is returned.
        for (String part : url.split("[?&]")) {
            if (part.startsWith(name + "=")) {
                // The first match wins, and the value is not URL-decoded.
                return part.substring(name.length() + 1);
            }
        }
        // A missing parameter gives an empty string, not null.
        return "";
    }

    public static void showLongToast(String msg) {
        showToast(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg) {
        showToast(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    // 非主线程调用时转到主线程显示
    private static void showToast(final Context context, final String msg, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        // A toast needs a Looper thread, so calls from worker threads are posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getUTF8String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the caller's stream after reading it to the end.
        in.close();
        // All bytes are collected before decoding, so multibyte characters split across buffer
        // reads still decode correctly.
        return out.toString("UTF-8");
    }
}
