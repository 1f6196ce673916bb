package com.zaldevel.guoxue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.App;
import ui.dialog.Dialog_OpenLogin;

/** The Myself tab and the login screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static LoginActivity login(String name, String pw) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) a.findViewById(R.id.edtPassWord)).setText(pw);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    static void shows(View tab, String name, String member) {
        assertEquals(name, ((TextView) tab.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(member, ((TextView) tab.findViewById(R.id.tvMember)).getText().toString());
    }

    @Test
    public void myselfTabOpensScreensAndShowsWhoLoggedIn() throws Exception {
        StubServer server = App.server();
        ActivityController<MainActivity> c = App.startMain();
        MainActivity main = c.get();
        main.findViewById(R.id.rbTabMyself).performClick();
        View tab = main.findViewById(R.id.TabMyself);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnLogin).getVisibility());
        shows(tab, "", "未登录");
        int[] rows = {R.id.btnLogin, R.id.tvBuyMember, R.id.tvMessage, R.id.tvInviteuser, R.id.tvFreeback, R.id.tvSetting};
        String[] screens = {"Login", "BuyMember", "Message", "Inviteuser", "Freeback", "Setting"};
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("com.zaldevel.guoxue." + screens[i] + "Activity", next.getComponent().getClassName());
            if (i == 1) assertEquals("0", next.getStringExtra("LibraryId"));
        }

        login("", "x");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login("zhangsan", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = login("zhangsan", "bad");
        assertTrue(App.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(wrong.isFinishing());

        String name = "new" + System.nanoTime();
        LoginActivity reg = login(name, "pw1");
        assertTrue(App.until(reg::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertNotNull(server.store.find(server.store.users, "UserName", name));
        c.pause().resume();
        assertEquals(View.GONE, tab.findViewById(R.id.btnLogin).getVisibility());
        shows(tab, name, "普通用户");

        LoginActivity known = login("zhangsan", "123456");
        assertTrue(App.until(known::isFinishing));
        c.pause().resume();
        shows(tab, "zhangsan", "会员");
    }

    @Test
    public void otherLoginGoesThroughShareSdkWhichRefuses() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btnOtherLogin).performClick();
        assertTrue(Dialog_OpenLogin.popupWin.isShowing());
        Dialog_OpenLogin.popupWin.getContentView().findViewById(R.id.layoutWXlogin).performClick();
        assertTrue(App.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(Dialog_OpenLogin.popupWin);
    }
}
