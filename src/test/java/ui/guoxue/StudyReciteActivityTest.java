/*
 * Robolectric tests of StudyReciteActivity, the read-aloud and recite screen. open builds
 * StudyShowActivity for reading 3001, clicks its 朗读 or 背诵 button, and starts this activity from
 * the Intent that click produced. So every test begins with the extras the show screen really
 * sends. Read-aloud tests check the MediaRecorder in the private field recorder, reached by
 * reflection, and the players caught by a create listener. Recite tests feed results through
 * ShadowSpeechRecognizer and check each line's red spans. setUp logs in user 1001 and grants
 * RECORD_AUDIO; tearDown destroys the screen if still alive and restores the stub's read table.
 */
package ui.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.calverio.GlobalApp;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class StudyReciteActivityTest {
    /**
     * The controller is kept so tests and tearDown can drive pause, stop and destroy.
     */
    ActivityController<StudyReciteActivity> c;
    StudyReciteActivity a;
    List<Map<String, String>> reads;

    @Before
    public void setUp() throws Exception {
        // The read table is copied before any reading is opened, since opening one adds read
        // records.
        reads = new ArrayList<>(App.server().store.reads);
        App.login("1001", "2");
        // With the permission granted, the permission panel stays away. recordPermissionAsked...
        // denies it again for its own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Leaves the screen; each reading shown was recorded as read: put the records back. */
    @After
    public void tearDown() throws Exception {
        // Skipped when the test has already destroyed the screen itself.
        if (!a.isDestroyed()) c.pause().stop().destroy();
        App.server().store.reads.clear();
        App.server().store.reads.addAll(reads);
    }

    /** Opens reading 3001 of 论语 from its study screen's 朗读 or 背诵 button, and waits for its lines. */
    void open(int button, String title) {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), StudyShowActivity.class)
                .putExtra("pGuoxueId", "2001").putExtra("pGuoxueTitle", "论语").putExtra("pLangduId", "3001");
        StudyShowActivity s = Robolectric.buildActivity(StudyShowActivity.class, show).setup().get();
        s.findViewById(button).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        c = Robolectric.buildActivity(StudyReciteActivity.class, next).setup();
        a = c.get();
        // The lines come from the server, so the wait covers both the title and at least one
        // laid-out row.
        assertTrue(App.until(() -> title.equals(text(R.id.tvTitle)) && lines().getChildCount() > 0));
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    ListView lines() {
        return a.findViewById(R.id.lvDatalist);
    }

    TextView line(int i, int id) {
        return lines().getChildAt(i).findViewById(id);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    MediaRecorder recorder() throws Exception {
        // Reads the activity's private recorder field. It is null when no recording is active.
        Field f = StudyReciteActivity.class.getDeclaredField("recorder");
        f.setAccessible(true);
        return (MediaRecorder) f.get(a);
    }

    static void say(boolean partial, String words) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Results go to the newest recognizer. A partial result is a temporary one, and
        // triggerOnResults delivers a final one.
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        if (partial) r.triggerOnPartialResults(b); else r.triggerOnResults(b);
    }

    /** Positions of the red characters of a line's recognised text. */
    List<Integer> red(int i) {
        Spanned s = (Spanned) line(i, R.id.tvAudioText).getText();
        List<Integer> out = new ArrayList<>();
        // Each red span adds one entry, at its start. The list is sorted so the result does not
        // depend on the order getSpans returns.
        for (ForegroundColorSpan c : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            if (c.getForegroundColor() == Color.RED) out.add(s.getSpanStart(c));
        }
        out.sort(null);
        return out;
    }

    @Test
    public void readAloudRecordsIntoTheReadingsFileAndPlaysIt() throws Exception {
        open(R.id.tvLangdu, "学而第一（一）");
        assertEquals("子曰：学而时习之，不亦说乎？", line(0, R.id.tvText).getText().toString());
        assertEquals("zi yue   xue er shi xi zhi   bu yi yue hu  ", line(0, R.id.tvPinyin).getText().toString());
        // Reading 3001 has three lines, each with its text and pinyin.
        assertEquals(3, lines().getChildCount());

        click(R.id.ivRecord);
        ShadowMediaRecorder rec = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // The output file is named after reading id 3001.
        assertTrue(rec.getOutputPath().endsWith("/Muisc/audio_guoxueplay_3001.mp3"));
        assertTrue(shown(R.id.rvRecord));
        assertFalse(shown(R.id.ivRecord));
        for (int id : new int[] {R.id.tvPlay, R.id.tvNext, R.id.tvPrev}) {
            // The toast is reset before each click, so each assertion sees the toast from that
            // click only.
            ShadowToast.reset();
            click(id);
            assertEquals("先停止朗读练习，才能继续操作", ShadowToast.getTextOfLatestToast());
        }
        // The title is unchanged, so neither next nor prev moved while recording.
        assertEquals("学而第一（一）", text(R.id.tvTitle));

        click(R.id.rvRecord);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertTrue(shown(R.id.ivRecord));
        assertFalse(shown(R.id.rvRecord));
        // In read-aloud mode the recite image is not shown after recording stops.
        assertFalse(shown(R.id.ivRecite));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
        // Gives the shadow player a 3000 ms duration for the recorded path, so the player created
        // on play can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getOutputPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(R.id.tvPlay);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(rec.getOutputPath()), shadowOf(players.get(0)).getDataSource());
        // A second play ends the first player and plays the recording again in a new one, which is
        // the second player caught.
        click(R.id.tvPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        c.pause().stop().destroy();
        // Destroying the screen also ends the player still in use.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecorder() throws Exception {
        open(R.id.tvLangdu, "学而第一（一）");
        click(R.id.ivRecord);
        ShadowMediaRecorder rec = shadowOf(recorder());
        c.pause().stop().destroy();
        // Destroying while recording still releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
    }

    /** MediaRecorder as on a device: prepare opens the output file, start needs prepare, stop with no sound yet throws. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder {
        /**
         * The path is kept so prepare can open it, as a real recorder opens its output file.
         */
        String path;
        boolean prepared;

        @Implementation
        protected void setOutputFile(String p) {
            path = p;
        }

        @Implementation
        protected void prepare() throws IOException {
            // Opening a directory with RandomAccessFile throws FileNotFoundException, which is an
            // IOException, so prepare fails when the path is a directory.
            new RandomAccessFile(path, "rw").close();
            prepared = true;
        }

        @Implementation
        protected void start() {
            // Without a successful prepare, start fails the way a real recorder does.
            if (!prepared) throw new IllegalStateException();
        }

        @Implementation
        protected void stop() {
            // Stop always throws, like a device that stops before any sound was recorded.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recordingThatCannotStartOrIsStoppedAtOnceLeavesTheScreenIdle() throws Exception {
        open(R.id.tvLangdu, "学而第一（一）");
        // 录音文件的位置写不进(这里被一个目录占着)
        File f = new File(GlobalApp.SDcardCommDir, "Muisc/audio_guoxueplay_3001.mp3");
        f.delete();
        // A directory made at the file's path makes the shadow prepare throw.
        assertTrue(f.mkdirs());
        click(R.id.ivRecord);
        assertTrue(shown(R.id.ivRecord));
        // After a failed start, the field is null and the record button is back. play then gives a
        // different toast than the one shown while recording.
        assertNull(recorder());
        click(R.id.tvPlay);
        assertNotEquals("先停止朗读练习，才能继续操作", ShadowToast.getTextOfLatestToast());

        // With the directory gone, the recording starts. The stop that throws must still bring the
        // screen back to idle and clear the recorder.
        assertTrue(f.delete());
        click(R.id.ivRecord);
        assertTrue(shown(R.id.rvRecord));
        click(R.id.rvRecord);
        assertTrue(shown(R.id.ivRecord));
        assertNull(recorder());
    }

    @Test
    public void prevAndNextMoveThroughTheClassicAndStopAtEndsAndCharges() {
        // Logged in as user 1002, the next step that needs membership shows a toast, and the title
        // stays put.
        App.login("1002", "1");
        open(R.id.tvLangdu, "学而第一（一）");
        ShadowToast.reset();
        click(R.id.tvPrev);
        assertTrue(App.until(() -> "已经是第一条数据".equals(ShadowToast.getTextOfLatestToast())));
        click(R.id.tvNext);
        assertTrue(App.until(() -> "学而第一（二）".equals(text(R.id.tvTitle))));
        assertEquals("吾日三省吾身：为人谋而不忠乎？", line(0, R.id.tvText).getText().toString());
        click(R.id.tvNext);
        assertTrue(App.until(() -> "此内容需要会员身份才能打开".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("学而第一（二）", text(R.id.tvTitle));

        // As user 1001, the same next step opens 为政第二, which is the last reading: one more next
        // only toasts.
        App.login("1001", "2");
        click(R.id.tvNext);
        assertTrue(App.until(() -> "为政第二".equals(text(R.id.tvTitle))));
        click(R.id.tvNext);
        assertTrue(App.until(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast())));
        // Switching mode, then recording and stopping, must leave the title as 为政第二. prev after
        // that still works.
        click(R.id.tvSetting);
        click(R.id.ivRecord);
        click(R.id.rvRecord);
        assertEquals("为政第二", text(R.id.tvTitle));
        click(R.id.tvPrev);
        assertTrue(App.until(() -> "学而第一（二）".equals(text(R.id.tvTitle))));
    }

    @Test
    public void reciteLaysRecognisedTextOverTheLinesAndMarksDifferences() {
        open(R.id.tvBeisong, "学而第一（一）");
        assertEquals("背诵", text(R.id.tvSetting));
        click(R.id.ivRecord);
        assertEquals("正在背诵中...", text(R.id.tvTitle));
        assertFalse(shown(R.id.lvDatalist));
        assertTrue(shown(R.id.ivRecite));
        Intent listen = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        // The recognizer is asked for Mandarin through the LANGUAGE extra.
        assertEquals("zh-CN", listen.getStringExtra("android.speech.extra.LANGUAGE"));

        // Partial and final results alternate. Only the two final ones are matched to lines.
        say(true, "子曰学而");
        say(false, "子曰学而时习之不亦说乎");
        say(true, "有朋");
        say(false, "有朋自远方来不亦悦乎");
        say(true, "人不知");
        click(R.id.rvRecord);

        assertEquals("学而第一（一）", text(R.id.tvTitle));
        assertTrue(shown(R.id.lvDatalist));
        assertFalse(shown(R.id.ivRecite));
        assertTrue(App.until(() -> line(2, R.id.tvAudioText).getVisibility() == View.VISIBLE));
        // Speech without punctuation is shown with the line's punctuation. A full match has no
        // red.
        assertEquals("子曰：学而时习之，不亦说乎？", line(0, R.id.tvAudioText).getText().toString());
        assertEquals(Arrays.asList(), red(0));
        assertEquals("有朋自远方来，不亦悦乎？", line(1, R.id.tvAudioText).getText().toString());
        // The spoken 悦 at index 9 (有0 朋1 自2 远3 方4 来5 ，6 不7 亦8 悦9) differs from the line, so only
        // that character is red.
        assertEquals(Arrays.asList(9), red(1));
        // 未说完的"人不知"只是临时结果,不计入
        assertEquals("$$$$$$，$$$$$？", line(2, R.id.tvAudioText).getText().toString());
        // The unsaid line shows $ for each character but keeps its punctuation. So indexes 6 and
        // 12 are not red, and the other 11 are.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11), red(2));
    }

    @Test
    public void modeSwitchChangesLabelIconAndWhatTheNextRecordingDoes() {
        open(R.id.tvBeisong, "学而第一（一）");
        click(R.id.tvSetting);
        TextView setting = a.findViewById(R.id.tvSetting);
        assertEquals("朗读", setting.getText().toString());
        // The label's top compound drawable changes with the mode.
        assertEquals(R.mipmap.icon_setlangdu, shadowOf(setting.getCompoundDrawables()[1]).getCreatedFromResId());
        click(R.id.ivRecord);
        assertTrue(shown(R.id.lvDatalist));
        assertFalse(shown(R.id.ivRecite));
        // A read-aloud recording starts no speech recognition, so the latest recognizer has no
        // intent.
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        click(R.id.rvRecord);
        // No recognised text row is shown after a read-aloud recording.
        assertFalse(shown(R.id.tvAudioText));

        click(R.id.tvSetting);
        assertEquals("背诵", setting.getText().toString());
        assertEquals(R.mipmap.icon_setrecite, shadowOf(setting.getCompoundDrawables()[1]).getCreatedFromResId());
        click(R.id.ivRecord);
        assertTrue(shown(R.id.ivRecite));
        // In recite mode, the next recording hands an intent to the recognizer.
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void failedRecognitionAndAnEarlierRecitationAddNothing() {
        open(R.id.tvBeisong, "学而第一（一）");
        click(R.id.ivRecord);
        say(false, "子曰学而时习之不亦说乎");
        click(R.id.rvRecord);
        assertTrue(App.until(() -> "子曰：学而时习之，不亦说乎？".equals(line(0, R.id.tvAudioText).getText().toString())));

        // 新的背诵从空结果开始;识别出错时临时结果不计入
        click(R.id.ivRecord);
        say(true, "子曰学而");
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        click(R.id.rvRecord);
        assertTrue(App.until(() -> "$$：$$$$$，$$$$？".equals(line(0, R.id.tvAudioText).getText().toString())));
        assertEquals(11, red(0).size());
    }

    @Test
    public void recordPermissionAskedWithItsReasonAndPanelHiddenOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open(R.id.tvLangdu, "学而第一（一）");
        assertTrue(shown(R.id.layoutPermission));
        // The panel explains why the permission is needed while the system request for
        // RECORD_AUDIO is pending.
        assertEquals("获取录音权限说明：朗读功能需要录音，须使用麦克风权限。", text(R.id.tvShowMsg));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // 申请被打断时系统回传空数组;之后回传用户的选择
        a.onRequestPermissionsResult(10, new String[0], new int[0]);
        // The empty result before it must not stop the screen from reacting to this denial.
        a.onRequestPermissionsResult(10, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(App.until(() -> text(R.id.tvShowMsg).startsWith("录音权限未授权")));
        a.onRequestPermissionsResult(10, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The panel only goes away after a grant.
        assertTrue(App.until(() -> !shown(R.id.layoutPermission)));
    }
}
