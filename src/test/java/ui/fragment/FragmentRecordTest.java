/*
 * Robolectric test of the record tab. add, user and read fill the stub server's tables. The test
 * then logs in, opens the tab and drives its pull-to-refresh list with the synthetic drags of
 * pull. It checks paging by ten rows, reloading, what each row opens, pulls while offline, tab
 * switching and the empty collect list. chosen checks which tab is highlighted.
 */
package ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.guoxue.*;

import data.entity.XmlGuoxueList;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class FragmentRecordTest {

    /** Adds a record to a server table: kv pairs, each field name followed by its value. */
    public static Map<String, String> add(List<Map<String, String>> t, String... kv) {
        // A LinkedHashMap keeps the fields in the order given. An odd number of kv arguments fails
        // at kv[i + 1]. The map is returned so callers can change or remove the record later.
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        t.add(m);
        return m;
    }

    /** A new server user of rank 1. */
    public static Map<String, String> user(StubServer s, String id) {
        return add(s.store.users, "SysID", id, "UserName", "u" + id, "UserRank", "1", "TheIssue", "I", "IfSendWealth", "0");
    }

    static void read(List<Map<String, String>> t, String id, String type, String rid, String gid) {
        // Each reading belongs to user 1901. The title "t" + id lets the assertions find a row by
        // its record id.
        add(t, "SysID", id, "UserID", "1901", "ShowType", type, "RelateID", rid, "GuoxueId", gid, "Title", "t" + id, "CreateTime", "2024-05-01 10:00");
    }

    /** A user's drag on the list: up at its end asks the next page, down at its top reloads. */
    public static void pull(PullToRefreshScrollView v, boolean up) {
        // The list is scrolled to the matching edge first. Scrolling to 100000 simply ends at the
        // bottom.
        v.getRefreshableView().scrollTo(0, up ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        // The finger starts at mid-height, and 22 events are sent: DOWN at i = 0, MOVE for 1 to
        // 20, and UP at 21. Each step moves 20 px, so by the UP event the finger has travelled 420
        // px, upward for a pull up.
        float y = v.getHeight() / 2f;
        for (int i = 0; i <= 21; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y + (up ? -20 : 20) * i, 0));
    }

    /** The chosen tab is highlighted and underlined, the other not. */
    static void chosen(View tab, int on, int onLine, int off, int offLine) {
        // The text colours are given as hex strings, so the tab labels' colours must match them
        // exactly.
        assertEquals(Color.parseColor("#FECC65"), ((TextView) tab.findViewById(on)).getCurrentTextColor());
        assertEquals(Color.parseColor("#2B5553"), ((TextView) tab.findViewById(off)).getCurrentTextColor());
        assertEquals(View.VISIBLE, tab.findViewById(onLine).getVisibility());
        assertEquals(View.GONE, tab.findViewById(offLine).getVisibility());
    }

    @Test
    public void readsPageReloadOpenAndEmptyCollects() throws Exception {
        StubServer server = App.server();
        List<Map<String, String>> reads = server.store.reads;
        user(server, "1901");
        // Twelve readings, with ids 98001 to 98012, fill one full page and part of a second.
        for (int i = 1; i <= 12; i++) read(reads, "" + (98000 + i), "2", "3001", "2001");
        App.login("1901", "1");
        MainActivity main = App.startMain().get();
        main.findViewById(R.id.rbTabRecord).performClick();
        View tab = main.findViewById(R.id.TabRecord), noData = tab.findViewById(R.id.tvShowNoData);
        ListView list = tab.findViewById(R.id.lvDatalist);
        PullToRefreshScrollView prs = tab.findViewById(R.id.prsDataList);
        // The first page holds 10 rows, and all 10 must be laid out before their children can be
        // clicked.
        assertTrue(App.until(() -> list.getCount() == 10 && list.getChildCount() == 10));
        assertEquals(View.GONE, noData.getVisibility());
        chosen(tab, R.id.tvrecord, R.id.vlrecord, R.id.tvcollect, R.id.vlcollect);

        // Pulling up at the end loads the second page, which adds the remaining 2 rows for a total
        // of 12.
        pull(prs, true);
        assertTrue(App.until(() -> list.getCount() == 12 && !prs.isRefreshing()));
        // A new reading of type "1" is added. The pull down then reloads page one, showing 10 rows
        // with the new one first.
        read(reads, "98020", "1", "2002", "2002");
        pull(prs, false);
        assertTrue(App.until(() -> list.getCount() == 10 && list.getChildCount() == 10
                && "t98020".equals(((XmlGuoxueList) list.getItemAtPosition(0)).Title)));
        // Row 0 is of type "1" and opens the classic by its GuoxueId. Row 1 is of type "2" and
        // opens the reading by its RelateID 3001.
        list.getChildAt(0).performClick();
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals("ui.guoxue.StudyMainActivity", study.getComponent().getClassName());
        assertEquals("2002", study.getStringExtra("pId"));
        list.getChildAt(1).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals("ui.guoxue.StudyShowActivity", show.getComponent().getClassName());
        assertEquals("3001", show.getStringExtra("pLangduId"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(prs, true);    // offline: the indicator stops, and once online the same page is asked again
        assertTrue(App.until(() -> !prs.isRefreshing()));
        shadowOf(cm).setActiveNetworkInfo(net);
        pull(prs, true);
        // 13 rows are the 10 reloaded rows plus the 3 left on page two. So the page that failed
        // while offline was asked for again.
        assertTrue(App.until(() -> list.getCount() == 13 && !prs.isRefreshing()));

        // tabs switched and the next page pulled before their replies are handled: each reply for its own type and page
        tab.findViewById(R.id.tab_collect).performClick();
        tab.findViewById(R.id.tab_record).performClick();
        // The sleep lets both tab requests go out before the next-page pull, so their replies can
        // arrive out of order.
        Thread.sleep(500);
        pull(prs, true);
        assertTrue(App.until(() -> !prs.isRefreshing()));
        // Still 13 rows, ending with t98001. So no collect rows and no duplicate page were mixed
        // into the list.
        assertEquals(13, list.getCount());
        assertEquals("t98001", ((XmlGuoxueList) list.getItemAtPosition(12)).Title);

        tab.findViewById(R.id.tab_collect).performClick();
        chosen(tab, R.id.tvcollect, R.id.vlcollect, R.id.tvrecord, R.id.vlrecord);
        // User 1901 has no collects, so the list is hidden and the no-data text is shown.
        assertTrue(App.until(() -> list.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, noData.getVisibility());
        pull(prs, true);    // no further collects: the reading rows stay hidden
        assertTrue(App.until(() -> !prs.isRefreshing()));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, noData.getVisibility());
    }
}
