/*
 * Detail screen for one item, whose id arrives as the "pId" extra. onCreate binds the views and
 * listeners, then getGuoxueInfo fetches the item on a worker thread. Its callback stores
 * guoxueData, builds the list and memo fragments through initFragment, fills the header and
 * selects the list tab. The two tabs switch the visible fragment through selectFragment, and the
 * collect icon toggles a server-side favourite whose state lives in guoxueData.IsCollect. Until
 * the info response is handled, fm and guoxueData are null.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.LoginActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.entity.XmlGuoxue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

public class StudyMainActivity extends FragmentActivity {

    private TextView tvBack, tvTitle, tvList, tvmemo, tvtopGx;
    private ImageView ivImageIcon, ivCollect;
    private LinearLayout tab_list, tab_memo;
    private View vlList, vlmemo;
    private Fragment studyListFragment;
    private Fragment studyMemoFragment;

    private FragmentManager fm;
    private String guoxueId;
    /**
     * Set once the info response parses. IsCollect is "0" when the item is not collected and any
     * other value when it is; collectCick rewrites it in place after each successful toggle.
     */
    private XmlGuoxue guoxueData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guoxue_studymain);

        initView();
        initClick();
        getGuoxueInfo();
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        ivImageIcon = findViewById(R.id.ivImageIcon);
        tvTitle = findViewById(R.id.tvTitle);
        ivCollect = findViewById(R.id.ivCollect);
        tvtopGx = findViewById(R.id.tvtopGx);

        tab_list = findViewById(R.id.tab_list);
        tab_memo = findViewById(R.id.tab_memo);

        tvList = findViewById(R.id.tvList);
        tvmemo = findViewById(R.id.tvmemo);
        vlList = findViewById(R.id.vlList);
        vlmemo = findViewById(R.id.vlmemo);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tab_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFragment(0);
            }
        });
        tab_memo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFragment(1);
            }
        });
        tvtopGx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeburlActivity.openUrl(StudyMainActivity.this, guoxueData.DetailURL, guoxueData.Title);
            }
        });
        ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectCick();
            }
        });
    }

    /**
     * Both fragments go into the same container and stay visible until selectFragment hides one.
     * replace first drops those the system restored into it when the screen was recreated.
     * getGuoxueInfo calls selectFragment(0) right after this.
     */
    private void initFragment(XmlGuoxue guoxue) {
        fm = getSupportFragmentManager();
        // Each fragment receives its values through its constructor, which also stores them in its
        // arguments.
        studyListFragment = new FragmentStudyList(guoxue.SysID, guoxue.Title);
        studyMemoFragment = new FragmentStudyMemo(guoxue.Remark);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_content, studyListFragment);
        transaction.add(R.id.layout_content, studyMemoFragment);
        transaction.commit();
    }

    private void selectFragment(int index) {
        // fragments exist only after the info has been loaded
        if (fm == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding both first leaves exactly one visible whichever was shown before. An index other
        // than 0 or 1 leaves both hidden and the tab colours unchanged.
        transaction.hide(studyListFragment);
        transaction.hide(studyMemoFragment);
        switch (index) {
            case 0:
                transaction.show(studyListFragment);
                // The selected tab's text gets #FECC65 and the other tab's #2B5553, and only the
                // selected tab's underline view is shown.
                tvList.setTextColor(Color.parseColor("#FECC65"));
                tvmemo.setTextColor(Color.parseColor("#2B5553"));
                vlList.setVisibility(View.VISIBLE);
                vlmemo.setVisibility(View.GONE);
                break;
            case 1:
                transaction.show(studyMemoFragment);
                tvmemo.setTextColor(Color.parseColor("#FECC65"));
                tvList.setTextColor(Color.parseColor("#2B5553"));
                vlmemo.setVisibility(View.VISIBLE);
                vlList.setVisibility(View.GONE);
                break;
        }
        transaction.commit();
    }

    // Looks up a drawable resource id by its name; 0 if there is none
    public static int getimages(String name) {
        int drawableId = 0;
        try {
            // Reflection over the generated R.drawable class, whose static fields are named after
            // the drawables; for example, "gx12" finds the drawable named gx12.
            Class cls = R.drawable.class;
            Field field = cls.getField(name);
            // The field is static, so getInt ignores its argument. An unknown name throws
            // NoSuchFieldException, which is caught below, and 0 is returned.
            drawableId = field.getInt(field.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableId;
    }

    private void getGuoxueInfo() {
        Intent intent = getIntent();
        // The worker thread below reads this field and sends it as GuoxueId.
        guoxueId = intent.getStringExtra("pId");
        HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object objXml, int msgType) {
                try {
                    String codeStr = objXml.toString();
                    XmlGuoxue xm = new XmlGuoxue();
                    InputStream in = new ByteArrayInputStream(codeStr.getBytes());
                    // A null response or unparsable XML throws into the catch. In that case no
                    // fragments are created, and the tab clicks stay inert because fm remains
                    // null.
                    XmlUtils.streamText2Model(in, xm);
                    guoxueData = xm;
                    // This assigns fm, which enables selectFragment, so the selectFragment(0) call
                    // at the end of this block must come after it.
                    initFragment(xm);
                    tvtopGx.setText(xm.DetailTitle);
                    // The top link is shown only when the config's issue value is "I" and
                    // DetailTitle is not empty; in every other case it is hidden.
                    if (BaseApplication.getInstance().GetBaseAppConfig().getTheIssue().equals("I")) {
                        if (CommFunClass.IsEmpty(xm.DetailTitle))
                            tvtopGx.setVisibility(View.GONE);
                        else
                            tvtopGx.setVisibility(View.VISIBLE);
                    } else
                        tvtopGx.setVisibility(View.GONE);

                    // The icon is looked up by a name built from SysID; for example, SysID "12"
                    // gives "gx12", and an id with no matching drawable yields 0.
                    String imageName = "gx" + xm.SysID;
                    ivImageIcon.setImageResource(getimages(imageName));
                    tvTitle.setText(xm.Title);
                    // "0" shows the default icon, and any other value shows the focused one.
                    if (xm.IsCollect.equals("0"))
                        ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_default);
                    else
                        ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_focused);
                    selectFragment(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean faild) {
            }
        });
        new Thread() {
            public void run() {
                String codeStr = null;
                int msgType = -1;
                try {
                    // Uses the same codes as the other requests: 1 with the body on HTTP 200, -4
                    // on another status, -1 without network and -3 on any exception. codeStr stays
                    // null except on success.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> mp = new HashMap<String, String>();
                        mp.put("UserID", mAppConfig.getSysID());
                        mp.put("GuoxueId", guoxueId);
                        String webUrl = AppConstants.App_AppOprUrl + "SGuoxue/getGuoxueInfo/" + CommFunClass.getHttpRequestXML(mp);
                        URL url = new URL(webUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inStream = conn.getInputStream();
                            codeStr = CommFunClass.getUTF8String(inStream);
                            msgType = 1;
                        } else
                            msgType = -4;
                    } else {
                        msgType = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msgType = -3;
                }
                Message msg = getDatahandler.obtainMessage();
                msg.what = msgType;
                msg.obj = codeStr;
                getDatahandler.sendMessage(msg);
            }
        }
                .start();
    }

    private void collectCick() {
        // Logged-out users are sent to the login screen, and no request is made.
        if (BaseApplication.getInstance().ifLogin()) {
            HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
                @Override
                public void mHandlerSuccess(Object objXml, int msgType) {
                    try {
                        String codeStr = objXml.toString();
                        XmlGetReturn xm = new XmlGetReturn();
                        InputStream in = new ByteArrayInputStream(codeStr.getBytes());
                        XmlUtils.streamText2Model(in, xm);
                        // The local state flips only when the server answers "true": from "0" to
                        // the item's SysID, or back to "0".
                        if (xm.Return.equals("true")) {
                            if (guoxueData.IsCollect.equals("0")) {
                                guoxueData.IsCollect = guoxueData.SysID;
                                ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_focused);
                            } else {
                                guoxueData.IsCollect = "0";
                                ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_default);
                            }
                        } else
                            CommFunClass.showLongToast("收藏操作失败！");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void mHandlerFair(boolean faild) {
                }
            });
            new Thread() {
                public void run() {
                    String codeStr = null;
                    int msgType = -1;
                    try {
                        if (NetworkUtils.getCacheNetState()) {
                            // The operation is chosen from the state at send time. For example,
                            // IsCollect "0" calls addGuoxueCollect; after the callback sets it to
                            // SysID, the next click calls delGuoxueCollect.
                            String oprType = guoxueData.IsCollect.equals("0") ? "addGuoxueCollect" : "delGuoxueCollect";
                            BaseAppConfig mAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                            Map<String, String> mp = new HashMap<String, String>();
                            mp.put("UserID", mAppConfig.getSysID());
                            mp.put("RelateID", guoxueData.SysID);
                            mp.put("Title", guoxueData.Title);
                            String webUrl = AppConstants.App_AppOprUrl + "SGuoxue/" + oprType + "/" + CommFunClass.getHttpRequestXML(mp);
                            URL url = new URL(webUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setReadTimeout(5 * 1000);
                            if (conn.getResponseCode() == 200) {
                                InputStream inStream = conn.getInputStream();
                                codeStr = CommFunClass.getUTF8String(inStream);
                                msgType = 1;
                            } else
                                msgType = -4;
                        } else {
                            msgType = -1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msgType = -3;
                    }
                    Message msg = getDatahandler.obtainMessage();
                    msg.what = msgType;
                    msg.obj = codeStr;
                    getDatahandler.sendMessage(msg);
                }
            }
                    .start();
        } else {
            startActivity(new Intent(StudyMainActivity.this, LoginActivity.class));
        }

    }

    /**
     * Starts this screen with the id under the "pId" key that getGuoxueInfo reads.
     */
    public static void openStudyMain(Activity mActivity, String id) {
        Intent intent = new Intent(mActivity, StudyMainActivity.class);
        intent.putExtra("pId", id);
        mActivity.startActivity(intent);

    }


}
