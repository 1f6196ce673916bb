package com.zaldevel.baseclass;

/**
 * 基础常量
 */
public class BaseConstants {
    // 服务器地址，以"/"结尾；默认指向本机的服务，可用 -Dguoxue.home=... 改写
    public static final String App_HomePage = System.getProperty("guoxue.home", "http://127.0.0.1:8090/");
}
