/*
 * Robolectric tests that drive the reading screen against the local stub server from App. A
 * reading is opened either by clicking a row of a classic's list (show) or by a direct intent for
 * reading 3001 (open). Small helpers read back the title, the lit sentence row, the latest toast
 * and a view's background resource. The tests cover playback following sentences with pause, seek
 * and reset; stepping between neighbouring readings with charge and collect checks and the pop-up
 * menu; a download cut off midway; and releasing the player on leaving.
 */
package ui.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.guoxue.StudyMainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import data.entity.XmlLangduPinyin;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class StudyShowActivityTest {
    /**
     * Taken from App in setUp; its port builds the expected URLs, and its store is read by the
     * tests and, for reads, restored.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        // Any data source prepares with no delay and lasts 10000 ms, so the seek to 7000 further
        // down lands inside the clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** The reading in the given row of a classic's list, opened from that list. */
    static StudyShowActivity show(String classic, int row) {
        StudyMainActivity m = StudyMainActivityTest.open(classic);
        // Waits until both the adapter and the laid-out ListView have more than row entries,
        // because getChildAt only reaches children that are laid out.
        waitFor(() -> StudyMainActivityTest.rows(m) > row && ((ListView) m.findViewById(R.id.lvDatalist)).getChildCount() > row);
        ((ListView) m.findViewById(R.id.lvDatalist)).getChildAt(row).performClick();
        // The click only records the started intent, so the activity is built from it by hand; a
        // non-empty title is taken as the sign that its detail has loaded.
        StudyShowActivity s = Robolectric.buildActivity(StudyShowActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        waitFor(() -> title(s).length() > 0);
        return s;
    }

    /** Reading 3001 of 论语 opened directly, its detail loaded. */
    static ActivityController<StudyShowActivity> open() {
        // Classic 2001 with reading 3001 is the same reading that show("2001", 0) reaches, as the
        // first test's pid=3001 URL shows.
        ActivityController<StudyShowActivity> c = Robolectric.buildActivity(StudyShowActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudyShowActivity.class)
                .putExtra("pGuoxueId", "2001").putExtra("pGuoxueTitle", "论语").putExtra("pLangduId", "3001")).setup();
        waitFor(() -> title(c.get()).length() > 0);
        return c;
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tvLangduTitle)).getText().toString();
    }

    /** The highlighted sentence row, -1 for none. */
    static int lit(Activity a) {
        ListView lv = a.findViewById(R.id.lvDatalist);
        // A row counts as lit when its IsCheck is the string "true"; the first such row wins, and
        // an empty adapter gives -1.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if ("true".equals(((XmlLangduPinyin) lv.getAdapter().getItem(i)).IsCheck)) return i;
        return -1;
    }

    static void toast(String t) {
        // Only the latest toast is compared, so a toast that was shown and then replaced by
        // another before a poll does not count.
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int icon(View v) {
        // Compares by the resource the background drawable was created from, so the play/pause and
        // collect states read as R.mipmap ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playFollowsSentencesPausesSeeksAndResets() throws Exception {
        StudyShowActivity a = show("2001", 0);
        assertEquals("学而第一（一）", title(a));
        List<String> texts = App.texts(a.findViewById(R.id.lvDatalist));
        assertEquals("you peng zi yuan fang lai   bu yi le hu  ", texts.get(2));
        assertEquals("有朋自远方来，不亦乐乎？", texts.get(3));
        assertEquals("http://127.0.0.1:" + server.port + "/indexrun.php?s=/AppSaas/Index/ShowLangdu.html&pid=3001",
                shadowOf((WebView) a.findViewById(R.id.wvContext)).getLastLoadedUrl());

        View play = a.findViewById(R.id.btnStudyPlay);
        play.performClick();
        assertEquals("音频下载中,可能需要几分钟", ShadowToast.getTextOfLatestToast());
        // The download toast appears at once on the first play; the highlight reaching row 1 then
        // shows the audio is playing.
        waitFor(() -> lit(a) == 1);
        assertEquals(R.mipmap.pause, icon(play));
        play.performClick();
        assertEquals(R.mipmap.play, icon(play));
        // With playback paused, 5 s of looper time plus 300 ms of real time must leave row 1 lit,
        // so the highlight does not advance while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lit(a));
        play.performClick();
        SeekBar sb = a.findViewById(R.id.sbShowTime);
        // Seeking to 7000 of the 10000 ms clip moves the highlight to row 2; the clip then plays
        // out, after which the icon is play, nothing is lit, the bar is at 0 and the left time
        // reads 0:0.
        sb.setProgress(7000);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        waitFor(() -> lit(a) == 2);
        waitFor(() -> icon(play) == R.mipmap.play);
        assertEquals(-1, lit(a));
        assertEquals(0, sb.getProgress());
        assertEquals("0:0", ((TextView) a.findViewById(R.id.tvLeftTime)).getText().toString());
        // Releasing the seek bar again after the reset must not light any row.
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        assertEquals(-1, lit(a));

        TextView mode = a.findViewById(R.id.tvStudyType);
        // In 跟读 mode, play shows no toast and the pause icon; by the time row 1 is lit, the icon
        // is already back to play.
        mode.performClick();
        assertEquals("跟读", mode.getText().toString());
        ShadowToast.reset();
        play.performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.pause, icon(play));
        waitFor(() -> lit(a) == 1);
        assertEquals(R.mipmap.play, icon(play));
    }

    @Test
    public void neighboursChargeCollectAndMenu() {
        // reads is snapshotted here and put back in finally, so changes this test makes to it are
        // undone even when an assertion fails.
        List<Map<String, String>> reads0 = new ArrayList<>(server.store.reads);
        try {
            App.login("1002", "1");
            StudyShowActivity a = show("2001", 0);
            a.findViewById(R.id.btnStudyPrev).performClick();
            toast("已经是第一条数据");
            a.findViewById(R.id.btnStudyNext).performClick();
            waitFor(() -> title(a).equals("学而第一（二）"));

            View star = a.findViewById(R.id.btnStudyCollect);
            // Collecting adds a collects record for reading 3002 under user 1002, and a second
            // click removes it.
            star.performClick();
            waitFor(() -> icon(star) == R.mipmap.collect_focused);
            assertEquals("1002", server.store.find(server.store.collects, "RelateID", "3002").get("UserID"));
            star.performClick();
            waitFor(() -> icon(star) == R.mipmap.collect_default);
            assertEquals(null, server.store.find(server.store.collects, "RelateID", "3002"));

            // As user 1002, stepping on from 学而第一（二） is refused with the membership toast and the
            // title stays; after logging in as 1001 the same click reaches 为政第二.
            a.findViewById(R.id.btnStudyNext).performClick();
            toast("此内容需要会员身份才能打开");
            assertEquals("学而第一（二）", title(a));
            a.findViewById(R.id.btnStudyPlay).performClick();
            waitFor(() -> icon(a.findViewById(R.id.btnStudyPlay)) == R.mipmap.pause);
            App.login("1001", "2");
            a.findViewById(R.id.btnStudyNext).performClick();
            waitFor(() -> title(a).equals("为政第二"));
            a.findViewById(R.id.btnStudyNext).performClick();
            toast("已经是最后一条数据");

            a.findViewById(R.id.btnStudyMenu).performClick();
            // The menu is started for a result; the pop is built from that intent, its first of
            // three rows clicked, and its result handed back, which reopens 学而第一（一）.
            ShadowActivity.IntentForResult menu = shadowOf(a).getNextStartedActivityForResult();
            Activity pop = Robolectric.buildActivity(StudyPopActivity.class, menu.intent).setup().get();
            ListView rows = pop.findViewById(R.id.lvDatalist);
            waitFor(() -> rows.getChildCount() == 3);
            rows.getChildAt(0).performClick();
            assertTrue(pop.isFinishing());
            shadowOf(a).receiveResult(menu.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
            waitFor(() -> title(a).equals("学而第一（一）"));
        } finally {
            server.store.reads.clear();
            server.store.reads.addAll(reads0);
        }
    }

    @Test
    public void downloadCutOffMidwayKeepsNoFileAndIsFetchedAgain() throws Exception {
        StudyShowActivity a = open().get();
        String mp3 = a.guoxueData.MP3;
        // Deleting the local file forces a download from the socket below, which promises 100000
        // bytes but sends 1000.
        File f = new File(a.pAudioPath);
        f.delete();
        try (ServerSocket cut = new ServerSocket(0)) {
            // accept waits at most 10 s for the download request before throwing.
            cut.setSoTimeout(10000);
            a.guoxueData.MP3 = "http://127.0.0.1:" + cut.getLocalPort() + "/cut.mp3";
            a.findViewById(R.id.btnStudyPlay).performClick();
            try (Socket s = cut.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[1000]);
                // Waiting for 1000 bytes on disk makes sure the download is writing before the
                // connection is cut.
                waitFor(() -> f.length() == 1000);
                // Linger 0 makes close send a TCP reset instead of a normal end of stream, so the
                // client sees a broken transfer.
                s.setSoLinger(true, 0);
            }
        }
        // The partial file must be removed; with the real URL restored, play then downloads again
        // and lights row 0.
        waitFor(() -> !f.exists());
        a.guoxueData.MP3 = mp3;
        a.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> lit(a) == 0);
    }

    @Test
    public void leavingReleasesThePlayerAndGivesBackTheAudioMode() {
        List<MediaPlayer> players = new ArrayList<>();
        // Each player created is recorded, so an empty list proves none was made.
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // 下载未完就离开:下载完也不再播放
        ActivityController<StudyShowActivity> c = open();
        new File(c.get().pAudioPath).delete();
        c.get().findViewById(R.id.btnStudyPlay).performClick();
        c.pause().stop().destroy();
        // Waiting for noPlay and then idling the main looper lets any late download callback run
        // before the check that no player exists.
        waitFor(() -> c.get().isPlaying.equals("noPlay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.isEmpty());

        ActivityController<StudyShowActivity> c2 = open();
        c2.get().findViewById(R.id.btnStudyPlay).performClick();
        // Play sets MODE_IN_CALL at once; destroying the activity must release the first recorded
        // player (state END) and bring back MODE_NORMAL.
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        waitFor(() -> lit(c2.get()) == 0);
        c2.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }
}
