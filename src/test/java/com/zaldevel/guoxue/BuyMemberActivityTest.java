package com.zaldevel.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import app.calverio.GlobalApp;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.App;
import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_ShopPay;

@RunWith(RobolectricTestRunner.class)
public class BuyMemberActivityTest {
    static final String OK = "购买成功，重新打开APP，就可以使用了。";
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
    }

    BuyMemberActivity open(Intent it) {
        it.setClass(BaseApplication.getInstance(), BuyMemberActivity.class);
        return Robolectric.buildActivity(BuyMemberActivity.class, it).setup().get();
    }

    BuyMemberActivity openPlans() {
        BuyMemberActivity a = open(new Intent().putExtra("LibraryId", "0"));
        assertTrue(App.until(() -> text(a, R.id.tvARemark).contains("39.8")));
        return a;
    }

    static String text(BuyMemberActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String member() {
        return ((GlobalApp) BaseApplication.getInstance()).ifMember();
    }

    Map<String, String> order(String prefix) {
        for (Map<String, String> o : new ArrayList<>(server.store.orders))
            if (o.get("OrderNo").startsWith(prefix)) return o;
        return null;
    }

    /** 付款方式窗口里点一项 */
    static void pay(BuyMemberActivity a, int id) {
        a.findViewById(R.id.btnBuy).performClick();
        assertTrue(Dialog_ShopPay.popupWin.isShowing());
        Dialog_ShopPay.popupWin.getContentView().findViewById(id).performClick();
        assertNull(Dialog_ShopPay.popupWin);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** 服务器上某用户读 2001 的收费篇 3003 的回复 */
    static String charged(String uid) throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("UserID", uid);
        m.put("GuoxueId", "2001");
        m.put("LangduId", "3003");
        m.put("DataType", "current");
        HttpURLConnection c = (HttpURLConnection) new URL(BaseConstants.App_HomePage
                + "indexrun.php?s=/AppSaas/SGuoxue/getGuoxueDetail/" + CommFunClass.getHttpRequestXML(m)).openConnection();
        c.setRequestMethod("POST");
        return CommFunClass.getUTF8String(c.getInputStream());
    }

    @Test
    public void plansShowServerPricesAndLogThePayAndBuyOpensPayChoice() {
        App.login("1002", "1");
        int logs = server.store.payLogs.size();
        BuyMemberActivity a = openPlans();
        assertEquals("【终身会员】 限时 特价￥39.8元，原价398元", text(a, R.id.tvARemark));
        assertEquals("【一年会员】 限时 特价￥19.8元，原价198元", text(a, R.id.tvYRemark));
        assertEquals("【半年会员】 限时 特价￥12.0元，原价120元", text(a, R.id.tvHRemark));
        assertEquals("【一月会员】 限时 特价￥3.0元，原价30元", text(a, R.id.tvMRemark));
        assertTrue(App.until(() -> server.store.payLogs.size() > logs));
        Map<String, String> log = server.store.payLogs.get(logs);
        assertEquals("1002", log.get("UserID"));
        assertEquals("A", log.get("PayType"));

        a.findViewById(R.id.ckbBuyYMember).performClick();
        int[] ids = {R.id.ckbBuyAMember, R.id.ckbBuyYMember, R.id.ckbBuyHMember, R.id.ckbBuyMMember};
        for (int id : ids) assertEquals(id == R.id.ckbBuyYMember, ((CheckBox) a.findViewById(id)).isChecked());
        a.findViewById(R.id.btnBuy).performClick();
        assertTrue(Dialog_ShopPay.popupWin.isShowing());
        assertTrue(App.texts(Dialog_ShopPay.popupWin.getContentView()).contains("支付宝支付"));
        Dialog_ShopPay.popupWin.dismiss();

        // a screen closed with the window open: the next screen's Buy opens a window of its own
        ActivityController<BuyMemberActivity> gone = Robolectric.buildActivity(BuyMemberActivity.class, a.getIntent()).setup();
        gone.get().findViewById(R.id.btnBuy).performClick();
        gone.destroy();
        BuyMemberActivity b = openPlans();
        b.findViewById(R.id.btnBuy).performClick();
        assertSame(b, Dialog_ShopPay.popupWin.getContentView().getContext());
        Dialog_ShopPay.popupWin.dismiss();
    }

    @Test
    public void alipaySignsTheChosenPlanUnpaidKeepsRankPaidMakesMember() throws Exception {
        App.login("1002", "1");
        BuyMemberActivity a = openPlans();
        a.findViewById(R.id.ckbBuyHMember).performClick();
        pay(a, R.id.layoutZfb);
        assertTrue(App.until(() -> ShadowLog.getLogsForTag("zaldevel").stream()
                .anyMatch(l -> l.msg.startsWith("alipay 1002_zfb_hy_H_") && l.msg.contains("6001"))));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("NoMember", member());
        Map<String, String> o = order("1002_zfb_hy_H_");
        assertEquals("[国学]半年会员", o.get("Subject"));
        assertEquals("12.00", o.get("Price"));

        setPaid(true);
        try {
            pay(openPlans(), R.id.layoutZfb);
            assertTrue(App.until(() -> "YesMember".equals(member())));
            assertEquals("2", BaseApplication.getInstance().getSharedPreferences(BaseApplication.Share_AppConfig_Tag, 0)
                    .getString("Map_Share_AppConfig_UserRank", ""));
            assertEquals(OK, ShadowToast.getTextOfLatestToast());
        } finally {
            setPaid(false);
        }
    }

    /** The Alipay stand-in answers unpaid; only this test code sets it paid. */
    static void setPaid(boolean paid) throws Exception {
        Field f = PayTask.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, paid);
    }

    @Test
    public void wechatSendsTheServersOrderButNothingIsPaid() {
        App.login("1002", "1");
        pay(openPlans(), R.id.layoutWx);
        assertTrue(App.until(() -> order("1002_wx_hy_A_") != null));
        Map<String, String> o = order("1002_wx_hy_A_");
        assertEquals("[国学]终身会员", o.get("Body"));
        assertEquals("3980", o.get("Price"));
        // 真的 opensdk 找不到微信，sendReq 不付款
        assertTrue(App.until(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed"))));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("NoMember", member());
    }

    @Test
    public void libraryBoughtWithPointsOpensItsChargedReadings() throws Exception {
        App.login("1002", "1");
        Map<String, String> lisi = server.store.user("1002"), saved = new HashMap<>(lisi);
        List<Map<String, String>> reads = new ArrayList<>(server.store.reads);
        try {
            assertTrue(charged("1002").contains("<SysID>NoCharge</SysID>"));
            BuyMemberActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("guoxue://buymember?pid=2001")));
            assertTrue(App.until(() -> text(a, R.id.tvLibraryTitle).equals("论语")));
            assertTrue(App.texts(a.findViewById(R.id.layoutLibrary)).containsAll(Arrays.asList("您有100积分", "选择的题库需要30积分")));
            a.findViewById(R.id.btnBuy).performClick();
            assertTrue(App.until(a::isFinishing));
            assertEquals(OK, ShadowToast.getTextOfLatestToast());
            assertEquals("70", lisi.get("Points"));
            assertTrue(charged("1002").contains("<SysID>3003</SysID>"));
        } finally {
            lisi.clear();
            lisi.putAll(saved);
            server.store.reads.clear();
            server.store.reads.addAll(reads);
        }
    }

    @Test
    public void libraryRefusedForTooFewPointsHereOrOnTheServer() throws Exception {
        App.login("1003", "1");
        BuyMemberActivity a = open(new Intent().putExtra("LibraryId", "2001"));
        assertTrue(App.until(() -> text(a, R.id.tvSurplus).equals("您有10积分")));
        a.findViewById(R.id.btnBuy).performClick();
        assertEquals("你的积分太少，不能购买该题库！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // 显示时够，买时服务器上已不够：服务器拒绝
        App.login("1002", "1");
        Map<String, String> lisi = server.store.user("1002");
        BuyMemberActivity b = open(new Intent().putExtra("LibraryId", "2001"));
        assertTrue(App.until(() -> text(b, R.id.tvSurplus).equals("您有100积分")));
        lisi.put("Points", "5");
        try {
            b.findViewById(R.id.btnBuy).performClick();
            assertTrue(App.until(() -> "购买失败！".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(b.isFinishing());
            assertEquals("5", lisi.get("Points"));
            assertTrue(charged("1002").contains("<SysID>NoCharge</SysID>"));
        } finally {
            lisi.put("Points", "100");
        }
    }

    @Test
    public void agreementAndEarnPointsOpenTheirPages() {
        App.login("1002", "1");
        BuyMemberActivity a = openPlans();
        TextView xieyi = a.findViewById(R.id.tvXieyi);
        Spanned sp = (Spanned) xieyi.getText();
        sp.getSpans(0, sp.length(), ClickableSpan.class)[0].onClick(xieyi);
        assertPage(a, "16", "会员服务协议");
        a.findViewById(R.id.tvZhuan).performClick();
        assertPage(a, "2", "怎么赚积分");
    }

    static void assertPage(BuyMemberActivity a, String pid, String title) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(WeburlActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(BaseConstants.App_HomePage + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=" + pid, it.getStringExtra("url"));
        assertEquals(title, it.getStringExtra("title"));
    }

    @Test
    public void notLoggedInGoesToLogin() {
        BuyMemberActivity a = open(new Intent().putExtra("LibraryId", "0"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
