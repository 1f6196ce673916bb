// Stand-in for ShareSDK's Platform (not served on Maven Central): a sign-in platform (QQ, WeChat,
// Weibo). Sign-in services are not rebuilt here, so showUser() always refuses through the
// listener's onError.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        refuse(ACTION_USER_INFOR);
    }

    private void refuse(int action) {
        if (listener != null) {
            listener.onError(this, action, new Throwable("sign-in is not available"));
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
