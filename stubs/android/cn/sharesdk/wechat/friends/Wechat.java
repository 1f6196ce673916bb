// Stand-in for ShareSDK's Wechat platform (not served on Maven Central): only its name, for
// ShareSDK.getPlatform(Wechat.NAME).
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
