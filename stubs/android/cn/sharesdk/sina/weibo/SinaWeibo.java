// Stand-in for ShareSDK's SinaWeibo platform (not served on Maven Central): only its name, for
// ShareSDK.getPlatform(SinaWeibo.NAME).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
