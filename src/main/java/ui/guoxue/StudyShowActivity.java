/*
 * Shows one recitation item and plays its audio with a sentence highlight that follows playback.
 * getGuoxueDetail fetches the item's XML on a worker thread. Its handler stores the result in
 * guoxueData, and initDetail turns it into timed rows (datalist), loads the item's web page and
 * picks a cache path for the MP3. The play button calls downloadMp3 or playMp3. updateSeekBar's
 * timer then sends the position every 100 ms to updateStudyShow, which moves ChooseRow forward.
 * isPlaying, ChooseRow, mediaPlayer and timer/task are shared state: initPlayMp3 resets them
 * before another item is loaded, and storage permissions are asked for in turn, first read and
 * then write.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.LoginActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.GuoxueShowAdapter;
import data.entity.XmlLangduDetail;
import data.entity.XmlLangduList;
import data.entity.XmlLangduPinyin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StudyShowActivity extends BaseActivity {

    TextView tvBack;
    TextView tvTitle;

    TextView tvLangdu;
    TextView tvBeisong;
    TextView tvStudyType;
    Button btnStudyCollect;
    Button btnStudyPrev;
    Button btnStudyPlay;
    Button btnStudyNext;
    Button btnStudyMenu;
    TextView tvLangduTitle;
    MyListView lvDatalist;
    WebView wvContext;
    SeekBar sbShowTime;
    TextView tvLeftTime;
    TextView tvRightTime;

    /**
     * Intent extra sent as GuoxueId with every detail request. It stays fixed while prev/next move
     * through the items.
     */
    String pGuoxueId;
    String pGuoxueTitle;
    /**
     * Starts as the intent extra, then becomes the SysID of each item loaded in initDetail or the
     * id the menu popup returns, so "prev" and "next" are asked relative to the item on screen.
     */
    String pLangduId;
    /**
     * Either "连续" (continuous) or "跟读" (follow-along). In follow-along mode, updateStudyShow
     * pauses the player each time a new sentence is reached.
     */
    String studyType;
    /**
     * Cache file for the current item's MP3, set in initDetail. Whether this file exists decides
     * between downloading and playing.
     */
    String pAudioPath;
    /**
     * Playback state as a string: "noPlay", "Download", "Playing" or "Pause". playMp3 branches on
     * it, and downloadMp3, initPlayMp3 and the completion listener set it.
     */
    String isPlaying;

    Timer timer;
    TimerTask task;
    XmlLangduDetail guoxueData;
    /**
     * Index in datalist of the highlighted sentence, or -1 when none is highlighted. Every place
     * that starts, restarts or ends playback resets it to -1.
     */
    int ChooseRow;
    MediaPlayer mediaPlayer;
    /**
     * Item list from the intent, handed to the menu popup. It is null when the caller passed none,
     * and the menu button then does nothing.
     */
    List<XmlLangduList> popDataList;
    GuoxueShowAdapter studyShowAdapter;
    /**
     * One row per sentence of the current item, rebuilt by initDetail. The adapter, the highlight
     * handler and seekTo all index into it.
     */
    List<XmlLangduPinyin> datalist;

    /**
     * Built at the end of onCreate on the main thread, so its messages run there. msg.what carries
     * the playback position in milliseconds.
     */
    Handler updateStudyShow;
    /**
     * Request code for the menu popup; onActivityResult only acts on this code.
     */
    public static final int Private_Activity_Result_guoxue = 10009;

    /**************************************关于权限设置开始***************************************/
    String getShowPermission="";
    /**
     * msg.what carries both a permission code and what to do with it. A code X that arrives
     * unchanged (even) shows the explanation for X; X+1 (odd) means go on to the next permission.
     * So the scheme needs even codes. Only the read code goes on, to the write request; any other
     * odd message does nothing.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) msg.obj;
            Boolean ifSetting =false;//是否需要再弹设置
            int event_type = msg.what;
            // Example: if the read code were 4, what=4 shows the read explanation and what=5 gives
            // event_type 4 and requests write.
            if (msg.what % 2 == 0) ifSetting=false;//偶数：显示权限说明
            else {//奇数：减 1 得到原事件类型
                event_type = msg.what - 1;
                ifSetting=true;
            }
            if (ifSetting) {//如果是 true 就继续申请下一项权限
                if (event_type == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE)
                    PermissionNewUtils.settingPermissionNew(activity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            } else {
                if (event_type == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：朗读国学，需要读取缓存文件。";
                }else if(event_type == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE){
                    getShowPermission = "<strong>获取存储权限说明</strong>：朗读国学，需要存储缓存文件。";
                }
                // If event_type matches neither code, getShowPermission keeps its earlier text and
                // the panel shows that text.
                LinearLayout layoutPermission = StudyShowActivity.this.findViewById(R.id.layoutPermission);
                TextView tvShowMsg = StudyShowActivity.this.findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**************************************关于权限设置结束*************************************/

    /**************************************关于页面基本设置********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the read-then-write permission chain. setPermissionHandler and
        // onRequestPermissionsResult carry it on.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guoxue_studyshow);

        // initView has to come first, because initData writes the title into tvTitle and the click
        // handlers use the views.
        initView();
        initData();
        // "current" asks for the item pLangduId names. The reply arrives later through the
        // HttpHandler and fills guoxueData.
        getGuoxueDetail("current");
        initClick();

        // Each tick looks only at the row after ChooseRow, so the highlight moves at most one row
        // per tick. Example: rows at 0, 2.5 and 5 s, ChooseRow 0, msg.what 2600 gives 2.6 s. Since
        // 2.5 ≤ 2.6, row 1 is checked, row 0 is cleared and ChooseRow becomes 1.
        updateStudyShow = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Float division keeps fractions, so a ShowTime like "2.5" compares correctly.
                float curTime = (float)msg.what / 1000;//得到秒

                int nextRow=ChooseRow+1;
                // When the last row is already highlighted there is no next row, and the tick
                // changes nothing.
                if(nextRow < datalist.size()) {
                    XmlLangduPinyin langduPinyin = datalist.get(nextRow);

                    if (Float.parseFloat(langduPinyin.ShowTime) <= curTime) {
                        langduPinyin.IsCheck = "true";
                        studyShowAdapter.notifyDataSetChanged();
                        // At -1 (start of playback) there is no earlier row to clear, so
                        // follow-along mode never pauses before the first sentence.
                        if (ChooseRow > -1) {
                            datalist.get(ChooseRow).IsCheck = "false";
                            //如果是跟读，当读完一句立即暂停
                            if(studyType.equals("跟读") && isPlaying.equals("Playing")){
                                isPlaying="Pause";
                                mediaPlayer.pause();
                                btnStudyPlay.setBackgroundResource(R.mipmap.play);
                            }
                        }
                        ChooseRow=nextRow;
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is null if nothing was played or playback has finished. The exception is
        // ignored so that the cleanup below still runs.
        try {
            mediaPlayer.stop();
        }catch(Exception exception){}
        // Timer and player are released, and the audio mode that playing set is given back.
        initPlayMp3();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent (data null) throws here and is ignored. Only RESULT_OK
        // results for the popup code reload the item.
        try {
            if (resultCode == RESULT_OK) {// 此处的 RESULT_OK 是系统自定义得一个常量
                switch (requestCode) {
                    case Private_Activity_Result_guoxue:
                        // The popup returns the chosen id. It replaces pLangduId, and that exact
                        // item is fetched with "current".
                        pLangduId = data.getStringExtra("getLangduId");
                        getGuoxueDetail("current");
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        }catch(Exception ec){}
    }

    /**************************************视图初始化********************************************/
    private void initView(){
        this.tvBack=this.findViewById(R.id.tvBack);
        this.tvTitle=this.findViewById(R.id.tvTitle);
        this.tvLangdu=this.findViewById(R.id.tvLangdu);
        this.tvBeisong=this.findViewById(R.id.tvBeisong);
        this.tvStudyType=this.findViewById(R.id.tvStudyType);
        this.btnStudyCollect=this.findViewById(R.id.btnStudyCollect);
        this.btnStudyPrev=this.findViewById(R.id.btnStudyPrev);
        this.btnStudyPlay=this.findViewById(R.id.btnStudyPlay);
        this.btnStudyNext=this.findViewById(R.id.btnStudyNext);
        this.btnStudyMenu=this.findViewById(R.id.btnStudyMenu);
        this.tvLangduTitle=this.findViewById(R.id.tvLangduTitle);
        this.lvDatalist=this.findViewById(R.id.lvDatalist);
        this.wvContext=this.findViewById(R.id.wvContext);

        this.sbShowTime = this.findViewById(R.id.sbShowTime);
        this.tvLeftTime = this.findViewById(R.id.tvLeftTime);
        this.tvRightTime = this.findViewById(R.id.tvRightTime);
    }

    /**************************************传入参数初始化********************************************/
    private void initData(){
        // Every opening starts in continuous mode, and the label toggle switches it from there.
        this.studyType="连续";
        this.pGuoxueId =this.getIntent().getStringExtra("pGuoxueId");
        this.pGuoxueTitle =this.getIntent().getStringExtra("pGuoxueTitle");
        this.pLangduId =this.getIntent().getStringExtra("pLangduId");
        // Unchecked cast of the serialized list passed by openStudyShow. It is null if the extra
        // is missing.
        this.popDataList=(List<XmlLangduList>)this.getIntent().getSerializableExtra("datalist");
        this.tvTitle.setText(this.pGuoxueTitle);
    }

    /**************************************各点击事件********************************************/
    private void initClick(){
        this.tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyShowActivity.this.finish();
            }
        });

        this.tvLangdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyReciteActivity.openStudyRecite(StudyShowActivity.this, pGuoxueId, pLangduId, "langdu");
            }
        });

        this.tvBeisong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyReciteActivity.openStudyRecite(StudyShowActivity.this, pGuoxueId, pLangduId, "recite");
            }
        });

        this.tvStudyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode string changes. A sentence boundary that was already passed does
                // not pause retroactively.
                if(studyType.equals("连续")) studyType="跟读";
                else studyType="连续";
                tvStudyType.setText(studyType);
            }
        });

        this.btnStudyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the first item has loaded.
                if(guoxueData!=null) collectCick();
            }
        });

        this.btnStudyPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and releases the current player before the neighbour is fetched. The new
                // item has its own audio file and rows, so an old player or row index must not
                // carry over.
                initPlayMp3();
                getGuoxueDetail("prev");
            }
        });

        this.btnStudyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPlayMp3();
                getGuoxueDetail("next");
            }
        });

        this.btnStudyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped even when popDataList is null and no popup opens.
                initPlayMp3();
                if(popDataList != null)
                    StudyPopActivity.openStudyPop(StudyShowActivity.this,popDataList,Private_Activity_Result_guoxue);
            }
        });

        this.btnStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Before any item has loaded, guoxueData is null. The call throws inside this
                    // try and the tap is ignored. guoxueData can also hold the "NoCharge" sentinel
                    // if that was the first reply.
                    if(guoxueData.SysID.equals("NoCharge")){
                        CommFunClass.showLongToast("此内容需要会员身份才能打开");
                    }else {
                        //本地没有音频文件时先下载
                        File file = new File(pAudioPath);
                        // downloadMp3 deletes a partial file when it fails, so a file that exists
                        // here is taken as complete.
                        if (!file.exists()) {
                            CommFunClass.showLongToast("音频下载中,可能需要几分钟");
                            downloadMp3();
                        } else {
                            playMp3();
                        }
                    }
                }catch(Exception ec){}
            }
        });
    }

    /**
     * Everything sits in one try. If timer or mediaPlayer is null (never played, or playback
     * already finished), the first failing call skips the rest. initDetail and the completion
     * listener set isPlaying and ChooseRow themselves.
     */
    private void initPlayMp3(){
        try {
            timer.cancel();
            task.cancel();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = "noPlay";
            ChooseRow = -1;
            sbShowTime.setProgress(0);
            tvLeftTime.setText("0:0");
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        }catch(Exception eg){}
    }

    /**************************************播放MP3音频********************************************/
    private void downloadMp3() {
        // Runs on its own thread so the network read stays off the main thread. Setting "Download"
        // makes playMp3 refuse to start while the file is being written.
        new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying="Download";
                    URL url = new URL(guoxueData.MP3);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // The server must report a positive length. An unknown length (-1) or zero
                    // goes to the catch, which deletes the file.
                    if (connection.getContentLength() > 0) {
                        if (input != null) {
                            FileOutputStream output = new FileOutputStream(pAudioPath);
                            byte data[] = new byte[1024];
                            int count = 0;
                            int size = 0;
                            // Copies in 1 KB chunks until read returns -1. size totals the bytes
                            // only for the log line.
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                                size = size + count;
                            }
                            input.close();
                            output.close();
                            // Reset to "noPlay" before posting, so the playMp3 call below takes
                            // the first-play branch.
                            isPlaying="noPlay";
                            // Playback starts (on the main thread) as soon as the whole file is
                            // written, with no second tap needed, unless the screen is gone.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed()) playMp3();
                                }
                            });
                            Log.e("DOWNLOAD", "size:" + size);
                        } else {
                            throw new RuntimeException("音频流获取为空");
                        }
                    } else {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }

                } catch (Exception e) {
                    // Any failure, including the two thrown above, ends here. An open output
                    // stream is left for collection.
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // 下载中断:删去不完整的文件,再点播放时重新下载
                    new File(pAudioPath).delete();
                    // Cleared so the next tap is not stuck on the "Download" toast.
                    isPlaying="noPlay";
                }
            }
        }.start();
    }

    private void playMp3() {
        // The taps cycle Playing → Pause → Playing. While downloading, a tap only shows a toast.
        // Any other state (noPlay) builds a new player.
        if(isPlaying.equals("Playing")){
            //暂停
            isPlaying="Pause";
            mediaPlayer.pause();
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        }else if(isPlaying.equals("Pause")){
            //从暂停处继续播放
            isPlaying="Playing";
            mediaPlayer.start();
            btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        }else if(isPlaying.equals("Download")){
            CommFunClass.showLongToast("音频下载中，请等待下载完，再播放");
        }else{
            //第一次播放
            isPlaying="Playing";
            // The highlight restarts from before the first row, so row 0 lights up on the first
            // tick whose position reaches its ShowTime.
            ChooseRow=-1;

            // Speakerphone is turned off and the mode is set to in-call before the player is
            // created. onDestroy sets the mode back to normal.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            //设定为正在通话中
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer = new MediaPlayer();
            try {
                // prepare runs synchronously on the main thread. For a local file it returns once
                // the player is ready to start.
                mediaPlayer.reset();//把各项参数恢复到初始状态
                mediaPlayer.setDataSource(pAudioPath);
                //准备
                mediaPlayer.prepare();
                mediaPlayer.start();
                //读取mp3文件时长
                int durationSeconds = mediaPlayer.getDuration() / 1000;
                tvRightTime.setText((durationSeconds / 60) + ":" + (durationSeconds % 60));

                //开启定时器,每隔0.1秒获取多媒体的当前播放时间
                updateSeekBar();
                setSeekBarChange();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //拖动结束时根据进度改变音乐的播放进度
    private void setSeekBarChange() {
        // Only the end of a drag seeks, so dragging does not make the player jump on every
        // progress change.
        sbShowTime
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // 状态改变
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }

                    // 开始拖动
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // 停止拖动
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        //根据拖动的进度改变音乐播放的进度
                        seekTo(seekBar.getProgress());
                    }
                });
    }

    //根据seekBar的进度改变音乐的播放进度
    public void seekTo(int ms) {
        // Progress is in milliseconds, because updateSeekBar sets the bar's max to the duration.
        // After playback ends or the item changes there is no player to move.
        if(mediaPlayer == null) return;
        // Example: rows at 0, 2.5 and 5 s, seek to 3000 ms gives 3.0 s. Rows 0 and 1 pass the test
        // and row 2 (5 > 3) stops the loop, so row 1 is highlighted.
        mediaPlayer.seekTo(ms);
        // The highlight moves to the sentence at the new position, back as well as forward.
        if(ChooseRow > -1) datalist.get(ChooseRow).IsCheck="false";
        // The scan restarts from -1, so seeking backwards also finds the right row. Stopping at
        // the first later ShowTime needs datalist to be in time order.
        ChooseRow=-1;
        while(ChooseRow+1 < datalist.size() && Float.parseFloat(datalist.get(ChooseRow+1).ShowTime) <= ms/1000f) ChooseRow++;
        if(ChooseRow > -1) datalist.get(ChooseRow).IsCheck="true";
        studyShowAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the per-tick timer and the completion listener to the player just created in
     * playMp3. The duration is read once and used as the bar's max on every tick.
     */
    private void updateSeekBar() {
        //设置播放暂停的图片
        btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        //获取音频的时长
        final int duration = mediaPlayer.getDuration();

        //开启定时器,每隔0.1秒获取多媒体的当前播放时间
        timer = new Timer();

        // Runs on the Timer's own thread. The text change goes through runOnUiThread, and the row
        // highlight through updateStudyShow on the main thread.
        task = new TimerTask() {
            @Override
            public void run() {
                //获取多媒体的当前播放时长
                int currentPosition;
                try {
                    // Once the player is released or set to null, this call throws, and the tick
                    // ends without posting anything.
                    currentPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    return;//播放结束或换篇时播放器已释放
                }
                //进度条的最大进度为音频的最大播放时长
                sbShowTime.setMax(duration);
                sbShowTime.setProgress(currentPosition);
                final int positionSeconds = currentPosition / 1000;
                // 文字在主线程更新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLeftTime.setText((positionSeconds / 60) + ":" + (positionSeconds % 60));
                    }
                });

                Message updateShowTime = updateStudyShow.obtainMessage();
                // The position in ms goes in what; the handler divides it by 1000 to get seconds.
                updateShowTime.what = currentPosition;
                updateStudyShow.sendMessage(updateShowTime);
            }
        };
        // First run after 10 ms, then every 100 ms until the timer is cancelled.
        timer.schedule(task, 10, 100);

        //MediaPlayer对象的一个监听公共接口，用于资源播放结束的监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                timer.cancel();
                task.cancel();
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying="noPlay";
                ChooseRow=-1;
                // Clears only the last row, which is the highlighted one when playback has run to
                // its end.
                datalist.get(datalist.size()-1).IsCheck="false";
                studyShowAdapter.notifyDataSetInvalidated();
                sbShowTime.setProgress(0);
                tvLeftTime.setText("0:0");
                btnStudyPlay.setBackgroundResource(R.mipmap.play);
            }
        });
    }

    /**************************************数据加载设置********************************************/
    private void initDetail(){
        // The shown item's SysID becomes the anchor for the next prev/next request.
        this.pLangduId =guoxueData.SysID;
        //收藏
        if(guoxueData.IsCollect.equals("0")) this.btnStudyCollect.setBackgroundResource(R.mipmap.collect_default);
        else this.btnStudyCollect.setBackgroundResource(R.mipmap.collect_focused);
        this.tvLangduTitle.setText(guoxueData.Title);

        this.datalist=new ArrayList<>();
        // Sentences are separated by "$" or "&". Both become "&" before splitting, and the i-th
        // text goes with the i-th pinyin entry, so both strings must hold the same number of
        // sentences.
        String[] text = guoxueData.TContext.replace("$","&").split("&");
        String[] pinyin = guoxueData.PContext.replace("$","&").split("&");
        for(int i=0;i<text.length;i++){
            XmlLangduPinyin pinyinRow=new XmlLangduPinyin();
            pinyinRow.SysID=""+(i+1);
            pinyinRow.Text=text[i];
            // Each pinyin entry is "time#pinyin". Example: "2.5#xue er" gives ShowTime "2.5"
            // (seconds, later parsed as a float) and Pinyin "xue er".
            String[] pinyiStr = pinyin[i].split("#");
            pinyinRow.Pinyin=pinyiStr[1];
            pinyinRow.ShowTime=pinyiStr[0];
            pinyinRow.IsCheck="false";
            this.datalist.add(pinyinRow);
        }
        // A new adapter over the new list, so rows from the previous item are not shown.
        this.studyShowAdapter = new GuoxueShowAdapter(this,this.datalist);
        this.lvDatalist.setAdapter(this.studyShowAdapter);

        /********************以下是wv加载*****************************************/
        initWebContext();

        // The new item starts unplayed with no highlight, whether or not initPlayMp3 managed to
        // reset them.
        this.isPlaying="noPlay";
        this.ChooseRow=-1;
        //缓存音频为audio_guoxue_<SysID>.mp3
        GlobalApp.getGlobalApp();
        // The audio is cached per item under the common directory as audio_guoxue_<SysID>.mp3, so
        // each item is downloaded at most once while its file stays there.
        String cachePath = GlobalApp.SDcardCommDir+"/Muisc";
        File file = new File(cachePath);
        if (!file.exists()) file.mkdirs();
        String mp3Name = "audio_guoxue_"+guoxueData.SysID+".mp3";
        this.pAudioPath = cachePath + "/"+mp3Name;
    }
    //获取web加载
    private void initWebContext(){
        String webUrl=guoxueData.URL;

        // The pid parameter is appended with "&", so the server's URL must already have a query
        // string.
        webUrl=webUrl+"&pid="+guoxueData.SysID;
        //获取WebSettings实例
        WebSettings webSet = this.wvContext.getSettings();
        //设置常用属性
        webSet.setJavaScriptEnabled(true);//设置JS支持
        webSet.setSupportZoom(true);//是否支持缩放
        webSet.setSavePassword(false);//设置WebView是否保存密码

        webSet.setBuiltInZoomControls(true); // 启用内置缩放装置
        //在自己的WebView中处理网页，避免用外部浏览器打开
        this.wvContext.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //使用当前WebView来处理网页
                return true;
            }
        });

        this.wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && url.startsWith("https://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }
            }
        });

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView deal with it by itself.
                if (url == null)  return false;

                try {
                    //scheme部分
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto://")
                            || url.startsWith("tel://")
                            || url.startsWith("tbopen://")
                            || url.startsWith("taobao://")
                            )  {
                        //交给外部应用处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The listed schemes go to whatever app handles them. If none is
                        // installed, startActivity throws and the catch returns false.
                        startActivity(intent);
                        return true;
                    }else if(url.startsWith("zhappurl://")){
                        // App-scheme links that contain the detail marker only show their pid
                        // parameter as a toast. Other app-scheme links are passed outside.
                        if(url.indexOf("showBjxDetail.com")>-1){
                            String runStr="pid";
                            String pid= CommFunClass.readValueFromUrlStrByParamName(url,runStr);
                            CommFunClass.showLongToast(pid);
                        }
                        else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false;
                }

                //其余url带上Referer在当前WebView中加载
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                view.loadUrl(url,extraHeaders);
                return true;
            }
        };

        // Set after the client above, so this client is the one in effect for page navigation.
        this.wvContext.setWebViewClient(webViewClient);

        // The first load also sends the Referer, the same as later in-page links.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        this.wvContext.loadUrl(webUrl,extraHeaders);
    }

    /**
     * Adds or removes the shown item from the user's collection. Without a login it opens
     * LoginActivity instead. The request runs on a worker thread, and the HttpHandler callback
     * applies the result.
     */
    private void collectCick(){
        if(BaseApplication.getInstance().ifLogin()) {
            //收藏处理
            final HttpHandler getCollectInfo = new HttpHandler(new HandlerCallback() {
                @Override
                public void mHandlerSuccess(Object obj, int what) {
                    //处理返回结果
                    try {
                        XmlGetReturn xreturn = new XmlGetReturn();
                        ByteArrayInputStream result = new ByteArrayInputStream(obj.toString().getBytes());
                        XmlUtils.streamText2Model(result, xreturn);
                        // On "true" the local flag flips, "0" to SysID or back to "0", and the
                        // icon follows it. Any other reply shows a failure toast and leaves the
                        // flag as it was.
                        if (xreturn.Return.equals("true")) {
                            //1.改变
                            if (guoxueData.IsCollect.equals("0")) {
                                guoxueData.IsCollect=guoxueData.SysID;
                                btnStudyCollect.setBackgroundResource(R.mipmap.collect_focused);
                            }else {
                                guoxueData.IsCollect="0";
                                btnStudyCollect.setBackgroundResource(R.mipmap.collect_default);
                            }
                        } else {
                            CommFunClass.showLongToast("收藏操作失败！");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void mHandlerFair(boolean noNetwork) {
                }
            });

            new Thread() {
                @Override
                public void run() {
                    // what records the outcome: -1 no network, -4 a status other than 200, -3 an
                    // exception, 1 success with the body in obj.
                    Message message = getCollectInfo.obtainMessage();
                    int mes_code = -1;
                    String mes_str = null;
                    try {
                        if (!NetworkUtils.getCacheNetState()) {
                            mes_code = -1;
                        } else {
                            String upOrIn="addGuoxueDetailCollect";
                            // The action depends on the flag at the time of the tap: add when "0",
                            // delete otherwise.
                            if(!guoxueData.IsCollect.equals("0")) upOrIn="delGuoxueDetailCollect";

                            BaseAppConfig uAccInfo = BaseApplication.getInstance().GetBaseAppConfig();

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("UserID", uAccInfo.getSysID());
                            map.put("RelateID", guoxueData.SysID);
                            map.put("Title", guoxueData.Title);
                            // The parameters are encoded into the URL path by getHttpRequestXML.
                            // The POST sends no body and has a 5 s read timeout.
                            String serviceName = "SGuoxue/"+upOrIn+"/" + CommFunClass.getHttpRequestXML(map);//方法名

                            URL url = new URL(AppConstants.App_AppOprUrl + serviceName);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setReadTimeout(5 * 1000);
                            if (conn.getResponseCode() != 200) {
                                mes_code = -4;
                            } else {
                                mes_code = 1;
                                InputStream inStream = conn.getInputStream();
                                mes_str = CommFunClass.getUTF8String(inStream);
                            }
                        }
                    } catch (Exception e) {
                        mes_code = -3;
                        e.printStackTrace();
                    }
                    message.what = mes_code;
                    message.obj = mes_str;
                    getCollectInfo.sendMessage(message);
                }
            }.start();
        }else{
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
        }
    }

    /**
     * DataType is "current", "prev" or "next", sent with GuoxueId, LangduId and the user id (empty
     * when not logged in). The reply is parsed into XmlLangduDetail and shown only when its SysID
     * is a real id.
     */
    private void getGuoxueDetail(final String DataType){
        final HttpHandler getHandlerDataXml = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                //处理返回结果
                try {

                    XmlLangduDetail detail = new XmlLangduDetail();
                    ByteArrayInputStream result =new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(result,detail);
                    // Only while no item is shown does guoxueData take a sentinel (the play
                    // button tells of NoCharge).
                    if(guoxueData == null) guoxueData = detail;
                    if(detail != null) {
                        // "NoData" and "NoCharge" are sentinel SysIDs. In both cases initDetail is
                        // skipped, so the rows, page and guoxueData stay as they were.
                        if(detail.SysID.equals("NoData")){
                            // Any DataType other than "prev" or "next" gets no toast for "NoData".
                            if(DataType.equals("prev")){
                                CommFunClass.showLongToast("已经是第一条数据");
                            }else if(DataType.equals("next")){
                                CommFunClass.showLongToast("已经是最后一条数据");
                            }
                        }else if(detail.SysID.equals("NoCharge")){
                            CommFunClass.showLongToast("此内容需要会员身份才能打开");
                        }else {
                            guoxueData = detail;
                            initDetail();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean noNetwork) {
            }
        });

        new Thread() {
            @Override
            public void run() {
                Message message = getHandlerDataXml.obtainMessage();
                int mes_code = -1;
                String mes_str = null;
                try {
                    // Same outcome codes in what as in collectCick: -1, -4, -3, or 1 with the
                    // body.
                    if (!NetworkUtils.getCacheNetState()) {
                        mes_code = -1;
                    } else {
                        BaseAppConfig uAccInfo = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> map = new HashMap<String, String>();
                        if(BaseApplication.getInstance().ifLogin()){
                            map.put("UserID", uAccInfo.getSysID());
                        }else {
                            map.put("UserID", "");
                        }
                        map.put("GuoxueId", pGuoxueId);
                        map.put("LangduId", pLangduId);
                        map.put("DataType",DataType);

                        String serviceName = "SGuoxue/getGuoxueDetail/" + CommFunClass.getHttpRequestXML(map);//方法名

                        URL url = new URL(AppConstants.App_AppOprUrl + serviceName);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        if (conn.getResponseCode() != 200) {
                            mes_code = -4;
                        } else {
                            mes_code = 1;
                            InputStream inStream = conn.getInputStream();
                            mes_str = CommFunClass.getUTF8String(inStream);
                        }
                    }
                } catch (Exception e) {
                    mes_code = -3;
                    e.printStackTrace();
                }
                message.what = mes_code;
                message.obj = mes_str;
                getHandlerDataXml.sendMessage(message);
            }
        }.start();
    }

    /**************************************权限申请结果********************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        //申请被中断时返回空数组
        if (permissions.length == 0 || grantResults.length == 0) return;
        String permissionName = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//这里只要注意下标对应
            // A read grant goes on to the write request. Any other grant clears the text, so the
            // panel is hidden.
            if(requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                PermissionNewUtils.settingPermissionNew(StudyShowActivity.this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            }else{
                getShowPermission="";
            }
        } else {//判断是读取权限还是存储权限
            // A denial picks the text by permission name. Any other name keeps the earlier text.
            if(permissionName.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {//如果是读取权限
                getShowPermission="<strong>读取音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(permissionName.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//如果是存储权限
                getShowPermission="<strong>存储音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel is updated after 1 s on the main thread. The Handler is made here on the
        // thread that delivers this callback.
        new Handler().postDelayed(updatePermissions,1000);
    }

    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = StudyShowActivity.this.findViewById(R.id.layoutPermission);
            TextView tvShowMsg = StudyShowActivity.this.findViewById(R.id.tvShowMsg);
            // An empty message hides the panel; otherwise its HTML is rendered into it.
            if(CommFunClass.IsEmpty(getShowPermission)) layoutPermission.setVisibility(View.GONE);
            else{
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Starts this screen. The extra names must match the keys initData reads, and popDataList must
     * be serializable at runtime or the cast throws.
     */
    public static void openStudyShow(Activity aty,String pGuoxueId,String pGuoxueTitle,String pLangduId,List<XmlLangduList> popDataList){
        Intent intent=new Intent(aty, StudyShowActivity.class);
        intent.putExtra("pGuoxueId", pGuoxueId);
        intent.putExtra("pGuoxueTitle", pGuoxueTitle);
        intent.putExtra("pLangduId",pLangduId);
        intent.putExtra("datalist",(Serializable)popDataList);
        aty.startActivity(intent);
    }
}
