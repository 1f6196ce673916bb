/*
 * Robolectric tests of the home tab of MainActivity, run against a stub server. Each test starts
 * the main screen and uses App.until to wait for the server's reply to fill the grid or banner. It
 * then clicks a view and checks the Intent the activity started. item, tap and icon find a grid
 * cell by its title text and read its click result or its icon resource. The tests that change the
 * stub's ad table or stop the server undo that in finally blocks, so the next test starts from the
 * same replies.
 */
package ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.guoxue.MainActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.guoxue.ShowAdActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.App;
import ui.baseform.WeburlActivity;
import ui.guoxue.StudyMainActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    /**
     * The stub server. Its port is part of every expected URL, and its store holds the tables the
     * app's requests are answered from.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
    }

    /** The grid item (icon over title) whose title is text, or null. */
    static View item(View v, String text) {
        // The search is depth first, and the first match in child order wins. A matching TextView
        // is the label, so its parent is returned: the cell that holds both the icon and the
        // title, which icon() reads.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (View) v.getParent();
        // The instanceof test sits in the loop condition, so a leaf view that is not a match skips
        // the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = item(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The grid is filled asynchronously, so tap first waits until the title shows up. The return
     * value is null when the click started no activity, as the 孟子 cell does before login.
     */
    static Intent tap(MainActivity main, String title) {
        View grid = main.findViewById(R.id.mGridViewPager);
        assertTrue(App.until(() -> item(grid, title) != null));
        // Clearing first means the returned Intent can only come from this click, not from one
        // queued by an earlier step.
        shadowOf(main).clearNextStartedActivities();
        item(grid, title).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static int icon(MainActivity main, String title) {
        // Assumes the cell's first child is its ImageView. getCreatedFromResId gives the drawable
        // resource the image was built from. There is no waiting here, so callers use it only
        // after the grid has loaded.
        ImageView iv = (ImageView) ((ViewGroup) item(main.findViewById(R.id.mGridViewPager), title)).getChildAt(0);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridOpensClassicsByTypeAndIssue() {
        MainActivity main = App.startMain().get();
        Intent study = tap(main, "论语");
        assertEquals(StudyMainActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("2001", study.getStringExtra("pId"));
        assertEquals(R.drawable.gx2003, icon(main, "诗经"));

        Intent web = tap(main, "诗经");
        assertEquals(WeburlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port + "/indexrun.php?s=/AppCom/Index/ShowNews.html&pid=24", web.getStringExtra("url"));

        // No activity is started. The cell only shows a toast until a user is logged in.
        assertEquals(null, tap(main, "孟子"));
        assertEquals("【孟子】内容正在整理中，请等待", ShadowToast.getTextOfLatestToast());
        // After logging in as user 10000, the same cell opens the study screen with pId 2004.
        App.login("10000", "9");
        assertEquals("2004", tap(main, "孟子").getStringExtra("pId"));
    }

    /** The server stops and its port takes connections but never answers: each call ends at its 5 s read timeout. */
    @Test
    public void serverUnreachableShowsTwelveDefaults() throws Exception {
        // The stub is stopped, and a plain ServerSocket then binds the same loopback port with a
        // backlog of 50. Connections wait in the backlog but are never accepted or answered.
        server.stop();
        try (ServerSocket silent = new ServerSocket(server.port, 50, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = App.startMain().get();
            // With no reply, the cells are labelled by their ids. So tap finds them by "2012" and
            // "2001", and each still opens StudyMainActivity with that id.
            Intent study = tap(main, "2012");
            assertEquals(StudyMainActivity.class.getName(), study.getComponent().getClassName());
            assertEquals("2012", study.getStringExtra("pId"));
            assertEquals(R.drawable.gx2001, icon(main, "2001"));
            // App.texts collects the grid's texts, and twelve of them means exactly the twelve
            // fallback cells are shown.
            assertEquals(12, App.texts(main.findViewById(R.id.mGridViewPager)).size());
        } finally {
            // Try-with-resources has already closed the silent socket before this finally block
            // runs, so the port is free when App.server() is called again.
            App.server();
        }
    }

    @Test
    public void textBannerAndHelpOpenTheirPages() {
        MainActivity main = App.startMain().get();
        View home = main.findViewById(R.id.TabHome), ad = home.findViewById(R.id.layoutAd);
        // The banner only becomes visible after the ad reply is handled, so assertions on it must
        // wait.
        assertTrue(App.until(() -> ad.getVisibility() == View.VISIBLE));
        // Non-breaking spaces are turned into plain spaces, so the comparison does not depend on
        // which kind of space the title uses for its gap.
        assertEquals("推荐  每日诵读一篇经典", ((TextView) home.findViewById(R.id.tvShowTitle)).getText().toString().replace('\u00a0', ' '));
        ad.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("25", open.getStringExtra("adId"));

        home.findViewById(R.id.tvMenu).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals("应用帮助", help.getStringExtra("title"));
        assertTrue(help.getStringExtra("url").endsWith("ShowNews.html&pid=23"));
    }

    /**
     * Setting showAdType to "2" turns the banner into an image ad: the image view gets a drawable
     * and the text banner layoutAd stays GONE.
     */
    @Test
    public void imageBannerIsDownloadedOnceThenReadFromCache() {
        // The keys this test overwrites are copied here, so the finally block can put their
        // earlier values back.
        Map<String, String> ad0 = new HashMap<>(server.store.ad);
        server.store.ad.put("showAdType", "2");
        server.store.ad.put("showAdID", "9301");
        try {
            // The cache file name is built from the ad id 9301.
            File cached = new File(BaseApplication.SDcardCommDir + "AdImage/Ad_9301.jpg_");
            View home = App.startMain().get().findViewById(R.id.TabHome);
            ImageView iv = home.findViewById(R.id.ivAdImage);
            // The wait requires both the drawn image and the written cache file, so the second
            // start below finds the cache already there.
            assertTrue(App.until(() -> iv.getDrawable() != null && cached.exists()));
            assertEquals(View.GONE, home.findViewById(R.id.layoutAd).getVisibility());

            // Pointing showImage at a missing path means the second start can only get its picture
            // from the cached file.
            server.store.ad.put("showImage", "BSkin/AppRes/missing/ad.png");
            View again = App.startMain().get().findViewById(R.id.TabHome);
            assertTrue(App.until(() -> ((ImageView) again.findViewById(R.id.ivAdImage)).getDrawable() != null));
            assertEquals(View.VISIBLE, again.findViewById(R.id.layoutImage).getVisibility());
        } finally {
            server.store.ad.putAll(ad0);
        }
    }

    @Test
    public void bannerHiddenByServerOrSwitch() {
        // A HideMarket value equal to the app's own market version hides both the help link and
        // the banner.
        server.store.ad.put("HideMarket", GlobalApp.getGlobalApp().getMarketver());
        try {
            View home = App.startMain().get().findViewById(R.id.TabHome);
            assertTrue(App.until(() -> home.findViewById(R.id.tvMenu).getVisibility() == View.GONE));
            assertEquals(View.GONE, home.findViewById(R.id.layoutAd).getVisibility());
        } finally {
            // Resets HideMarket to "", so the next start is not hidden.
            server.store.ad.put("HideMarket", "");
        }
        // Turns off the local switch. The banner stays hidden, but the help link still shows.
        BaseApplication.getInstance().SaveIfTuijian(false);
        MainActivity main = App.startMain().get();
        View home = main.findViewById(R.id.TabHome);
        FragmentHome f = (FragmentHome) main.getSupportFragmentManager().findFragmentById(R.id.fragmentHome);
        // The wait for homeXML makes sure the reply was handled. Without it, a GONE banner could
        // simply mean it had not loaded yet.
        assertTrue(App.until(() -> f.homeXML != null));
        assertEquals(View.GONE, home.findViewById(R.id.layoutAd).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMenu).getVisibility());
    }
}
