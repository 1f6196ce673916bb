package com.zaldevel.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.StubServer;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        server.store.version.put("VerName", "1.0");
        server.store.version.put("UpdateType", "0");
    }

    @Test
    public void firstStartAsksPrivacyOnceAndTabsSwitch() {
        MainActivity main = App.startMain().get();
        Intent yinsi = shadowOf(main).getNextStartedActivity();
        assertEquals(YinsiActivity.class.getName(), yinsi.getComponent().getClassName());
        Activity y = Robolectric.buildActivity(YinsiActivity.class, yinsi).setup().get();
        y.findViewById(R.id.btnAgree).performClick();
        assertTrue(y.isFinishing());

        MainActivity again = App.startMain().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertTrue(next == null || !YinsiActivity.class.getName().equals(next.getComponent().getClassName()));

        TabHost tabs = again.findViewById(android.R.id.tabhost);
        String[][] tabIds = {{"record", "" + R.id.rbTabRecord}, {"forum", "" + R.id.rbTabForum},
                {"myself", "" + R.id.rbTabMyself}, {"home", "" + R.id.rbTabHome}};
        for (String[] t : tabIds) {
            RadioButton rb = again.findViewById(Integer.parseInt(t[1]));
            rb.performClick();
            assertEquals(t[0], tabs.getCurrentTabTag());
            assertTrue(rb.isChecked());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        for (int tab : new int[] {R.id.rbTabHome, R.id.rbTabRecord, R.id.rbTabForum, R.id.rbTabMyself}) {
            MainActivity main = App.startMain().get();
            main.findViewById(tab).performClick();
            ShadowToast.reset();
            main.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    /** The Myself tab's icon: the badge version or the plain one. */
    static int myselfIcon(MainActivity main) {
        RadioButton rb = main.findViewById(R.id.rbTabMyself);
        return shadowOf(rb.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void versionCheckSetsBadgeAndAsksToUpgrade() {
        App.login("1001", "2");
        ActivityController<MainActivity> c = App.startMain();
        App.until(() -> AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message));
        c.pause().resume();
        assertEquals(R.drawable.main_button_myself, myselfIcon(c.get()));
        assertNull(ShadowDialog.getLatestDialog());

        server.store.version.put("VerName", "9.9");
        server.store.version.put("UpdateType", "1");
        ActivityController<MainActivity> d = App.startMain();
        assertTrue(App.until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.pause().resume();
        assertEquals(R.drawable.main_button_myself_new, myselfIcon(d.get()));
    }

    @Test
    public void loggedInUserGetsMembershipAndMessageBadge() {
        Map<String, String> lisi = server.store.user("1002");
        lisi.put("UserRank", "2");
        try {
            App.login("1002", "1");
            assertEquals("NoMember", GlobalApp.getGlobalApp().ifMember());
            ActivityController<MainActivity> c = App.startMain();
            assertTrue(App.until(() -> "YesMember".equals(GlobalApp.getGlobalApp().ifMember())));
            assertTrue(App.until(() -> AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message)));
            c.get().findViewById(R.id.rbTabMyself).performClick();
            c.pause().resume();
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.tvMessageNew).getVisibility());
        } finally {
            lisi.put("UserRank", "1");
        }
    }
}
