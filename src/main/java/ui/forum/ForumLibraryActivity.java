/*
 * Shows a library list fetched from the server and asks for microphone permission on entry.
 * onCreate starts the permission request; getServerLibraryList then posts the server reply from a
 * worker thread to getLibraryListhandler. That handler either fills a ForumLibraryAdapter or shows
 * the no-data label, and writes the parsed entries to LibrarylistDBUtil. getShowPermission holds
 * an HTML hint that setPermissionHandler and onRequestPermissionsResult set, and the
 * layoutPermission panel shows it when it is not empty.
 */
package ui.forum;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumLibraryAdapter;
import data.database.LibrarylistDBUtil;
import data.entity.XmlLibraryList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ForumLibraryActivity extends BaseActivity {

    // 返回按钮
    TextView tvBack;
    // 我的讨论按钮
    ImageTextButton BtnSetting;
    // 无数据显示信息
    TextView tvShowNoData;
    // 显示列表
    MyListView lvDatalist;
    // 书库适配器
    ForumLibraryAdapter librarylistAdapter;
    // 题库数据
    List<XmlLibraryList> anchorList1 = new ArrayList<XmlLibraryList>();
    // 异步处理线程
    HttpHandler getLibraryListhandler = null;
    // 显示麦克风授权消息
    String getShowPermission = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //获取录音权限
        PermissionNewUtils.settingPermissionNew(ForumLibraryActivity.this,
                PermissionNewUtils.code_permission_RECORD_AUDIO,
                setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_librarylist);

        initView();
        initClick();
        // initHandler must come before initData, because the fetch thread sends its result through
        // getLibraryListhandler.
        initHandler();
        initData();
    }

    // 获取页面布局文件信息
    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        BtnSetting = findViewById(R.id.BtnSetting);
        tvShowNoData = findViewById(R.id.tvShowNoData);
        lvDatalist = findViewById(R.id.lvDatalist);
    }

    // 页面按钮点击事件
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击我的讨论
        BtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ForumRecordActivity with "0" as its soundID and closes this list.
                ForumRecordActivity.openRecord(ForumLibraryActivity.this, "0");
                ForumLibraryActivity.this.finish();
            }
        });
    }

    // 设置Handler数据
    private void initHandler() {
        getLibraryListhandler = new HttpHandler(new HandlerCallback() {

            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    // 获取题库数据
                    XmlLibraryList LibraryList = new XmlLibraryList();
                    // The body is parsed into a list of XmlLibraryList entries; a null result
                    // leaves both views and the database unchanged.
                    List libraryData = XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), LibraryList);
                    if (libraryData != null) {
                        // The server marks an empty list with a single entry whose LibraryID is
                        // "noData". A list with no entries at all shows the same no-data text.
                        if (libraryData.size() > 0 && !((XmlLibraryList) libraryData.get(0)).LibraryID.equals("noData")) {
                            // 有数据
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            librarylistAdapter = new ForumLibraryAdapter(ForumLibraryActivity.this, libraryData);
                            lvDatalist.setAdapter(librarylistAdapter);

                        } else {
                            // 无数据
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        }
                        //更新题库数据
                        LibrarylistDBUtil dbLibrarylist = LibrarylistDBUtil.getInstance(ForumLibraryActivity.this);
                        // Every parsed entry is passed to update, including a lone noData marker.
                        for (int i = 0; i < libraryData.size(); i++) {
                            dbLibrarylist.update((XmlLibraryList) libraryData.get(i));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean bNetError) {

            }
        });
    }

    // 数据初始化
    private void initData() {
        getServerLibraryList();
    }

    // 获取服务器数据
    private void getServerLibraryList() {

        new Thread() {
            @Override
            public void run() {
                int arg = 0;
                String resultMsg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // The request carries no parameters.
                        String geturl = AppConstants.App_AppOprUrl + "SGuoxue/getLibraryList/";
                        URL url = new URL(geturl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        // what codes: 1 is a 200 response with its body, -4 a non-200 status, -1
                        // no network according to the cached state, -3 an exception. The message
                        // is sent in every case.
                        int responseCode = conn.getResponseCode();
                        // 返回值:非200为返回错误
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
                ///回馈Handler
                Message msg = getLibraryListhandler.obtainMessage();
                msg.what = arg;
                msg.obj = resultMsg;
                getLibraryListhandler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * 获取权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first requested permission is examined. A denied microphone request sets the
        // hint text, and a grant clears it. The panel refreshes 1000 ms later. An interrupted
        // request delivers empty arrays and changes nothing.
        if (grantResults.length == 0) return;
        String permission = permissions[0];
        // 请求结果为 拒绝
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        } else {
            getShowPermission = "";
        }
        // 更新信息
        new Handler().postDelayed(updatePermissions, 1000);
    }
    /**
     * 显示权限更新
     */
    Runnable updatePermissions = new Runnable() {

        @Override
        public void run() {
            LinearLayout iLayout = findViewById(R.id.layoutPermission);
            TextView iShowMsg = findViewById(R.id.tvShowMsg);

            // An empty string hides the panel, so a grant clears a hint that setPermissionHandler
            // showed earlier.
            if (CommFunClass.IsEmpty(getShowPermission)) {
                iLayout.setVisibility(View.GONE);
            } else {
                iLayout.setVisibility(View.VISIBLE);
                iShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * 设置用户授权,并返回设置信息
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity act = (Activity) msg.obj;
            Boolean bFirst = false;
            int reqCode = msg.what;
            // The message code carries a flag in its lowest bit. An odd what marks a first request
            // and is reduced by one; an even what is the request code itself. For example, what 5
            // gives reqCode 4 with bFirst true and shows nothing, while what 4 shows the panel.
            if (msg.what % 2 == 0) {
                bFirst = false;
                reqCode = msg.what;
            } else {
                bFirst = true;
                reqCode = msg.what - 1;
            }
            if (!bFirst) {
                // When reqCode is not the microphone code, the panel still opens with whatever
                // text getShowPermission already holds, which may be empty.
                if (reqCode == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：求教功能需要录音，须使用麦克风权限。";
                }
                LinearLayout iLayout = findViewById(R.id.layoutPermission);
                TextView iShowMsg = findViewById(R.id.tvShowMsg);
                iLayout.setVisibility(View.VISIBLE);
                iShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
}
