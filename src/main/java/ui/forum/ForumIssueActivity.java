/*
 * Lets the user review a recorded reading, play it back and submit it with a text note. onCreate
 * reads the intent extras set by openIssue, derives a .raw source path and a .mp3 target path from
 * soundFile, and starts converting one into the other on a background thread. Submitting posts the
 * fields to setForumList from a worker thread; the returned id then drives doAudioUpload, which
 * joins convertThread before sending the mp3 as multipart data. Playback, the 300 ms icon
 * animation and stopRecord share music, ifPlayRecord and playTime, and all of them run on the main
 * thread.
 */
package ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.csf.lame4android.utils.FLameUtils;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ForumIssueActivity extends BaseActivity {

    // 标题
    TextView tvBack, tvTitle, tvTimeLen;
    // 添加讨论内容
    EditText edtContext;
    // 录音按钮
    TextView tvRecord;
    // 播放录音文件按钮
    ImageView ivVolume;
    // 添加解析按钮
    TextView tvAddForum;
    // 朗读任务ID
    String soundID = "";
    // 录音文件名
    String soundFile = "";
    // 录音时长
    String soundTime = "";
    // 朗读任务标题
    String soundTitle = "";
    // 本地录音文件
    String recordFilePath = "";
    // 录音格式转换
    String convertFilePath = "";
    //录音文件播放
    MediaPlayer music = null;
    // 播放录音文件时间
    int playTime = 0;
    // 是否在播放录音文件
    Boolean ifPlayRecord = false;
    // 录音转换线程，上传要等它写完mp3
    Thread convertThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaldevel.guoxue.R.layout.forum_issue);

        // initView must run first: initData writes the title and duration into the views it looks
        // up, and initClick attaches listeners to them.
        initView();
        initData();
        initClick();

        // Conversion runs on its own thread, so onCreate returns before convertFilePath exists.
        // Playback and upload both read that file; the upload waits for the conversion to finish.
        ConvertFileMp3();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases playback when the screen closes, and ends the icon animation;
        // music is null unless playback is running.
        stopRecord();
        super.onDestroy();
    }

    private void initView() {
        tvBack = findViewById(com.zaldevel.guoxue.R.id.tvBack);
        tvTitle = findViewById(com.zaldevel.guoxue.R.id.tvTitle);
        tvTimeLen = findViewById(com.zaldevel.guoxue.R.id.tvTimeLen);
        tvRecord = findViewById(com.zaldevel.guoxue.R.id.tvRecord);
        edtContext = findViewById(com.zaldevel.guoxue.R.id.edtContext);
        ivVolume = findViewById(com.zaldevel.guoxue.R.id.ivVolume);
        tvAddForum = findViewById(com.zaldevel.guoxue.R.id.tvAddForum);
    }


    private void initData() {
        // These extras come from openIssue; a missing extra reads as null, and a null soundFile
        // would make the two paths end in null.raw and null.mp3 through string concatenation.
        soundID = getIntent().getStringExtra("soundID");
        soundFile = getIntent().getStringExtra("soundFile");
        soundTime = getIntent().getStringExtra("soundTime");
        soundTitle = getIntent().getStringExtra("soundTitle");

        // 录音文件地址
        recordFilePath = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, AppConstants.FileRecord, soundFile + ".raw");
        // 转换后文件地址
        convertFilePath = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, AppConstants.FileRecord, soundFile + ".mp3");
        // 显示朗读任务名
        tvTitle.setText(soundTitle);
        // The duration string is shown exactly as received, with the seconds unit appended.
        tvTimeLen.setText(soundTime + "秒");
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重新录音
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only soundID is handed to ForumRecordActivity and this screen closes, so the
                // current recording paths are not carried over to the new recording.
                ForumRecordActivity.openRecord(ForumIssueActivity.this, ForumIssueActivity.this.soundID);
                ForumIssueActivity.this.finish();
            }
        });

        // 添加解析按钮
        tvAddForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The worker thread below fills the message for this handler. On success the body
                // is parsed as an XmlGetReturn whose Return field is either "0" for a rejected
                // submission or the new entry's id, which becomes the forumId of the mp3 upload.
                HttpHandler setForumList = new HttpHandler(new HandlerCallback() {

                    @Override
                    public void mHandlerSuccess(Object obj, int code) {
                        try {
                            XmlGetReturn xgr = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xgr);
                            // A Return of "0" keeps the screen open so the user can submit again;
                            // a parse failure or a null Return falls to the catch and only prints
                            // the trace.
                            if (xgr.Return.equals("0")) {
                                CommFunClass.showLongToast("朗读内容提交失败！");
                            } else {
                                //录音文件上传服务器
                                doAudioUpload(convertFilePath, xgr.Return);
                                CommFunClass.showShortToast(ForumIssueActivity.this, "朗读内容已经提交，等待管理员审核！");
                                ForumIssueActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures leave the screen unchanged and show no message.
                    @Override
                    public void mHandlerFair(boolean bNetError) {
                    }
                });
                new Thread() {
                    @Override
                    public void run() {
                        // what codes: 1 is a 200 response whose body is in resultMsg, -4 a non-200
                        // status, -1 no network according to the cached state, -3 an exception
                        // while connecting or reading. The message is sent in every case, so the
                        // handler sees each outcome.
                        int arg = 0;
                        String resultMsg = null;
                        try {
                            if (NetworkUtils.getCacheNetState()) {
                                BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("SoundID", ForumIssueActivity.this.soundID);
                                params.put("SoundFile", ForumIssueActivity.this.soundFile);
                                params.put("SoundTime", ForumIssueActivity.this.soundTime);
                                params.put("SoundTitle", ForumIssueActivity.this.soundTitle);
                                // The note text is read from the EditText on this worker thread at
                                // the moment of submission.
                                params.put("MContext", edtContext.getText().toString());
                                params.put("PrizeSum", "0");
                                params.put("Creater", config.getUserName());
                                params.put("CreateID", config.getSysID());
                                params.put("CreateTime", CommFunClass.getDateFarmat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                // All fields travel in the URL, serialized by getHttpRequestXML;
                                // this POST writes no body.
                                String geturl = AppConstants.App_AppOprUrl + "SGuoxue/setForumList/" + CommFunClass.getHttpRequestXML(params);
                                URL url = new URL(geturl);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("POST");
                                // Only the read is bounded at 5000 ms; no connect timeout is set
                                // here.
                                conn.setReadTimeout(5000);

                                int responseCode = conn.getResponseCode();
                                if (responseCode == 200) {
                                    InputStream inStream = conn.getInputStream();
                                    resultMsg = CommFunClass.getUTF8String(inStream);
                                    arg = 1;

                                } else {
                                    resultMsg = null;
                                    arg = -4;
                                }
                            } else {
                                arg = -1;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            arg = -3;
                        }
                        Message msg = setForumList.obtainMessage();
                        msg.what = arg;
                        msg.obj = resultMsg;
                        setForumList.sendMessage(msg);
                    }
                }.start();

            }
        });

        // 点击读音图标
        ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ifPlayRecord decides the action, so each tap alternates between starting and
                // stopping playback.
                if (!ifPlayRecord) playRecord();
                else stopRecord();
            }
        });
    }

    /**
     * 上传解析录音mp3文件
     *
     * @param mp3FilePath 文件路径
     * @param forumId     解析ID
     */
    private void doAudioUpload(final String mp3FilePath, final String forumId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 等录音转换完再读取mp3文件
                    convertThread.join();
                    Map<String, String> params = new HashMap<>();
                    params.put("ForumId", forumId);
                    params.put("SoundFile", soundFile);
                    // Only ForumId and SoundFile go in the URL; the file bytes go in the request
                    // body.
                    String geturl = AppConstants.App_AppOprUrl + "SGuoxue/updateForumFile/" + CommFunClass.getHttpRequestXML(params);
                    URL url = new URL(geturl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //设置请求方法
                    conn.setRequestMethod("POST");
                    //指定请求头（客户端能够处理的数据类型等）  参数头，参数数据类型
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    String BOUNDARY = "*****";    // 分隔符
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    // 指示应用程序是否要从URL连接读取数据
                    conn.setDoInput(true);
                    // 指示应用程序是否要将数据写入URL连接
                    conn.setDoOutput(true);
                    // 设置此URLConnection是否使用缓存，默认true
                    conn.setUseCaches(false);
                    //需要上传的文件
                    File updateFile = new File(mp3FilePath);
                    //获取需要上传的文件流
                    FileInputStream fis = new FileInputStream(updateFile);

                    //获取输出流
                    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                    // Body layout: the opening boundary line, a part header naming the field
                    // updateMp3 with the full local path as filename, a blank line, the mp3 bytes,
                    // CRLF, then the closing boundary with trailing dashes.
                    ds.writeBytes("--" + BOUNDARY + "\r\n");
                    // 参数名--参数值对
                    ds.writeBytes("Content-Disposition: form-data; name=\"updateMp3\";filename=\"" + mp3FilePath + "\"" + "\r\n");
                    ds.writeBytes("\r\n");

                    //开始读取需要上传的数据，通过流读到输出流中，然后输出流向服上传数据。
                    final int MAX_BYTES = 1 * 1024 * 1024;
                    int bytesAvailable = fis.available();           //返回可以从文件读取的字节估计数量(文件总大小)
                    int bufferSize = Math.min(bytesAvailable, MAX_BYTES);//分配一个最大为1M的缓冲区

                    // The buffer is sized once from the first available() value, capped at
                    // MAX_BYTES. Later reads ask for at most the remaining available count, which
                    // stays within this size.
                    byte[] buffer = new byte[bufferSize];
                    int bytesReaded = fis.read(buffer, 0, bufferSize);//读取第一次
                    //循环读取文件
                    while (bytesReaded > 0) {
                        ds.write(buffer, 0, bufferSize);
                        bytesAvailable = fis.available();
                        bufferSize = Math.min(bytesAvailable, MAX_BYTES);
                        bytesReaded = fis.read(buffer, 0, bufferSize);
                    }

                    ds.writeBytes("\r\n");
                    ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                    // 关闭流
                    fis.close();
                    // The body has to be complete and closed before getResponseCode, which
                    // finishes sending the request and waits for the server's status.
                    ds.flush();
                    ds.close();
                    //获取相应码
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream is = conn.getInputStream();
                        String result = CommFunClass.getUTF8String(is);
                        // The server reply is only logged; a non-200 status produces no log and no
                        // message.
                        Log.e("doAudioUpload", result);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 播放录音文件
     */
    private void playRecord() {
        try {
            // setDataSource and prepare run synchronously on the main thread. An exception from
            // either, for example when the mp3 is missing or still being written, lands in the
            // catch, which resets this flag.
            ifPlayRecord = true;
            playTime = 0;
            music = new MediaPlayer();
            music.setDataSource(convertFilePath);
            music.prepare();
            //开始播放
            music.start();
            // The first icon frame changes after 300 ms; runnablePlaytime then reschedules itself
            // every 300 ms until stopRecord removes it.
            playtimeHandler.postDelayed(runnablePlaytime, 300);
            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On natural completion, stopRecord releases the player, stops the animation
                    // and resets the icon, so the next tap plays from the start with a fresh
                    // MediaPlayer.
                    stopRecord();
                }
            });
        } catch (Exception e) {
            // 文件还没转换好或无法播放：放弃这个播放器，下次点击重新播放
            music.release();
            music = null;
            ifPlayRecord = false;
        }
    }

    /**
     * 停止播放
     */
    private void stopRecord() {
        // A null music means nothing is playing, so repeated calls, such as onCompletion followed
        // by onDestroy, do nothing.
        if (music != null) {
            music.stop();
            music.release();
            music = null;
            // Removing the callback ends the self-rescheduling animation; the icon is then set
            // back to the f3 frame.
            playtimeHandler.removeCallbacks(runnablePlaytime);
            ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            ifPlayRecord = false;
        }
    }

    /**
     * 设置播放效果
     */
    Handler playtimeHandler = new Handler();
    private Runnable runnablePlaytime = new Runnable() {
        @Override
        public void run() {
            playTime++;
            // playTime starts at 0 in playRecord: tick 1 shows f2, tick 2 shows f1, tick 3 shows
            // f3, and the cycle repeats every 900 ms.
            switch (playTime % 3) {
                case 0: {
                    ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f3);
                }
                break;
                case 1: {
                    ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f2);
                }
                break;
                case 2: {
                    ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f1);
                }
                break;
            }
            playtimeHandler.postDelayed(this, 300);
        }
    };

    /**
     * 将录音文件转换MP3格式
     */
    private void ConvertFileMp3() {
        convertThread = new Thread() {
            @Override
            public void run() {
                try {
                    FLameUtils lameUtils = new FLameUtils(1, 16000, 128);
                    // raw2mp3 reads recordFilePath and writes convertFilePath. Both outcomes go to
                    // ShowErrorInfo, with the path on success and an error text otherwise. An
                    // exception is caught and ignored, so playback and upload learn the result
                    // only by whether the mp3 can be opened.
                    if (lameUtils.raw2mp3(recordFilePath, convertFilePath)) {
                        CommFunClass.ShowErrorInfo(convertFilePath);
                    } else {
                        CommFunClass.ShowErrorInfo("出错");
                    }
                } catch (Exception e) {
                }
            }
        };
        convertThread.start();
    }

    // 返回键确认是否放弃提交
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key shows a confirmation instead of leaving. Returning true consumes the key so
        // the default handling does not also close the screen, and only the confirm button calls
        // finish. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SweetAlertDialog sAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            sAlertDialog.setTitleText("提示");
            sAlertDialog.setContentText("确定要放弃提交朗读内容？");
            sAlertDialog.setCancelText("否");
            sAlertDialog.setConfirmText("是");
            sAlertDialog.showCancelButton(true);
            //设置取消方法
            sAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            //设置确定方法
            sAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    ForumIssueActivity.this.finish();
                    sweetAlertDialog.dismiss();
                }
            });
            sAlertDialog.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Entry point for other screens: the four values become the extras read by initData, and
     * soundFile has to name a recording saved as a .raw file in the record directory for
     * conversion and upload to find a file.
     */
    public static void openIssue(Activity curActivity, String soundID, String soundFile, String soundTime, String soundTitle) {
        Intent intent = new Intent(curActivity, ForumIssueActivity.class);
        intent.putExtra("soundID", soundID);
        intent.putExtra("soundFile", soundFile);
        intent.putExtra("soundTime", soundTime);
        intent.putExtra("soundTitle", soundTitle);
        curActivity.startActivity(intent);
    }
}
