/*
 * Application singleton that sets up the shared storage directory and device info at startup. It
 * keeps a list of live activities through lifecycle callbacks, and reads and writes user settings
 * in one private SharedPreferences file. GetBaseAppConfig returns a fresh snapshot of that file,
 * ifLogin derives login state from it, and the Save methods write the keys that BaseAppConfig
 * reads back. exitApp finishes each activity currently on the recorded list.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.mob.MobSDK;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础应用类：用户配置的读写、打开的页面记录
 */
public class BaseApplication extends Application {
    public static final String Share_AppConfig_Tag = "Share_AppConfig";
    public static final int Share_Mode = Context.MODE_PRIVATE;
    // 应用存储目录，以"/"结尾
    public static String SDcardCommDir;
    public static CommFunClass.PhoneInfo phoneinfo;

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static BaseApplication instance;
    /**
     * Activities are added when created and removed when destroyed, so the list holds those not
     * yet destroyed.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobSDK.init(this);
        // The external app files directory can be null when storage is unavailable; the internal
        // files directory is used instead.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The trailing slash lets callers append a file name directly, for example SDcardCommDir +
        // "log.txt".
        SDcardCommDir = dir.getAbsolutePath() + "/";
        // Only SDK, model and release are filled here; IMEI, IMSI and MAC keep their empty
        // defaults.
        phoneinfo = new CommFunClass.PhoneInfo();
        phoneinfo.SDK = String.valueOf(Build.VERSION.SDK_INT);
        phoneinfo.Model = Build.MODEL;
        phoneinfo.Release = Build.VERSION.RELEASE;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            // 其余生命周期不需记录
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private SharedPreferences getAppConfigShare() {
        return getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
    }

    public BaseAppConfig GetBaseAppConfig() {
        return new BaseAppConfig(getAppConfigShare());
    }

    // 已登录：SysID 不为空且不为"0"
    public boolean ifLogin() {
        // Reads a fresh snapshot on each call, so a login saved by SaveUserMember is seen at once.
        String sysID = GetBaseAppConfig().getSysID();
        // For example, "" or "0" gives false and "123" gives true.
        return !CommFunClass.IsEmpty(sysID) && !sysID.equals("0");
    }

    public void SaveUserMember(XmlGetRegAppLogin user) {
        // commit() writes synchronously, so an immediate ifLogin sees the new SysID. UserRank and
        // IfSendWealth are stored here, but BaseAppConfig does not read them.
        getAppConfigShare().edit()
                .putString("Map_Share_AppConfig_SysID", user.SysID)
                .putString("Map_Share_AppConfig_UserName", user.UserName)
                .putString("Map_Share_AppConfig_UserRank", user.UserRank)
                .putString("Map_Share_AppConfig_TheIssue", user.TheIssue)
                .putString("Map_Share_AppConfig_IfSendWealth", user.IfSendWealth)
                .commit();
    }

    public void SaveUserRank(String userRank) {
        getAppConfigShare().edit().putString("Map_Share_AppConfig_UserRank", userRank).commit();
    }

    public void SaveIfTuijian(boolean tuijian) {
        getAppConfigShare().edit().putBoolean("Map_Share_AppConfig_Tuijian", tuijian).commit();
    }

    public void SaveYinsi(boolean yinsi) {
        getAppConfigShare().edit().putBoolean("Map_Share_AppConfig_Yinsi", yinsi).commit();
    }

    // 关闭所有打开的页面
    public void exitApp(Context context) {
        // Iterates over a copy, so removals made by the destroy callback cannot disturb this loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
