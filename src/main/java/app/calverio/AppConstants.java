/*
 * Holds the string constants that identify this app to its server, and builds server endpoint URLs
 * by adding request paths to App_HomePage, which comes from BaseConstants. AppMarket is computed
 * when the class is first loaded, by calling into the GlobalApp instance. So this class must not
 * be touched before GlobalApp.onCreate has stored that instance.
 */
package app.calverio;

import com.zaldevel.baseclass.BaseConstants;

/**
 * 这里定义应用程序需要的常量
 */
public class AppConstants extends BaseConstants {
    //每个应用程序必须有的变量，要设置正确
    public static final String AppMarket="g-" + GlobalApp.getGlobalApp().MarketName();//市场名称
    /**
     * Server-side identifiers and prefixes; AppPrefix and URLPrefix are placed into the share URLs
     * further down.
     */
    public static final String ServerAppID="100002";
    public static final String AppPrefix= "guoxue";
    public static final String URLPrefix="SGuoxue";

    public static final String App_WxAppID="YOUR_WX_APP_ID";
    public static final String AppPayID="22";//支付使用的appid
    /**
     * The pay and member endpoints share one entry script and differ only in the route after
     * "s=/".
     */
    public static final String AppPayZfbUrl= App_HomePage + "indexrun.php?s=/" + "AppPay/ApiPayZfb";
    public static final String AppPayWxUrl= App_HomePage + "indexrun.php?s=/" + "AppPay/ApiPayWx";
    public static final String AppGetMemberUrl= App_HomePage + "indexrun.php?s=/" + "AppPay/ApiGetMember";

    public static final String AppPayName="国学";//支付使用的应用名称
    public static final String FileRecord="Record";//应用文件夹

    //*************************以下为评论模块**************************************
    public static final String DownloadID="100002";//文件下载的应用ID
    public static final String New_ZhuanID="2";//专题使用
    public static final String New_YisiID="21";//义理&&阅读使用
    public static final String New_XieyiID="22";//协议使用
    public static final String New_HelpID="23";//关于使用
    public static final String App_AppComUrl= App_HomePage + "indexrun.php?s=/" + "AppCom/Api";
    public static final String App_AppOprUrl= App_HomePage + "indexrun.php?s=/" + "AppSaas/Api";
    /**
     * The %s placeholders in these URLs are meant for String.format; here it takes the user id,
     * and in ShowNews it takes the pid.
     */
    public static final String App_DaySignUrl= App_HomePage + "indexrun.php?s=/AppCom/Index/SignList.html&userid=%s";//每日签到
    public static final String App_ShownewsUrl= App_HomePage + "indexrun.php?s=/"+"AppCom/Index/ShowNews.html&pid=%s";
    //分享地址使用
    public static final String App_ShareUserUrl= App_HomePage + "indexrun.php?s=/" + "AppCom/Index/ShareAppUrl.html&appname="+ AppPrefix +"&pid=%s";//分享URL
    /**
     * Here the pid fills a path segment rather than a query value, so the result looks like
     * ShareForum/pid/5.html.
     */
    public static final String App_ForumUrl= App_HomePage + "indexrun.php?s=/" +"AppSaas/"+ URLPrefix +"/ShareForum/pid/%s.html";//分享,论坛
    public static final String App_ShareImageUrl= App_HomePage +"BSkin/AppRes/images/"+ AppPrefix +"/sharelogo.png";//分享图片
}
