/*
 * Runs a reading-aloud and recitation screen for one text at a time, fetched from the server as
 * XML and shown as a list of lines with their pinyin. getGuoxueTest loads an item on a background
 * thread, and the handler callback stores it in langduDetail and calls initDetail to rebuild
 * datalist and the adapter. The record button starts a MediaRecorder writing to soundFile and, in
 * "recite" mode, a speech-recognition session whose events arrive in onEvent. When recording
 * stops, stopRecord lays the recognized text over each line's pinyin slots so the list can show
 * it. StudyType, isRecording and ok_result are the shared state these steps read and reset.
 */
package ui.guoxue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.views.RadarView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.GuoxueTestAdapter;
import data.entity.XmlLangduDetail;
import data.entity.XmlLangduPinyin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：朗读背诵
 */
public class StudyReciteActivity extends BaseActivity implements EventListener {

    Button btnClose;
    TextView tvTitle;
    ImageView ivRecord;
    RadarView rvRecord;

    TextView tvPrev;
    TextView tvSetting;
    TextView tvPlay;
    TextView tvNext;

    ImageView ivRecite;
    MyListView lvDatalist;
    GuoxueTestAdapter gxTestAdapter;

    /**
     * Speech-recognition engine, created in initData and used by Record, stopRecord, onPause and
     * onDestroy, so initData must run before any of them.
     */
    private EventManager asr;
    /**
     * Latest partial result of the current utterance; each "asr.partial" event overwrites it
     * rather than appending.
     */
    private String final_result = "";
    /**
     * Recognized text gathered over a whole recitation: each successful "asr.finish" appends
     * final_result here, and stopRecord consumes it one character per pinyin slot.
     */
    private String ok_result = "";

    private MediaPlayer music = null;
    private MediaRecorder recorder= null;

    private XmlLangduDetail langduDetail;
    /**
     * Path of the item's audio file; the play button reads it and Record writes the recording to
     * it, so play replays the last recording made for that item.
     */
    private String soundFile;
    private List<XmlLangduPinyin> datalist;

    private String GuoxueId;
    /**
     * Item id sent with each request; initDetail overwrites it with the loaded item's SysID, so
     * "prev" and "next" are relative to the item on screen.
     */
    private String LangduId;
    /**
     * Either "langdu" or "recite"; initData maps any other intent value to "langdu".
     */
    private String StudyType;
    /**
     * True between Record and stopRecord; the other buttons refuse to act while it is set.
     */
    private Boolean isRecording = false;

    //region 1.Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //检测权限设置的回掉
        PermissionNewUtils.settingPermissionNew(StudyReciteActivity.this,PermissionNewUtils.code_permission_RECORD_AUDIO,setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.guoxue_studyrecite);

        // Views are bound first because initClick and initData use them, and initData must precede
        // the fetch because the request sends GuoxueId and LangduId.
        initView();
        initClick();
        initData();

        // "current" asks the server for the item named by LangduId itself rather than a neighbour.
        getGuoxueTest("current");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //申请被中断时返回空数组
        if (permissions.length == 0 || grantResults.length == 0) return;
        // Only the first permission in the result is examined, matching the single RECORD_AUDIO
        // request made in onCreate.
        String permissionName = permissions[0];
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
            //授权成功
            getShowPermission ="";
        }
        else {
            if(permissionName.equals(Manifest.permission.RECORD_AUDIO)){
                getShowPermission ="<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
      }
        // After a second, updatePermissions shows or hides the notice according to
        // getShowPermission: a grant cleared it, so the notice is hidden.
        Handler postHandler = new Handler();
        postHandler.postDelayed(updatePermissions, 1000);
    }

    //父类方法
    @Override
    protected void onPause() {
        super.onPause();
        //暂停后,停止识别
        //他会把上次的结构丢弃
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // The play button releases each earlier player as it makes a new one, so only the last,
        // kept in music, is stopped and released here; so is a recorder left recording.
        if (music != null) {
            music.stop();
            music.release();
        }
        if (recorder != null) {
            recorder.release();
        }

        // Cancels any running recognition and unregisters this activity so the engine no longer
        // delivers events to it.
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(StudyReciteActivity.this);

        super.onDestroy();
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        tvTitle = findViewById(R.id.tvTitle);
        ivRecord = findViewById(R.id.ivRecord);
        rvRecord = findViewById(R.id.rvRecord);
        tvPrev = findViewById(R.id.tvPrev);
        tvSetting = findViewById(R.id.tvSetting);
        tvPlay = findViewById(R.id.tvPlay);
        tvNext = findViewById(R.id.tvNext);
        ivRecite = findViewById(R.id.ivRecite);
        lvDatalist = findViewById(R.id.lvDatalist);
    }

    private void initClick() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StudyReciteActivity.this.finish();
            }
        });
        // Switching mode while recording is blocked because stopRecord chooses its work by
        // StudyType; a change mid-recording would run the recite mapping on a session that never
        // started recognition.
        tvSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else if (StudyType.equals("langdu")) {
                    tvSetting.setText("背诵");
                    StudyType = "recite";
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_setrecite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSetting.setCompoundDrawables(null, drawable, null, null);
                } else {
                    tvSetting.setText("朗读");
                    StudyType = "langdu";
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_setlangdu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSetting.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
        // Clears the recognized text so it is not laid over the next item's lines; initDetail
        // would also replace datalist and soundFile under a running recorder, hence the
        // isRecording guard.
        tvPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    ok_result = "";
                    getGuoxueTest("prev");
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    ok_result = "";
                    getGuoxueTest("next");
                }
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    try {
                        // A new player is made on every click, the previous one released. Failures
                        // to load or start are ignored.
                        if (music != null) music.release();
                        music = new MediaPlayer();
                        music.setDataSource(soundFile);
                        music.prepare();
                        music.start();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The microphone icon and the radar view share one toggle; Record hides the icon and shows
        // the radar, and stopRecord reverses it.
        ivRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isRecording){
                    isRecording = false;
                    stopRecord();
                } else {
                    Record();
                }
            }
        });
        rvRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isRecording){
                    isRecording = false;
                    stopRecord();
                } else {
                    Record();
                }
            }
        });
    }

    private void Record(){
        // Set before prepare so a double tap cannot start a second recorder; the failure branch
        // resets it.
        isRecording = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置麦克风
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//设置输出格式
        recorder.setOutputFile(soundFile);//设置录制文件
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置音频编码
        try {
            recorder.prepare();//录制准备
        } catch (IOException e) {
            // 录音文件写不进时不开始录音
            recorder.release();
            recorder = null;
            isRecording = false;
            CommFunClass.showShortToast("录音准备失败");
            return;
        }
        recorder.start();
        ivRecord.setVisibility(View.GONE);
        rvRecord.setVisibility(View.VISIBLE);

        // Only recite mode starts recognition and hides the text behind ivRecite, so the learner
        // recites without seeing it.
        if(StudyType.equals("recite")){
            final_result = "";
            ok_result = "";

            // Stops any earlier recognition session before StartASR opens a new one for this
            // recitation.
            asr.send("asr.stop", null, null, 0, 0); //取消录音
            CommFunYuyin.StartASR(getApplicationContext(),0,false,false,asr);

            tvTitle.setText("正在背诵中...");
            lvDatalist.setVisibility(View.GONE);
            ivRecite.setVisibility(View.VISIBLE);

        } else {
            lvDatalist.setVisibility(View.VISIBLE);
            ivRecite.setVisibility(View.GONE);
        }

    }

    /**
     * Releases the recorder, restores the record icon and, in recite mode, writes the recognized
     * text into each line's AudioText for the adapter to show.
     */
    private void stopRecord(){
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时还没录到声音,stop 抛出异常,录音文件无效
            }
            recorder.release();
            recorder = null;
        }
        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        isRecording = false;

        asr.send("asr.stop", null, null, 0, 0); //取消录音
        if(StudyType.equals("recite")){
            int index =0;
            int okLen =ok_result.length();
            for(int i=0;i<datalist.size();i++){
                XmlLangduPinyin dlItem =datalist.get(i);

                String newVal ="";
                // Text.charAt(j) is only read for single-space slots, so Text needs at least as
                // many characters as the line has pinyin entries.
                String[] pinyinList =dlItem.Pinyin.split(",");
                for(int j=0;j<pinyinList.length;j++){
                    String sval ="";
                    String pval =pinyinList[j];
                    // A pinyin entry of a single space copies the line's own character at that
                    // position and consumes no recognized text.
                    if(pval.equals(" ")){
                        sval +=""+ dlItem.Text.charAt(j);
                        newVal +=sval;
                    } else {
                        if(index <okLen){
                            sval +=""+ ok_result.charAt(index);
                            newVal +=sval;
                            index +=1;
                        } else {
                            // "$" fills each slot left after the recognized text runs out, so
                            // AudioText keeps one character per pinyin slot.
                            newVal +="$";
                        }
                    }
                }

                dlItem.AudioText =newVal;
            }

            // The list is redrawn with the new AudioText values and the title restored from
            // langduDetail in place of the reciting text.
            gxTestAdapter.notifyDataSetChanged();
            lvDatalist.setVisibility(View.VISIBLE);
            ivRecite.setVisibility(View.GONE);
            tvTitle.setText(langduDetail.Title);
        }

    }

    //endregion

    //region 2.百度语音识别

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Every event with a payload is logged; only "asr.partial" and "asr.finish" change state.
        if(length>0 && data.length>0){
            CommFunClass.ShowErrorInfo(", 语义解析结果："+new String(data, offset, length));
        }

        if(name.equals("asr.ready")){//识别准备完毕,可以开始说话
            CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
        } else if(name.equals("asr.begin")){//检测到用户的已经开始说话
            CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
        } else if(name.equals("asr.end")){//检测到用户的已经停止说话
            CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
            if(params!=null && !params.isEmpty()){
                CommFunClass.ShowErrorInfo("params :"+ params);
            }
        } else if(name.equals("asr.partial")){//识别临时识别结果
            CommFunClass.ShowErrorInfo("识别临时识别结果");

            // The partial text replaces final_result, so when "asr.finish" comes it holds the full
            // text of that utterance.
            if(params!=null && !params.isEmpty()){
                CommFunClass.ShowErrorInfo("params :"+ params);
            }

            //提取Json中,临时结果
            final_result =CommFunYuyin.parseAsrPartialJsonData(params);
        } else if(name.equals("asr.finish")){//识别结束，最终识别结果或可能的错误
            if(params!=null && !params.isEmpty()){
                CommFunClass.ShowErrorInfo("params :"+ params);
            }

            // Only a finish that parses as successful adds the utterance to ok_result; a failed
            // one is dropped and final_result is overwritten by the next partial.
            Boolean isOK =CommFunYuyin.parseAsrFinishJsonData(params);
            if(isOK){
                ok_result +=final_result;
                CommFunClass.ShowErrorInfo("最终解析结果:"+ ok_result);
            }
        }
    }

    //endregion

    //region 2.修改权限

    String getShowPermission ="";
    /**
     * Created as a field so it already exists when onCreate passes it to PermissionNewUtils before
     * super.onCreate.
     */
    Handler setPermissionHandler =new Handler(){
        public void handleMessage(Message msg){
            Activity activity =(Activity)msg.obj;
            Boolean isHasPermissionNow =false;
            int statusCode;

            // msg.what carries the status code plus one when the permission is held: an even value
            // is a code without permission, an odd one is code + 1 with it. Example: what 7 means
            // code 6 granted, what 6 means code 6 missing.
            if(msg.what%2==0){
                isHasPermissionNow =false;
                statusCode =msg.what;
            }
            else{
                isHasPermissionNow =true;
                statusCode =msg.what -1;
            }

            if(!isHasPermissionNow) {
                if (statusCode == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission="<strong>获取录音权限说明</strong>：朗读功能需要录音，须使用麦克风权限。";
                }

                // The notice is shown only when the permission is missing; for a code other than
                // RECORD_AUDIO it shows whatever getShowPermission already holds.
                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView shownMsg =findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                shownMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };


    /**
     * Run one second after a permission answer: an empty getShowPermission hides the notice, any
     * other text is shown as HTML.
     */
    Runnable updatePermissions =new Runnable(){
        public void run(){
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView shownMsg =findViewById(R.id.tvShowMsg);
            if(CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);
            }
            else{
                layoutPermission.setVisibility(View.VISIBLE);
                shownMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    //endregion

    //region 3.加载数据

    private void initData() {
        // These keys match those set by openStudyRecite; studyType must be present, as a null
        // value would throw on equals below.
        GuoxueId = getIntent().getStringExtra("guoxueId");
        LangduId = getIntent().getStringExtra("langduId");
        StudyType = getIntent().getStringExtra("studyType");
        if(StudyType.equals("recite")){
            tvSetting.setText("背诵");
            StudyType = "recite";
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_setrecite);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            tvSetting.setCompoundDrawables(null, drawable, null, null);
        } else {
            tvSetting.setText("朗读");
            StudyType = "langdu";
            Drawable drawable= getResources().getDrawable(R.mipmap.icon_setlangdu);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            tvSetting.setCompoundDrawables(null, drawable, null, null);
        }
        //注册自己的输出事件类
        asr = EventManagerFactory.create(this, "asr");
        // Registers this activity to receive the engine's events through onEvent.
        asr.registerListener(StudyReciteActivity.this);
    }

    /**
     * Resets recording state for the newly loaded item, points soundFile and LangduId at it and
     * rebuilds datalist and the adapter.
     */
    private void initDetail() {
        isRecording =false;
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_guoxueplay_" + langduDetail.SysID + ".mp3");
        // Later "prev" and "next" requests are made relative to this item.
        LangduId = langduDetail.SysID;
        tvTitle.setText(langduDetail.Title);

        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        rvRecord.startSearch();

        //1.初始化list
        datalist=new ArrayList<XmlLangduPinyin>();

        //2.把数据添加到list中
        String contextNew =langduDetail.TContext.replace("$","&");
        // Both "$" and "&" separate lines, since "$" is first turned into "&". Example: TContext
        // "AB,$CD" gives lines "AB," and "CD".
        String[] strList =contextNew.split("&");

        String pinyinNew =langduDetail.PContext.replace("$","&");
        String[] pinyinList =pinyinNew.split("&");
        for(int i=0;i<strList.length;i++){
            XmlLangduPinyin item =new XmlLangduPinyin();
            item.SysID =""+ (i+1);
            item.Text =strList[i];
            // Each pinyin segment is "showTime#pinyin", and PContext needs at least one segment
            // per text line. Example: "0#p1,p2, " gives ShowTime "0" and Pinyin "p1,p2, ".
            String[] psList =pinyinList[i].split("#");
            item.Pinyin =psList[1];
            item.ShowTime =psList[0];
            item.IsCheck ="false";
            datalist.add(item);
        }

        //3.加载数据
        gxTestAdapter = new GuoxueTestAdapter(StudyReciteActivity.this,datalist);
        // The adapter holds datalist itself, which is why stopRecord can change AudioText and just
        // call notifyDataSetChanged.
        lvDatalist.setAdapter(gxTestAdapter);
    }

    /**
     * getDataType is "current", "prev" or "next"; the request runs on a new thread and its result
     * comes back to the main thread through the HttpHandler message.
     */
    private void getGuoxueTest(final String getDataType){
        final HttpHandler getHandlerDataXml =new HttpHandler(new HandlerCallback(){
            @Override
            public void mHandlerSuccess(Object o,int what){
                try {
                    XmlLangduDetail detail =new XmlLangduDetail();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(o.toString().getBytes()),detail);
                    if(detail !=null){
                        // "prev", "next" and "NoCharge" in SysID are end-of-list and membership
                        // markers, not item ids. initDetail is skipped for them, so the shown list
                        // is not rebuilt and langduDetail keeps the shown item.
                        if(detail.SysID.equals("prev")){
                            CommFunClass.showShortToast("已经是第一条数据");
                        } else if(detail.SysID.equals("next")){
                            CommFunClass.showShortToast("已经是最后一条数据");
                        } else if(detail.SysID.equals("NoCharge")) {
                            CommFunClass.showShortToast("此内容需要会员身份才能打开");
                        } else {
                            // Only a real item replaces langduDetail and rebuilds the screen.
                            langduDetail =detail;
                            initDetail();
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean falg){
            }
        });
        new Thread() {
            private String resultByteData;
            public void run() {
                // Status sent as msg.what: 1 success, -4 a non-200 reply, -1 no network by the
                // cached state, -3 an exception; -2 is the start value and is always replaced.
                int netState = -2;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        //1.获取数据
                        BaseAppConfig appInfo = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("UserID", appInfo.getSysID());
                        params.put("GuoxueId", GuoxueId);
                        params.put("LangduId", LangduId);
                        params.put("DataType", getDataType);

                        // The parameters are encoded into the URL path by getHttpRequestXML, and
                        // the POST itself sends no body.
                        String urlPath =AppConstants.App_AppOprUrl + "SGuoxue/getGuoxueTest/"+ CommFunClass.getHttpRequestXML(params);
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            resultByteData = CommFunClass.getUTF8String(conn.getInputStream());//字节数据转换字符串
                            netState = 1;
                        } else {
                            netState = -4;
                        }
                    } else {
                        netState = -1;
                    }
                } catch (Exception e) {
                    netState = -3;
                    e.printStackTrace();
                }

                // resultByteData stays null unless the reply was 200, so obj is only set on
                // success.
                Message mes = getHandlerDataXml.obtainMessage();
                mes.what = netState;
                mes.obj = resultByteData;
                getHandlerDataXml.sendMessage(mes);
            }
        }.start();
    }

    //endregion

    //region 4.公共方法

        public static void openStudyRecite(Activity mActivity, String guoxueId, String langduId,String type) {
        // Sets the three extras that initData reads; type should be "recite" or "langdu", any
        // other value opening in "langdu" mode.
        Intent intent = new Intent(mActivity, StudyReciteActivity.class);
        intent.putExtra("guoxueId", guoxueId);
        intent.putExtra("langduId", langduId);
        intent.putExtra("studyType", type);
        mActivity.startActivity(intent);
    }

    //endregion

}
