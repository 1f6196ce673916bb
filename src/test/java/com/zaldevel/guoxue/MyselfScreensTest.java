/*
 * Robolectric tests of the Myself tab's feedback, invite and settings screens against the stub
 * server. Static helpers open a screen through setup and check the intent that a click started:
 * the share chooser, or a web page's url and title. Some tests change the shared server store and
 * restore it in finally. topBarSwitchIsHonouredOnNextStart alternates between restarting
 * MainActivity and toggling the top-bar setting, so each check sees what a fresh start reads.
 */
package com.zaldevel.guoxue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.zaldevel.baseclass.BaseApplication;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubserver.StubServer;
import support.App;
import ui.fragment.FragmentRecordTest;

/** The feedback, invite and settings screens of the Myself tab. */
@RunWith(RobolectricTestRunner.class)
public class MyselfScreensTest {

    static <T extends Activity> T open(Class<T> c) {
        // setup() runs the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Checks the last share handed user 1001's invite link to the share sheet. */
    static void sharedInvite() {
        // Takes the next activity the application started, which is expected to be the share
        // chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The inner share intent's text must end with the invite link for user 1001, so callers
        // log in as 1001.
        assertTrue(text.endsWith("ShareAppUrl.html&appname=guoxue&pid=1001"));
    }

    /** Clicks the view; checks the page it opened: its url's end and its title. */
    static void opened(Activity a, int view, String url, String title) {
        a.findViewById(view).performClick();
        // Reads the activity that this screen started, which carries the page's url and title as
        // extras.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith(url));
        assertEquals(title, web.getStringExtra("title"));
    }

    @Test
    public void feedbackNameCopiesAndQrImageIsCachedOnce() throws Exception {
        StubServer server = App.server();
        // Keeps the account's image name so the finally block can restore it for later tests.
        String image = server.store.account.get("GzhImage");
        File cache = new File(BaseApplication.SDcardCommDir + "ImageHead/gzh.jpg_");
        // Removes any earlier cached copy, so the first screen has to download the image and write
        // the cache.
        cache.delete();
        try {
            App.login("1001", "2");
            FreebackActivity a = open(FreebackActivity.class);
            // Request code 20 with empty permission and result arrays stands for a cancelled
            // request; the screen must still load.
            a.onRequestPermissionsResult(20, new String[0], new int[0]); // an interrupted request
            TextView name = a.findViewById(R.id.tvGzhName);
            ImageView qr = a.findViewById(R.id.ivGzhImage);
            assertTrue(App.until(() -> name.getText().toString().contains("【为你朗读国学】")));
            name.performClick();
            // The clipboard receives the bare name, without the brackets the label shows.
            assertEquals("为你朗读国学", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("公众号名称已经拷贝"));
            // Waits for both the shown image and the cache file on disk.
            assertTrue(App.until(() -> qr.getDrawable() != null && cache.exists()));

            server.store.account.put("GzhImage", "missing.png"); // the server has no such file now
            ImageView again = open(FreebackActivity.class).findViewById(R.id.ivGzhImage);
            // The server can no longer serve the image, so a second screen that still shows one
            // must have read it from the cache written above.
            assertTrue(App.until(() -> again.getDrawable() != null));
        } finally {
            server.store.account.put("GzhImage", image);
        }
    }

    @Test
    public void inviteSharesListsAndOpensCodeScreen() throws Exception {
        App.server();
        App.login("1001", "2");
        InviteuserActivity a = open(InviteuserActivity.class);
        a.findViewById(R.id.btnGotoInviteuser).performClick();
        sharedInvite();
        opened(a, R.id.btnListInviteuser, "WxStat/InviteuserList.html&userid=1001", "邀请列表");
        a.findViewById(R.id.btnInputInviteuser).performClick();
        assertEquals(InviteinputActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteCodeIsCheckedThenShowsTheInviter() throws Exception {
        StubServer server = App.server();
        // The returned map is the server's own user row; the check on InviterID further down reads
        // it after the screen has changed it.
        Map<String, String> user = FragmentRecordTest.user(server, "1904");
        App.login("1904", "1");
        InviteinputActivity a = open(InviteinputActivity.class);
        EditText code = a.findViewById(R.id.edtContext);
        TextView shown = a.findViewById(R.id.tvContext);
        ImageView icon = a.findViewById(R.id.ivImageType);
        // Waits until the screen sets its invite icon, which shows it has loaded.
        assertTrue(App.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.yaoqin));
        assertEquals(View.VISIBLE, code.getVisibility());
        // Each pair is an entered code and the toast it must produce: an empty code, then a code
        // that matches no user.
        String[][] tries = {{"", "您没有输入邀请码。"}, {"99999", "输入的邀请码错误"}};
        for (String[] t : tries) {
            code.setText(t[0]);
            a.findViewById(R.id.btnInputInviteuser).performClick();
            assertTrue(App.until(() -> t[1].equals(ShadowToast.getTextOfLatestToast())));
        }
        // User 1001's id, used as a valid invite code.
        code.setText("1001");
        a.findViewById(R.id.btnInputInviteuser).performClick();
        assertTrue(App.until(() -> "已经接受「zhangsan」的邀请".equals(shown.getText().toString())));
        // After acceptance the code field is hidden.
        assertEquals(View.GONE, code.getVisibility());
        assertEquals("1001", user.get("InviterID"));
        // A new screen reloads the accepted inviter from the server rather than keeping it in the
        // activity.
        TextView again = open(InviteinputActivity.class).findViewById(R.id.tvContext);
        assertTrue(App.until(() -> "已经接受「zhangsan」的邀请".equals(again.getText().toString())));
    }

    @Test
    public void settingsRowsAndNoTopBarForIssueI() throws Exception {
        App.server();
        App.login("1001", "2");
        SettingActivity a = open(SettingActivity.class);
        // App.login stores TheIssue "I", and with it the top-bar row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.LayoutClose).getVisibility());
        a.findViewById(R.id.LayoutPermission).performClick();
        // The permission row opens a standard AlertDialog, not a SweetAlert one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.LayoutShare).performClick();
        sharedInvite();
        opened(a, R.id.LayoutXieyi, "ShowNews.html&pid=22", "软件服务协议");
        opened(a, R.id.LayoutYinsi, "ShowNews.html&pid=21", "隐私政策");
    }

    /** Confirms the top-bar dialog of a new settings screen; returns the row's label afterwards. */
    static String toggleTopBar() {
        SettingActivity a = open(SettingActivity.class);
        // Requires the row to be visible; topBarSwitchIsHonouredOnNextStart arranges that by
        // giving the server user TheIssue "T".
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutClose).getVisibility());
        a.findViewById(R.id.LayoutClose).performClick();
        // Confirms the SweetAlert dialog through the library's own confirm button id.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return ((TextView) a.findViewById(R.id.tvClose)).getText().toString();
    }

    /** The home tab's banner after a new start of the app, once its data had time to come. */
    static int homeBanner() throws Exception {
        MainActivity main = App.startMain().get();
        // Each until(() -> true) idles the looper once for 50 ms and then returns. Forty rounds
        // therefore give 2 s of looper time, plus 40 × 25 ms = 1 s of real time for the app's
        // threads.
        for (int k = 0; k < 40; k++) {
            App.until(() -> true);
            Thread.sleep(25);
        }
        return main.findViewById(R.id.TabHome).findViewById(R.id.layoutAd).getVisibility();
    }

    @Test
    public void topBarSwitchIsHonouredOnNextStart() throws Exception {
        // Gives the server's user 1905 TheIssue "T", so the settings screen offers the top-bar
        // switch.
        FragmentRecordTest.user(App.server(), "1905").put("TheIssue", "T");
        App.login("1905", "1");
        assertEquals(View.VISIBLE, homeBanner());
        // Closing the top bar hides the home banner at the next start; the second toggle reopens
        // it.
        assertEquals("顶部显示(已关闭)", toggleTopBar());
        assertEquals(View.GONE, homeBanner());
        assertEquals("顶部显示(未关闭)", toggleTopBar());
        assertEquals(View.VISIBLE, homeBanner());
    }
}
