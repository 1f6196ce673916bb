/*
 * Static flags for pending alerts, kept in the shared app config preferences. InsetAppWarn sets a
 * flag, DeleteAppWarn removes it, and getAppWarn reads it, giving false when it is absent.
 */
package com.zaldevel.commhelper;

import android.content.SharedPreferences;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 提醒标记（新版本、消息、论坛），保存在 SharedPreferences 中
 */
public class AppWarnHelper {
    public enum AppWarnEnum {
        newver, message, forum
    }

    private static SharedPreferences getShare() {
        return BaseApplication.getInstance().getSharedPreferences(BaseApplication.Share_AppConfig_Tag, BaseApplication.Share_Mode);
    }

    private static String getKey(AppWarnEnum warn) {
        // The key comes from the enum name, so forum becomes Map_Share_AppWarn_forum; renaming a
        // constant orphans any stored flag.
        return "Map_Share_AppWarn_" + warn.name();
    }

    public static void InsetAppWarn(AppWarnEnum warn) {
        getShare().edit().putBoolean(getKey(warn), true).commit();
    }

    public static void DeleteAppWarn(AppWarnEnum warn) {
        getShare().edit().remove(getKey(warn)).commit();
    }

    public static boolean getAppWarn(AppWarnEnum warn) {
        return getShare().getBoolean(getKey(warn), false);
    }
}
