/*
 * Application subclass that stores itself in a static field during onCreate, so that plain classes
 * such as AppConstants can reach it through getGlobalApp. The status methods read login, rank and
 * wealth values from the shared AppConfig preferences, which are written elsewhere. They turn
 * those values into fixed status strings that callers compare against. The other methods report
 * the install channel and version, and open a share dialog whose results are written to the file
 * log.
 */
package app.calverio;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;

import java.util.HashMap;

/**
 * 全局应用,一些全局使用的方法放于此类
 */

public class GlobalApp extends BaseApplication  {
    /**
     * Null until onCreate runs, so getGlobalApp returns null before then.
     */
    private static GlobalApp mInstance;
    public static GlobalApp getGlobalApp()
    {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    //MarketName应用市场名称
    public String MarketName()
    {
        try {
            // Takes the channel from the CHANNEL_NAME manifest meta-data; only
            // NameNotFoundException falls back to the literal default.
            return getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("CHANNEL_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            return "acmesoft";
        }
    }

    //根据授权判断是否已经为会员
    public String ifMember()
    {
        try {
            SharedPreferences sharedLocal = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
            String sysUID = sharedLocal.getString("Map_Share_AppConfig_SysID", "");
            String MemRank = sharedLocal.getString("Map_Share_AppConfig_UserRank", "");
            String TheIssue = sharedLocal.getString("Map_Share_AppConfig_TheIssue", "I");
            // "T" takes priority over every other value, so SysID "" with TheIssue "T" still
            // returns YesMember.
            if (TheIssue.equals("T"))//当期会员
            {
                return "YesMember";//当期会员
            }
            if (TextUtils.isEmpty(sysUID)) {
                return "NoLogin";
            } else {
                // An id of "0" is treated the same as a missing id.
                if (sysUID.equals("0")) {
                    return "NoLogin";
                }
                // Only rank "1" means non-member; any other rank, including an empty one, gives
                // YesMember, e.g. SysID "57" with rank "" returns YesMember.
                if (MemRank.equals("1")) {
                    return "NoMember";
                } else {
                    return "YesMember";//会员
                }
            }
        }catch (Exception e)
        {
            // Any failure while reading the preferences is reported as not logged in.
            return "NoLogin";
        }
    }
    //检查是否可以使用APP,调用前必先登录，判断是否会员和是否赠币
    public  String ifRunApp()
    {
        try {
            SharedPreferences sharedLocal = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
            String sysUID = sharedLocal.getString("Map_Share_AppConfig_SysID", "");
            String MemRank = sharedLocal.getString("Map_Share_AppConfig_UserRank", "");
            String IfSendWealth = sharedLocal.getString("Map_Share_AppConfig_IfSendWealth", "0");
            // Users who are not rank "1" may always run the app; a rank "1" user is sorted by the
            // wealth count, so "3" gives YesSendwealth and "0" gives NoSendwealth.
            if (MemRank.equals("1")) {
                // A non-numeric IfSendWealth throws NumberFormatException, which the catch below
                // turns into "Error".
                if (Integer.parseInt(IfSendWealth) > 0) {
                    return "YesSendwealth";//非会员且已赠金过币
                } else {
                    return "NoSendwealth";//非会员还没有赠金
                }
            } else {
                return "YesRun";//会员可以使用APP
            }

        }catch (Exception e)
        {
            return "Error";//错误
        }
    }
    //检查是否可以使用APP,调用前必先登录，判断是否会员和是否赠币
    public  String ifRunAppCharge(String canCharge)
    {
        try {
            // A canCharge of "1" skips the preference checks entirely; a null canCharge throws
            // here and ends in "Error".
            if (canCharge.equals("1")) {
                return "YesRun";
            }
            SharedPreferences sharedLocal = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
            String sysUID = sharedLocal.getString("Map_Share_AppConfig_SysID", "");
            String MemRank = sharedLocal.getString("Map_Share_AppConfig_UserRank", "");
            String IfSendWealth = sharedLocal.getString("Map_Share_AppConfig_IfSendWealth", "0");
            if (MemRank.equals("1")) {
                if (Integer.parseInt(IfSendWealth) > 0) {
                    return "YesSendwealth";//非会员且已赠金过币
                } else {
                    return "NoSendwealth";//非会员还没有赠金
                }
            } else {
                return "YesRun";//会员可以使用APP
            }

        }catch (Exception e)
        {
            return "Error";//错误
        }
    }
    //版本名，前端需渠道和版本号
    public String getMarketver() {
        try {
            String version=CommFunClass.getAppVerName(this,getPackageName());
            // Joins the channel-based AppMarket with the version name, so channel xyz at version
            // 1.2 gives "g-xyz-1.2".
            return AppConstants.AppMarket + "-" + version;
        }catch (Exception e)
        {
            return "";
        }
    }
    //分享集成方法
    public void setOneKeyShare(String Title,String Content,String Url,String ImageUrl)
    {
        try {
            // Url serves both as the title link and as the shared link.
            OnekeyShare oks = new OnekeyShare();
            //标题
            oks.setTitle(Title);
            //标题链接
            oks.setTitleUrl(Url);
            //内容
            oks.setText(Content);
            //图片
            oks.setImageUrl(ImageUrl);
            //分享链接
            oks.setUrl(Url);
            //分享结果回调，写入日志
            oks.setCallback(new PlatformActionListener() {
                // Success and error are written to the file log with the platform and action code;
                // a cancel is ignored.
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    CommFunClass.addFilelog("platform:" + platform.toString() + "-int" + i);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    CommFunClass.addFilelog("platform:" + platform.toString() + "-int" + i + "-throwable"+throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            // 启动分享GUI
            oks.show(MobSDK.getContext());

        }catch (Exception e)
        {
            // Setup or display failures are logged and swallowed, so callers get no signal that
            // sharing failed.
            CommFunClass.addFilelog("Exception:"+e.getMessage());
            e.printStackTrace();
        }
    }
}
