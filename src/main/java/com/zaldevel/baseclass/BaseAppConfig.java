/*
 * Read-only snapshot of user settings, taken from SharedPreferences when it is constructed. The
 * fields are final, so later writes are not seen; callers build a new instance to read them.
 */
package com.zaldevel.baseclass;

import android.content.SharedPreferences;

/**
 * 应用配置（用户信息与开关），从 SharedPreferences 读出
 */
public class BaseAppConfig {
    private final String SysID;
    private final String UserName;
    private final String TheIssue;
    private final boolean Tuijian;
    private final boolean Yinsi;

    public BaseAppConfig(SharedPreferences sp) {
        SysID = sp.getString("Map_Share_AppConfig_SysID", "");
        UserName = sp.getString("Map_Share_AppConfig_UserName", "");
        // A missing issue flag defaults to "I", the non-current-member value.
        TheIssue = sp.getString("Map_Share_AppConfig_TheIssue", "I");
        // The recommendation bar defaults to shown, and privacy consent defaults to not given.
        Tuijian = sp.getBoolean("Map_Share_AppConfig_Tuijian", true);
        Yinsi = sp.getBoolean("Map_Share_AppConfig_Yinsi", false);
    }

    public String getSysID() {
        return SysID;
    }

    public String getUserName() {
        return UserName;
    }

    // I-非当期会员  T-当期会员
    public String getTheIssue() {
        return TheIssue;
    }

    // 是否显示首页、论坛的推荐栏
    public boolean getTuijian() {
        return Tuijian;
    }

    // 是否已同意隐私协议
    public boolean getYinsi() {
        return Yinsi;
    }
}
