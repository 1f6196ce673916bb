// Stand-in for ShareSDK's QQ platform (not served on Maven Central): only its name, for
// ShareSDK.getPlatform(QQ.NAME).
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
