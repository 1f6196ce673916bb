/*
 * Shows the likes that others gave to the user's readings. onCreate clears the forum reminder,
 * builds the handler and then starts getForumMessageList. That method fetches the XML on a
 * background thread and posts a message with a status code in what and the response text in obj to
 * the HttpHandler built in initHandler. On the success path the callback parses the text into
 * XmlPraiseList records. It then either shows the no-data label or fills the list with one text
 * row per like.
 */
package ui.forum;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.entity.XmlPraiseList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论区消息：别人对我的朗读点的赞
 */
public class ForumMessageActivity extends BaseActivity {

    TextView tvBack, tvTitle, tvShowNoData;
    ListView lvDatalist;

    HttpHandler getMessagehandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_message);

        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvShowNoData = findViewById(R.id.tvShowNoData);
        lvDatalist = findViewById(R.id.lvDatalist);
        tvTitle.setText("我的消息");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 打开消息后清除讨论区提醒
        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);

        // The order matters: the background thread reads getMessagehandler when it finishes, so
        // the handler must exist before the request starts.
        initHandler();
        getForumMessageList();
    }

    private void initHandler() {
        getMessagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    XmlPraiseList xmlData = new XmlPraiseList();
                    // The response string is turned back into bytes with the platform default
                    // charset for the DOM parser, and each child element of the root becomes one
                    // XmlPraiseList.
                    List<XmlPraiseList> xmlList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), xmlData);
                    // 空列表或SysID为"noData"表示没有消息
                    if (xmlList.size() == 0 || xmlList.get(0).SysID.equals("noData")) {
                        // If the first record has no SysID element, that field stays null and
                        // equals throws. The catch below then leaves both views as they were.
                        tvShowNoData.setVisibility(View.VISIBLE);
                        lvDatalist.setVisibility(View.GONE);
                    } else {
                        List<String> rows = new ArrayList<String>();
                        for (XmlPraiseList praise : xmlList) {
                            // Each row puts the friend's name and a fixed phrase on the first line
                            // and the creation time on the second line.
                            rows.add(praise.FriendName + " 赞了你的朗读\n" + praise.CreateTime);
                        }
                        tvShowNoData.setVisibility(View.GONE);
                        lvDatalist.setVisibility(View.VISIBLE);
                        lvDatalist.setAdapter(new ArrayAdapter<String>(ForumMessageActivity.this, android.R.layout.simple_list_item_1, rows));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, so the screen keeps whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean result) {
                CommFunClass.showShortToast("网络连接失败，请稍后再试");
            }
        });
    }

    /**
     * 读取我的讨论区消息
     */
    private void getForumMessageList() {
        new Thread() {
            public void run() {
                // Status codes sent in msg.what are 1 for success with text in obj, -1 for no
                // network, -3 for an exception and -4 for a non-200 reply. The starting -2 is
                // overwritten on every path.
                int msgType = -2;
                String resultdata = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> map = new HashMap<>();
                        map.put("UserID", baseAppConfig.getSysID());
                        // The user ID map is turned into request text by
                        // CommFunClass.getHttpRequestXML and appended to the URL path, so the POST
                        // carries no body.
                        String strUrl = AppConstants.App_AppOprUrl + "SGuoxue/getForumMessageList/" + CommFunClass.getHttpRequestXML(map);
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read timeout is set; connecting uses the connection's default
                        // timeout.
                        conn.setReadTimeout(5 * 1000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            resultdata = CommFunClass.getUTF8String(is);
                            msgType = 1;
                        } else {
                            msgType = -4;//服务器故障
                        }
                    } else {
                        msgType = -1;//当前无网络
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgType = -3;//系统故障
                }
                // The message is sent on every path, with obj left null whenever the request did
                // not succeed.
                Message msg = getMessagehandler.obtainMessage();
                msg.what = msgType;
                msg.obj = resultdata;
                getMessagehandler.sendMessage(msg);
            }
        }.start();
    }
}
