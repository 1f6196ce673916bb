/*
 * Robolectric tests of the messages screen against the stub server. Each test seeds message rows
 * into the server's store and logs in a new user. It then opens the screen and uses App.until to
 * wait for the list to fill before it drives the send dialog and pull-to-refresh. The helpers
 * message, open and send all read the server field, so each test assigns it before calling any of
 * them.
 */
package com.zaldevel.guoxue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragment.FragmentRecordTest.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.App;
import ui.dialog.Dialog_SendMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Set on the first line of each test; it stays null until then.
     */
    StubServer server;

    void message(String id, String from, String to) {
        // Seeds one unread message: `from` becomes CreateID and `to` becomes FriendID. MContext is
        // "m" plus the id, so id "7922" is stored as "m7922" and can be found by that text later.
        add(server.store.messages, "SysID", id, "MContext", "m" + id, "IfRead", "0", "FriendID", to, "CreateID", from, "CreateTime", "2024-05-01");
    }

    /** A new user's messages screen, once it shows n rows. */
    ListView open(String uid, int n) throws Exception {
        user(server, uid);
        App.login(uid, "1");
        ListView list = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.lvDatalist);
        // Waits for both the adapter count and the laid-out child views to reach n, so callers can
        // use getChildAt(i) right away.
        assertTrue(App.until(() -> list.getCount() == n && list.getChildCount() == n));
        return list;
    }

    /** Sends text from the open dialog (titled title); returns the stored message. */
    Map<String, String> send(String title, String text) {
        // Expects a dialog to be open already, since popupWin is read without a null check.
        View v = Dialog_SendMessage.popupWin.getContentView();
        assertEquals(title, ((TextView) v.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) v.findViewById(R.id.edtContext)).setText(text);
        v.findViewById(R.id.btnSave).performClick();
        // With empty text the wait stops after the first round, because the dialog is expected to
        // refuse it. Otherwise the wait runs until the server stores the text. A timeout here is
        // not asserted, so a missing message shows up as a null return.
        App.until(() -> text.isEmpty() || server.store.find(server.store.messages, "MContext", text) != null);
        return server.store.find(server.store.messages, "MContext", text);
    }

    @Test
    public void feedbackIsSentAndOthersMessagesAnswered() throws Exception {
        server = App.server();
        // Two rows: the user's own feedback to 10000, and a message to the user from 1001.
        message("7931", "1906", "10000");
        message("7932", "1001", "1906");
        ListView list = open("1906", 2);
        // Row 0 is the user's own message, which offers no reply; row 1, from someone else, does.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvReply).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvReply).getVisibility());
        View screen = list.getRootView();
        screen.findViewById(R.id.tvMenu).performClick();
        // An empty send keeps the dialog open, so the next send reuses the same popupWin.
        send("问题反馈", "");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("10000", send("问题反馈", "字太小了").get("FriendID"));
        // A successful send dismisses the dialog and clears the static popupWin.
        assertNull(Dialog_SendMessage.popupWin);
        pull((PullToRefreshScrollView) screen.findViewById(R.id.prsDataList), false);
        // After the refresh, the sent feedback appears as a third row.
        assertTrue(App.until(() -> list.getCount() == 3 && list.getChildCount() == 3));
        assertEquals("字太小了", ((TextView) list.getChildAt(2).findViewById(R.id.tvMContext)).getText().toString());

        // Clicking the other user's row opens the reply dialog.
        list.getChildAt(1).performClick();
        send("回复反馈", "");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        Map<String, String> reply = send("回复反馈", "好的");
        // The reply is addressed back to the sender, 1001, and created by the logged-in user,
        // 1906.
        assertEquals("1001", reply.get("FriendID"));
        assertEquals("1906", reply.get("CreateID"));

        // offline: the reply is not sent and the user is told
        shadowOf((ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getChildAt(1).performClick();
        View v = Dialog_SendMessage.popupWin.getContentView();
        ((EditText) v.findViewById(R.id.edtContext)).setText("离线");
        v.findViewById(R.id.btnSave).performClick();
        // Waits for the failure toast, because the send fails asynchronously.
        assertTrue(App.until(() -> "发送失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pullUpAppendsThePageAfterTheLastId() throws Exception {
        server = App.server();
        // Seeds twelve messages with ids 7911 to 7922, all to user 1903.
        for (int i = 11; i <= 22; i++) message("79" + i, "10000", "1903");
        // The first page shows 10 of the 12.
        ListView list = open("1903", 10);
        pull((PullToRefreshScrollView) list.getRootView().findViewById(R.id.prsDataList), true);
        assertTrue(App.until(() -> list.getCount() == 12));
        // Index 11 is the last seeded row, "m7922", so the appended page continues in the seeded
        // order.
        assertEquals("m7922", ((data.entity.XmlMessage) list.getItemAtPosition(11)).MContext);
    }
}
