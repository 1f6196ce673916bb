// Stand-in for ShareSDK's ShareSDK entry class (not served on Maven Central): getPlatform(name) gives
// the platform of that name (QQ.NAME, Wechat.NAME, SinaWeibo.NAME), whose sign-in refuses.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
