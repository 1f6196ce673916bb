/*
 * Robolectric tests of StudyMainActivity, the screen of one classic, run against the stub server.
 * open starts it with a pId extra and waits for the title the server sends. rows, res and pull
 * read the list size, read an image's resource, and send a finger drag. The tests cover the
 * chapter and memo tabs, the top link, collecting before and after login, recreation, and list
 * paging together with the last-read bar. Any rows the tests add to the stub store are removed in
 * finally.
 */
package ui.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.guoxue.LoginActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import support.App;
import ui.baseform.WeburlActivity;

@RunWith(RobolectricTestRunner.class)
public class StudyMainActivityTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
    }

    /** StudyMainActivity as openStudyMain starts it, once its title has come. */
    static StudyMainActivity open(String id) {
        // setup runs create, start and resume. The title arrives from the server, so the wait is
        // needed before any assertion.
        StudyMainActivity m = Robolectric.buildActivity(StudyMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyMainActivity.class).putExtra("pId", id)).setup().get();
        waitFor(() -> ((TextView) m.findViewById(R.id.tvTitle)).length() > 0);
        return m;
    }

    /**
     * Wrapping App.until in assertTrue makes a wait that times out fail the test.
     */
    static void waitFor(Callable<Boolean> cond) {
        assertTrue(App.until(cond));
    }

    static int rows(StudyMainActivity m) {
        ListView lv = m.findViewById(R.id.lvDatalist);
        // Returns 0 while the list or its adapter is missing, so a wait can poll before the list
        // is built.
        return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static int res(View iv) {
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    /** A finger drag of dy pixels on the pull-to-refresh list (negative: pull up). */
    static void pull(View v, int dy) {
        // DOWN at (100, 200), then 10 MOVE events of dy / 10 each, then UP at 200 + dy after 120
        // ms. For dy = -400, the finger rises 40 px per step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    @Test
    public void classicShowsTabsLinkAndCollects() {
        StudyMainActivity m = open("2001");
        assertEquals("论语", ((TextView) m.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(R.drawable.gx2001, res(m.findViewById(R.id.ivImageIcon)));
        View content = m.findViewById(R.id.layout_content);
        waitFor(() -> App.texts(content).contains("为政第二"));
        String memo = "《论语》记孔子及其弟子言行，儒家经典之一。";
        // Only the chapter list shows at first. The memo appears only after tab_memo is clicked,
        // and the chapters are then gone.
        assertFalse(App.texts(content).contains(memo));
        m.findViewById(R.id.tab_memo).performClick();
        waitFor(() -> App.texts(content).contains(memo) && !App.texts(content).contains("为政第二"));

        TextView link = m.findViewById(R.id.tvtopGx);
        assertEquals("论语简介", link.getText().toString());
        link.performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WeburlActivity.class.getName(), web.getComponent().getClassName());
        // The link opens WeburlActivity with pid=26, at an address built from the stub's port.
        assertEquals("http://127.0.0.1:" + server.port + "/indexrun.php?s=/AppCom/Index/ShowNews.html&pid=26", web.getStringExtra("url"));

        View star = m.findViewById(R.id.ivCollect);
        assertEquals(R.drawable.collect_default, res(star));
        star.performClick();
        // A logged-out click on the star leads to the login screen and collects nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        App.login("1001", "2");
        star.performClick();
        waitFor(() -> res(star) == R.drawable.collect_focused);
        // After login the star turns focused, and the server holds a collect with RelateID 2001
        // for user 1001.
        Map<String, String> c = server.store.find(server.store.collects, "RelateID", "2001");
        assertEquals("1001", c.get("UserID"));
        star.performClick();
        waitFor(() -> res(star) == R.drawable.collect_default);
        // contains compares maps by their entries, so this checks the collect record was removed,
        // not merely changed.
        assertFalse(server.store.collects.contains(c));
    }

    /** Turned (recreated): the list and memo come back rebuilt, once, and the tabs still switch between them. */
    @Test
    public void recreatedScreenShowsOneListAndItsMemo() {
        // The controller is kept so recreate can be called on it.
        ActivityController<StudyMainActivity> c = Robolectric.buildActivity(StudyMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyMainActivity.class).putExtra("pId", "2001")).setup();
        waitFor(() -> App.texts(c.get().findViewById(R.id.layout_content)).contains("为政第二"));
        // recreate returns a new activity with new views, so content is looked up again from m.
        StudyMainActivity m = c.recreate().get();
        View content = m.findViewById(R.id.layout_content);
        waitFor(() -> ((TextView) m.findViewById(R.id.tvTitle)).length() > 0 && App.texts(content).contains("为政第二"));
        m.findViewById(R.id.tab_memo).performClick();
        waitFor(() -> App.texts(content).contains("《论语》记孔子及其弟子言行，儒家经典之一。"));
        // After the memo tab is clicked, no chapter text remains. So only one rebuilt list was
        // added.
        assertFalse(App.texts(content).contains("为政第二"));
    }

    @Test
    public void topLinkOnlyWithDetailTitleAndIssueI() {
        StudyMainActivity noTitle = open("2002");
        waitFor(() -> rows(noTitle) > 0);
        // Classic 2002 gets no top link. For 2001, the link is hidden once the saved user's
        // TheIssue is "A" rather than "I".
        assertEquals(View.GONE, noTitle.findViewById(R.id.tvtopGx).getVisibility());
        XmlGetRegAppLogin u = new XmlGetRegAppLogin();
        u.SysID = "1002";
        u.TheIssue = "A";
        // The user is saved directly rather than logged in through the server, so only TheIssue
        // changes for the next screen.
        BaseApplication.getInstance().SaveUserMember(u);
        StudyMainActivity other = open("2001");
        waitFor(() -> rows(other) > 0);
        assertEquals(View.GONE, other.findViewById(R.id.tvtopGx).getVisibility());
    }

    @Test
    public void readingsPageByPullAndLastReadReopens() {
        List<Map<String, String>> extra = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Twelve copies of reading 3005 get ids 3941 to 3952 and titles 补篇1 to 补篇12. That
            // makes classic 2002 long enough to have a second page.
            Map<String, String> l = new HashMap<>(server.store.find(server.store.langdu, "SysID", "3005"));
            l.put("SysID", String.valueOf(3940 + i));
            l.put("Title", "补篇" + i);
            extra.add(l);
        }
        // A copy of user 1002 under the new id 9302 gives a user with no reading history. So the
        // last-read bar starts hidden.
        Map<String, String> me = new HashMap<>(server.store.user("1002"));
        me.put("SysID", "9302");
        server.store.langdu.addAll(extra);
        server.store.users.add(me);
        try {
            App.login("9302", "1");
            StudyMainActivity m = open("2002");
            waitFor(() -> rows(m) == 10);
            assertEquals(View.GONE, m.findViewById(R.id.layout_Read).getVisibility());
            PullToRefreshScrollView prs = m.findViewById(R.id.prsDataList);
            prs.getRefreshableView().scrollTo(0, 100000);
            // The scroll to the bottom comes first, because a pull up only asks for the next page
            // at the list's end.
            pull(prs, -400);
            // The second page brings the count from 10 to 14.
            waitFor(() -> rows(m) == 14);

            ((ListView) m.findViewById(R.id.lvDatalist)).getChildAt(0).performClick();
            Intent show = shadowOf(m).getNextStartedActivity();
            assertEquals("3004", show.getStringExtra("pLangduId"));
            // Opening the reading screen is what records 3004 as this user's last read, once its
            // title has loaded.
            StudyShowActivity s = Robolectric.buildActivity(StudyShowActivity.class, show).setup().get();
            waitFor(() -> StudyShowActivityTest.title(s).equals("大学之道"));

            prs.getRefreshableView().scrollTo(0, 0);
            pull(prs, 400);
            // Pulling down at the top reloads page one. The reply then brings the last-read bar
            // with that reading's title.
            waitFor(() -> rows(m) == 10 && m.findViewById(R.id.layout_Read).getVisibility() == View.VISIBLE);
            assertEquals("大学之道", ((TextView) m.findViewById(R.id.tvReadTitle)).getText().toString());
            m.findViewById(R.id.layout_Read).performClick();
            Intent again = shadowOf(m).getNextStartedActivity();
            assertEquals("3004", again.getStringExtra("pLangduId"));
            // The reopened reading carries the 10 rows of the reloaded page as its list.
            assertEquals(10, ((List<?>) again.getSerializableExtra("datalist")).size());
        } finally {
            server.store.langdu.removeAll(extra);
            server.store.users.remove(me);
        }
    }
}
