/*
 * Robolectric tests of the forum tab and its posting flow against the stub server. They cover list
 * paging and reloads, playback through ShadowMediaPlayer, recording from a fake AudioRecord
 * source, MP3 conversion checked by walking frame headers, upload, and the guest, refused and
 * empty cases. setUp grants RECORD_AUDIO and gives every media source a 1.5 s duration. It also
 * appends each new shadow player to players in creation order, so tests pick players by that
 * order. Tests that add rows to the server's store remove them in finally, because App.server
 * keeps one server for the whole JVM.
 */
package ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.guoxue.MainActivity;
import com.zaldevel.guoxue.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import data.entity.XmlForumList;
import stubserver.StubServer;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    StubServer server;
    /**
     * Filled by the create listener in setUp, in the order the app creates players.
     */
    List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = App.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The default is 1500 ms, so a playback finishes after 1.5 s of looper time unless a test
        // installs a longer duration.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    @After
    public void tearDown() {
        // Drops the sine source set by feedSine, so the next test's recorder starts without it.
        ShadowAudioRecord.clearSource();
    }

    static View forumTab(MainActivity main) {
        main.findViewById(R.id.rbTabForum).performClick();
        return main.findViewById(R.id.TabForum);
    }

    /** The rows the list shows. */
    static List<View> rows(View tab) {
        // Only the laid-out child rows are returned, not every item the adapter holds.
        ViewGroup lv = tab.findViewById(R.id.lvDatalist);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) l.add(lv.getChildAt(i));
        return l;
    }

    static String title(View row) {
        // Joins the sound title and the post text with "|", as in "title|text".
        return ((TextView) row.findViewById(R.id.tvSoundTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.tvMContext)).getText();
    }

    static int icon(ImageView v) {
        // Gives the resource id the drawable was inflated from, so icons can be compared with R
        // ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A finger dragging the pull-to-refresh list (down: reload; up at the bottom: the next page). */
    static void drag(View tab, boolean down) {
        View prs = tab.findViewById(R.id.prsDataList);
        ((PullToRefreshScrollView) prs).getRefreshableView().scrollTo(0, down ? 0 : 100000);
        // A reload drags 690 px downward from y=10 to y=700; a next-page pull drags 700 px upward
        // from y=260 to y=-440.
        float from = down ? 10 : 260, to = down ? 700 : -440;
        long t = SystemClock.uptimeMillis();
        prs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Seventy moves, 10 ms apart, evenly spaced. For a reload, move 35 is at 10 + 690 × 35 /
        // 70 = 355.
        for (int i = 1; i <= 70; i++)
            prs.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 70, 0));
        prs.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Feeds the recorder a 440 Hz sine, 16 kHz mono 16-bit, for the given seconds; then nothing. */
    static void feedSine(int seconds) {
        // Sample count: 2 seconds gives 32000 samples, which is 64000 bytes of 16-bit audio.
        final int total = 16000 * seconds;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Each sample takes two bytes, so a read fills at most half the buffer size in
                // samples and never more than remain.
                int k = Math.min(size / 2, total - n);
                for (int i = 0; i < k; i++, n++) {
                    // Amplitude 8000 out of the 16-bit range. The phase comes from the running
                    // count n, so the tone stays continuous across reads.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    // Little-endian order: the low byte first, then the high byte.
                    b[off + 2 * i] = (byte) s;
                    b[off + 2 * i + 1] = (byte) (s >> 8);
                }
                // Once all samples are delivered, every read returns 0 bytes after a short pause,
                // so the reading thread does not spin.
                if (k == 0) {
                    try {
                        Thread.sleep(5); // real time: SystemClock.sleep would move the looper's clock
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the recorder's thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
                return 2 * k;
            }
        });
    }

    /**
     * MPEG-2 layer III bitrates in kbit/s, indexed by the header's 4-bit bitrate field; index 0 is
     * free format.
     */
    static final int[] KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Walks the MP3 frame by frame (MPEG-2 layer III, 16 kHz, mono) to its end; returns the frame count. */
    static int mp3Frames(byte[] m) {
        int n = 0, i = 0;
        while (i + 4 <= m.length) {
            // Reads the 4-byte frame header as a big-endian int.
            int h = (m[i] & 0xff) << 24 | (m[i + 1] & 0xff) << 16 | (m[i + 2] & 0xff) << 8 | (m[i + 3] & 0xff);
            // The header must hold the 11-bit sync, version 2 (MPEG-2), layer 1 (layer III),
            // sampling index 2 (16 kHz) and channel mode 3 (mono). Any other header returns -1.
            if (h >>> 21 != 0x7FF || (h >> 19 & 3) != 2 || (h >> 17 & 3) != 1 || (h >> 10 & 3) != 2 || (h >> 6 & 3) != 3)
                return -1;
            // Frame length is 72000 × kbps / 16000 bytes, plus the padding bit. For example, 32
            // kbps gives 144 bytes, or 145 with padding.
            i += 72000 * KBPS[h >> 12 & 15] / 16000 + (h >> 9 & 1);
            n++;
        }
        // Rejects a file whose last frame runs past the end, so a partly written MP3 does not
        // count.
        return i == m.length ? n : -1;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reads the whole body of the URL into memory.
            for (int k; (k = in.read(b)) > 0; ) out.write(b, 0, k);
            return out.toByteArray();
        }
    }

    /** Adds posts to the server; returns them to be removed. */
    List<Map<String, String>> addPosts(int count) {
        List<Map<String, String>> l = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Copies post 5002 as a template; the copy keeps every field except the ones changed
            // below.
            Map<String, String> f = new LinkedHashMap<>(server.store.find(server.store.forum, "ForumID", "5002"));
            // The ids start at 6100, so adding 11 posts uses 6100 to 6110 and their texts 帖0 to
            // 帖10.
            f.put("SysID", String.valueOf(6100 + i));
            f.put("ForumID", String.valueOf(6100 + i));
            f.put("MContext", "帖" + i);
            l.add(f);
        }
        server.store.forum.addAll(l);
        return l;
    }

    @Test
    public void forumTabPagesPlaysAndStopsWhenLeft() {
        List<Map<String, String>> added = addPosts(11);
        try {
            MainActivity main = App.startMain().get();
            View tab = forumTab(main);
            // The first page holds 10 rows, newest first: 帖10 at the top down to 帖1.
            assertTrue(App.until(() -> rows(tab).size() == 10));
            assertEquals("春晓|帖10", title(rows(tab).get(0)));
            assertEquals("春晓|帖1", title(rows(tab).get(9)));

            drag(tab, false);
            // The next page adds the last of the added posts and the two seeded posts, giving 13
            // rows.
            assertTrue(App.until(() -> rows(tab).size() == 13));
            assertEquals(Arrays.asList("春晓|帖0", "春晓|春天到了。", "静夜思|第一次朗读，请多指教。"),
                    Arrays.asList(title(rows(tab).get(10)), title(rows(tab).get(11)), title(rows(tab).get(12))));
            drag(tab, false);   // past the end: the server's noData leaves the list as it is
            PullToRefreshScrollView prs = tab.findViewById(R.id.prsDataList);
            // The indicator runs right after the drag and stops once the empty answer arrives.
            assertTrue(prs.isRefreshing());
            assertTrue(App.until(() -> !prs.isRefreshing()));
            assertEquals(13, rows(tab).size());
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the connection can be restored after the offline reload.
            NetworkInfo net = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            drag(tab, true);    // offline: the reload fails, the indicator stops and the list stays
            assertTrue(App.until(() -> !prs.isRefreshing()));
            assertEquals(13, rows(tab).size());
            shadowOf(cm).setActiveNetworkInfo(net);
            drag(tab, true);
            // A reload goes back to the first page of 10.
            assertTrue(App.until(() -> rows(tab).size() == 10));

            ImageView play = rows(tab).get(0).findViewById(R.id.ivPlay);
            // A 600 s duration keeps playback running for the rest of the test.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
            play.performClick();
            // Waits until the icon leaves the idle f3 drawable, which means playing has started.
            assertTrue(App.until(() -> icon(play) != R.drawable.chatfrom_voice_playing_f3));
            // The top row is post 6110, so its sound file is 6110.mp3 under the server's forum
            // folder.
            assertEquals(DataSource.toDataSource(BaseConstants.App_HomePage + "BSkin/AppRes/forum/6110.mp3"), players.get(0).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

            ListAdapter before = ((ListView) tab.findViewById(R.id.lvDatalist)).getAdapter();
            drag(tab, true);    // a reload replaces the list: the playing post stops
            assertTrue(App.until(() -> ((ListView) tab.findViewById(R.id.lvDatalist)).getAdapter() != before));
            // END means the reload released the player.
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            ImageView again = rows(tab).get(0).findViewById(R.id.ivPlay);
            again.performClick();
            assertTrue(App.until(() -> icon(again) != R.drawable.chatfrom_voice_playing_f3));
            // Tapping again creates a new player, the second one in players.
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

            main.findViewById(R.id.rbTabHome).performClick();
            // Leaving the tab releases every player and returns the icon to idle.
            for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
            assertEquals(R.drawable.chatfrom_voice_playing_f3, icon(again));
            // Coming back shows the list again.
            assertTrue(forumTab(main).findViewById(R.id.prsDataList).isShown());
        } finally {
            server.store.forum.removeAll(added);
        }
    }

    @Test
    public void recordedPostIsConvertedUploadedAndListed() throws Exception {
        App.login("1001", "2");
        MainActivity main = App.startMain().get();
        View tab = forumTab(main);
        assertTrue(App.until(() -> rows(tab).size() >= 2));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tab.findViewById(R.id.ivForumAdd).performClick();
        Activity lib = Robolectric.buildActivity(ForumLibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The stub library holds three reading tasks.
        assertTrue(App.until(() -> rows(lib.getWindow().getDecorView()).size() == 3));
        assertEquals(Arrays.asList("静夜思", "床前明月光，疑是地上霜。举头望明月，低头思故乡。"), App.texts(rows(lib.getWindow().getDecorView()).get(0)));

        rows(lib.getWindow().getDecorView()).get(0).performClick();
        ForumRecordActivity rec = Robolectric.buildActivity(ForumRecordActivity.class, shadowOf(lib).getNextStartedActivity()).setup().get();
        assertEquals("静夜思", rec.tvTitle.getText().toString());
        assertEquals("床前明月光，疑是地上霜。举头望明月，低头思故乡。", rec.tvContext.getText().toString());
        feedSine(2);
        rec.tvRecord.performClick();
        File raw = new File(BaseApplication.SDcardCommDir + "/Record/" + rec.soundFile + ".raw");
        // 64000 bytes is 2 s × 16000 samples × 2 bytes, so the whole sine has reached the raw
        // file.
        assertTrue(App.until(() -> raw.length() == 64000));
        assertTrue(App.until(() -> rec.tvTimeLen.getText().toString().equals("2秒")));
        rec.tvRecord.performClick();
        // Stopping the recording closes the record screen and hands over to the issue screen.
        assertTrue(rec.isFinishing());

        Intent next = shadowOf(rec).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("soundTime"));
        ForumIssueActivity issue = Robolectric.buildActivity(ForumIssueActivity.class, next).setup().get();
        File mp3 = new File(BaseApplication.SDcardCommDir + "/Record/" + rec.soundFile + ".mp3");
        // Each MPEG-2 layer III frame holds 576 samples, so the wait ends once the MP3 covers at
        // least 32000 samples, which is 2 s.
        assertTrue(App.until(() -> mp3.exists() && mp3Frames(Files.readAllBytes(mp3.toPath())) * 576 >= 32000));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        double seconds = mp3Frames(bytes) * 576 / 16000.0;
        // Allows a little encoder padding. 56 frames give 56 × 576 / 16000 ≈ 2.016 s and pass; 60
        // frames give 2.16 s and fail.
        assertTrue("MP3 of " + seconds + " s", seconds >= 2.0 && seconds < 2.15);

        issue.ivVolume.performClick();
        // f2 is the playing icon for the local preview.
        assertTrue(App.until(() -> icon(issue.ivVolume) == R.drawable.chatfrom_voice_playing_f2));
        assertEquals(DataSource.toDataSource(mp3.getPath()), players.get(0).getDataSource());
        // With the 1.5 s default from setUp, the preview finishes and its player is released.
        assertTrue(App.until(() -> players.get(0).getState() == ShadowMediaPlayer.State.END));
        assertEquals(R.drawable.chatfrom_voice_playing_f3, icon(issue.ivVolume));

        issue.edtContext.setText("月光如水");
        issue.tvAddForum.performClick();
        assertTrue(App.until(issue::isFinishing));
        Map<String, String> post = server.store.find(server.store.forum, "MContext", "月光如水");
        // The file's name comes from the ForumID the server assigned.
        String path = "BSkin/AppRes/forum/" + post.get("ForumID") + ".mp3";
        try {
            // SoundID, SoundTime and SoundTitle come from the task and the recording; Creater is
            // the name the server holds for user 1001.
            assertEquals(Arrays.asList("101", "2", "静夜思", "zhangsan"),
                    Arrays.asList(post.get("SoundID"), post.get("SoundTime"), post.get("SoundTitle"), post.get("Creater")));
            assertTrue(App.until(() -> Arrays.equals(bytes, server.store.files.get(path))));
            // The uploaded bytes are also served back over HTTP at the same path.
            assertTrue(Arrays.equals(bytes, get(BaseConstants.App_HomePage + path)));

            drag(tab, true);
            assertTrue(App.until(() -> title(rows(tab).get(0)).equals("静夜思|月光如水")));
            ListAdapter a = ((ListView) tab.findViewById(R.id.lvDatalist)).getAdapter();
            // The list stores SoundFile as a full URL on App_HomePage.
            assertEquals(BaseConstants.App_HomePage + path, ((XmlForumList) a.getItem(0)).SoundFile);
        } finally {
            server.store.forum.remove(post);
            server.store.files.remove(path);
        }
    }

    static boolean whole(File mp3) {
        try {
            // A failed parse gives -1 frames and so a negative product; a missing file throws.
            // Both count as not yet whole.
            return mp3Frames(Files.readAllBytes(mp3.toPath())) * 576 >= 32000;
        } catch (Exception e) {
            return false;
        }
    }

    /** Ends a held conversion: writes two seconds of silence into the pipe the converter reads. */
    static void release(File pipe) throws Exception {
        // Opening a named pipe for writing blocks until the converter opens it for reading.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            // 64000 bytes of zeros is 2 s of 16 kHz mono 16-bit silence, which ends the
            // conversion.
            out.write(new byte[64000]);
        }
    }

    /** Playing and submitting while the recording is still being converted (a pipe holds the converter). */
    @Test
    public void playAndUploadWaitForTheWholeMp3() throws Exception {
        App.login("1001", "2");
        File dir = new File(BaseApplication.SDcardCommDir + "/Record"), mp3 = new File(dir, "held1.mp3"), mp3b = new File(dir, "held2.mp3");
        dir.mkdirs();
        // Creates two named pipes in place of the raw recordings, so each conversion waits until
        // release writes into it; mkfifo must succeed.
        assertEquals(0, new ProcessBuilder("mkfifo", dir + "/held1.raw", dir + "/held2.raw").start().waitFor());
        // Gives no media info until the MP3 is whole, so an early play attempt has nothing to
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> whole(mp3) ? new ShadowMediaPlayer.MediaInfo(600000, 0) : null);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ForumIssueActivity.class)
                .putExtra("soundID", "101").putExtra("soundFile", "held1").putExtra("soundTime", "2").putExtra("soundTitle", "静夜思");
        ActivityController<ForumIssueActivity> c = Robolectric.buildActivity(ForumIssueActivity.class, in).setup();
        c.get().ivVolume.performClick();    // no mp3 yet: nothing plays, and the next tap tries again
        release(new File(dir, "held1.raw"));
        assertTrue(App.until(() -> whole(mp3)));
        c.get().ivVolume.performClick();
        // The first tap created players.get(0); this tap's player is the second.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        c.pause().stop().destroy();         // closed while playing: the player is released
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        // Reuses the intent with the second pipe's file name.
        ForumIssueActivity issue = Robolectric.buildActivity(ForumIssueActivity.class, in.putExtra("soundFile", "held2")).setup().get();
        issue.edtContext.setText("未转完");
        issue.tvAddForum.performClick();    // submitted before the conversion ends: the upload waits for it
        // The screen closes at once, while the upload waits in the background.
        assertTrue(App.until(issue::isFinishing));
        release(new File(dir, "held2.raw"));
        Map<String, String> post = server.store.find(server.store.forum, "MContext", "未转完");
        String path = "BSkin/AppRes/forum/" + post.get("ForumID") + ".mp3";
        try {
            // The stored upload must equal the finished MP3 and not a partial one.
            assertTrue(App.until(() -> whole(mp3b) && Arrays.equals(Files.readAllBytes(mp3b.toPath()), server.store.files.get(path))));
        } finally {
            server.store.forum.remove(post);
            server.store.files.remove(path);
        }
    }

    @Test
    public void messageIconShowsNewAndOpensPraises() {
        App.login("1001", "2");
        MainActivity main = App.startMain().get();
        View tab = forumTab(main);
        TextView menu = tab.findViewById(R.id.tvMenu);
        try {
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
            // right-hand icon; it switches to the "new" icon once unseen praises load.
            assertTrue(App.until(() -> shadowOf(menu.getCompoundDrawables()[2]).getCreatedFromResId() == R.mipmap.nav_ic_forum_new));
            while (shadowOf(main).getNextStartedActivity() != null) ;
            menu.performClick();
            // Tapping resets the icon and clears the stored forum warning before the message
            // screen opens.
            assertEquals(R.mipmap.nav_ic_forum, shadowOf(menu.getCompoundDrawables()[2]).getCreatedFromResId());
            assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum));
            Activity msg = Robolectric.buildActivity(ForumMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView lv = msg.findViewById(R.id.lvDatalist);
            assertTrue(App.until(() -> lv.getAdapter() != null));
            // Each item is the liker's name and text, a newline, then the time, newest first.
            assertEquals(Arrays.asList("wangwu 赞了你的朗读\n2024-03-03 11:00:00", "lisi 赞了你的朗读\n2024-03-02 10:00:00"),
                    Arrays.asList(lv.getAdapter().getItem(0), lv.getAdapter().getItem(1)));
            assertEquals(2, lv.getAdapter().getCount());
        } finally {
            // Marks the praises unseen again for later tests, leaving 6003 unchanged.
            for (Map<String, String> pr : server.store.praises) if (!pr.get("SysID").equals("6003")) pr.put("Seen", "0");
        }
    }

    @Test
    public void guestIsRefusedAndOwnTopicRecordsWithSoundIdZero() {
        // User id "0" is treated as not logged in.
        App.login("0", "1");
        MainActivity main = App.startMain().get();
        View tab = forumTab(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tab.findViewById(R.id.ivForumAdd).performClick();
        // No screen opens; a login prompt is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要登录系统，我的->登录系统？"));

        // Logging in without restarting is enough, because the next tap reads the new user.
        App.login("1002", "1");
        tab.findViewById(R.id.ivForumAdd).performClick();
        Activity lib = Robolectric.buildActivity(ForumLibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        lib.findViewById(R.id.BtnSetting).performClick();
        // The own-topic button closes the library and starts recording with soundID "0".
        assertTrue(lib.isFinishing());
        Intent own = shadowOf(lib).getNextStartedActivity();
        assertEquals("0", own.getStringExtra("soundID"));
        ForumRecordActivity rec = Robolectric.buildActivity(ForumRecordActivity.class, own).setup().get();
        assertEquals("我的讨论", rec.tvTitle.getText().toString());
    }

    @Test
    public void refusedPostStaysAndBackAsksBeforeLeaving() throws Exception {
        App.login("999", "1");   // not a user the server knows: setForumList answers "0"
        File raw = new File(BaseApplication.SDcardCommDir + "/Record/refused.raw");
        raw.getParentFile().mkdirs();
        // 32000 bytes is 1 s of 16 kHz 16-bit audio, matching soundTime "1".
        Files.write(raw.toPath(), new byte[32000]);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ForumIssueActivity.class)
                .putExtra("soundID", "101").putExtra("soundFile", "refused").putExtra("soundTime", "1").putExtra("soundTitle", "静夜思");
        ForumIssueActivity issue = Robolectric.buildActivity(ForumIssueActivity.class, in).setup().get();
        // Counted before submitting, so the check after the refusal proves nothing was added.
        int posts = server.store.forum.size();
        issue.tvAddForum.performClick();
        assertTrue(App.until(() -> "朗读内容提交失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(issue.isFinishing());
        assertEquals(posts, server.store.forum.size());

        // Cancel first, which must keep the screen, then confirm, which must close it.
        for (int answer : new int[]{cn.pedant.SweetAlert.R.id.cancel_button, cn.pedant.SweetAlert.R.id.confirm_button}) {
            // A full press and release of Back opens the confirm dialog.
            issue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            issue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing() && App.texts(d.getWindow().getDecorView()).contains("确定要放弃提交朗读内容？"));
            d.findViewById(answer).performClick();
            App.until(() -> !d.isShowing());
            assertEquals(answer == cn.pedant.SweetAlert.R.id.confirm_button, issue.isFinishing());
        }
    }

    @Test
    public void emptyTaskListAndNoPraisesShowNoData() {
        // Copies the tasks so the finally block can restore them for later tests.
        List<Map<String, String>> tasks = new ArrayList<>(server.store.library);
        server.store.library.clear();
        try {
            Activity lib = Robolectric.buildActivity(ForumLibraryActivity.class).setup().get();
            // Request code 10 with empty arrays stands for an interrupted request; the list must
            // still load.
            lib.onRequestPermissionsResult(10, new String[0], new int[0]);   // the request was interrupted
            assertTrue(App.until(() -> lib.findViewById(R.id.lvDatalist).getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, lib.findViewById(R.id.tvShowNoData).getVisibility());
        } finally {
            server.store.library.addAll(tasks);
        }
        App.login("1003", "1");
        // Sets the forum warning beforehand, so its clearing shows that the tab asked the server
        // and found no praises for user 1003.
        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.forum);
        forumTab(App.startMain().get());
        assertTrue(App.until(() -> !AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum)));
        Activity msg = Robolectric.buildActivity(ForumMessageActivity.class).setup().get();
        assertTrue(App.until(() -> msg.findViewById(R.id.tvShowNoData).getVisibility() == View.VISIBLE));
        // With no praises, the list is hidden and only the no-data text shows.
        assertEquals(View.GONE, msg.findViewById(R.id.lvDatalist).getVisibility());
    }
}

