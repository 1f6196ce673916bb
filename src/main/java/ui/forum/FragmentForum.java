/*
 * Runs a forum feed screen. On creation it wires the click handlers, then starts three background
 * HTTP requests: ad and home info, the unread forum message count, and the first page of posts.
 * Each request runs on its own thread and sends its result to an HttpHandler, whose callback
 * parses the XML and updates the views. Paging is driven by the ForumID cursor: "0" asks for the
 * first page, and after each loaded page it holds the ForumID of the last post. Pulling down
 * resets the cursor and replaces the list and adapter. Pulling up appends. The adapter's audio is
 * stopped on pause, on hide, and before an adapter is replaced.
 */
package ui.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.guoxue.ShowAdActivity;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumListAdapter;
import data.entity.XmlForumList;
import data.entity.XmlHomeData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentForum extends BackKeyFragment {
    TextView tvMenu;
    ForumListAdapter forumlistAdapter;
    MyListView lvDatalist;
    PullToRefreshScrollView prsDataList;
    ImageView ivForumAdd;
    /**
     * Filled by the home-info response; the ad click listeners read showAdID from whatever this
     * last held.
     */
    XmlHomeData homeXML;
    private LinearLayout layoutAd; //广告内容
    private LinearLayout layoutImage;//广告图片
    private TextView tvShowTitle;//广告内容
    private ImageView ivAdImage; //广告图片
    /**
     * After a first-page load this is the same list object given to the adapter, so rows appended
     * to it later appear after notifyDataSetChanged without a new adapter.
     */
    List<XmlForumList> forumDataList = new ArrayList<>();
    /**
     * Paging cursor sent with each list request: "0" for the first page, otherwise the ForumID of
     * the last post already shown.
     */
    String ForumID = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forum, container, true);
        fragmenttype = "forum";
        // Views must be looked up before initClick attaches listeners to them, and before the
        // requests start, because their callbacks write to these views.
        initView(view);
        initClick();
        getHomeData();
        getMessageNum();
        getFirstForumList();
        return view;
    }

    private void initView(View view) {
        tvMenu = view.findViewById(R.id.tvMenu);
        lvDatalist = view.findViewById(R.id.lvDatalist);
        prsDataList = view.findViewById(R.id.prsDataList);
        ivForumAdd = view.findViewById(R.id.ivForumAdd);
        layoutAd = view.findViewById(R.id.layoutAd); //广告内容
        layoutImage = view.findViewById(R.id.layoutImage);//广告图片
        tvShowTitle = view.findViewById(R.id.tvShowTitle);
        ivAdImage = view.findViewById(R.id.ivAdImage); //广告图片
    }

    private void initClick() {
        layoutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ad identified by the most recently parsed home data; both ad layouts
                // lead to the same ad.
                ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
            }
        });
        layoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
            }
        });

        //点击消息
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForumMessageActivity.class);
                startActivity(intent);
                // Clears the stored forum warning and restores the plain icon, undoing the "new"
                // icon that getMessageNum sets when unread messages exist.
                AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
                Drawable drawable = getResources().getDrawable(R.mipmap.nav_ic_forum);
                tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
        //点击选择帖子类型
        ivForumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting requires a logged-in user; otherwise only a reminder dialog is shown,
                // and its confirm button just dismisses it.
                if (BaseApplication.getInstance().ifLogin()) {
                    Intent intent = new Intent(getActivity(), ForumLibraryActivity.class);
                    startActivity(intent);
                } else {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("登录提醒")
                            .setContentText("需要登录系统，我的->登录系统？")
                            .setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        });

        //下拉更新和上拉加载更多
        prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts from the first page, which replaces the whole list.
                getFirstForumList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up requests the page after the current cursor, without resetting it.
                getForumList();
            }
        });
    }

    /**
     * Resetting the cursor to "0" before the request makes the response handler treat the reply as
     * a fresh first page rather than an append.
     */
    private void getFirstForumList() {
        ForumID = "0";
        getForumList();
    }

    private void getHomeData() {
        final HttpHandler getHomehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result, int flag) {
                try {
                    homeXML = new XmlHomeData();
                    ByteArrayInputStream in = new ByteArrayInputStream(result.toString().getBytes());
                    XmlUtils.streamText2Model(in, homeXML);
                    if (homeXML != null) {
                        // A showUpdate of "none" hides the message menu and both ad areas; any
                        // other value shows the menu and goes on to decide the ad.
                        if (homeXML.showUpdate.equals("none")) {
                            tvMenu.setVisibility(View.GONE);
                            layoutAd.setVisibility(View.GONE);
                            layoutImage.setVisibility(View.GONE);
                        } else {
                            tvMenu.setVisibility(View.VISIBLE);
                            // Ads appear only when the app config's getTuijian flag is on;
                            // otherwise both ad layouts are hidden.
                            if (BaseApplication.getInstance().GetBaseAppConfig().getTuijian()) {
                                // Ad type "1" is a text ad, rendered as a red bold type label
                                // followed by the title. Any other type is an image ad.
                                if (homeXML.showAdType.equals("1")) {
                                    layoutAd.setVisibility(View.VISIBLE);
                                    String htmlTxt = "<font color='#ff0000'><b>" + homeXML.showType + "</b></font>&nbsp;&nbsp;" +
                                            homeXML.showTitle;
                                    tvShowTitle.setText(Html.fromHtml(htmlTxt));
                                } else {
                                    layoutImage.setVisibility(View.VISIBLE);
                                    // Each ad image is cached under its own id in the AdImage
                                    // directory, for example showAdID 12 gives a file named
                                    // Ad_12.jpg_ there.
                                    final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage") + "Ad_" + homeXML.showAdID + ".jpg_";
                                    File file = new File(imagePath);
                                    // On a cache miss the image is downloaded. The handler shows
                                    // it and saves it to imagePath, so later loads take the file
                                    // branch instead of the network.
                                    if (!file.exists()) {
                                        // The no-argument Handler binds to the looper of the
                                        // thread creating it, here the thread running this
                                        // callback, so handleMessage can touch the ImageView.
                                        final Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                // Only a message with what set to 1 carries a
                                                // Bitmap; any other message is ignored and the image
                                                // view is left as it was.
                                                if (msg.what == 1) {
                                                    Bitmap bitmap = (Bitmap) msg.obj;
                                                    ivAdImage.setImageBitmap(bitmap);
                                                    BitmapUtil.saveBitmap(bitmap, imagePath);
                                                }
                                            }
                                        };
                                        String imageUrl = homeXML.showImage;
                                        OssHelper.getUrlToImage(imageUrl, handler);
                                    } else {
                                        //读取本文件，显示到View
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // A freshly downloaded bitmap is shown at full size, while
                                        // a cached one is decoded with a sample size of 2. A
                                        // 1000x600 file therefore becomes 500x300, a quarter of
                                        // the pixels.
                                        options.inSampleSize = 2; // 图片的宽高缩小为原来的一半
                                        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
                                        ivAdImage.setImageBitmap(bmp);
                                    }
                                }
                            } else {
                                layoutAd.setVisibility(View.GONE);
                                layoutImage.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean result) {
            }
        });
        // Network work runs off the UI thread. msgType starts at -2 and ends as 1 on HTTP 200, -4
        // on another status, -1 without network, or -3 on an exception. resultdata stays null
        // unless msgType is 1.
        new Thread() {
            public void run() {
                int msgType = -2;
                String resultdata = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        GlobalApp gApp = GlobalApp.getGlobalApp();
                        //版本号
                        String vername = CommFunClass.getAppVerName(getActivity(), getActivity().getPackageName());
                        Map<String, String> map = new HashMap<>();
                        map.put("apptype", "android");
                        map.put("vername", vername);
                        map.put("marketver", gApp.getMarketver());
                        String httpDatas = CommFunClass.getHttpRequestXML(map);
                        // The request XML is appended to the URL path itself, and the POST is sent
                        // with no body.
                        String strUrl = AppConstants.App_AppOprUrl + "SGuoxue/getAdInfo/" + httpDatas;
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Read timeout is 5 seconds (5 * 1000 ms).
                        conn.setReadTimeout(5 * 1000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            resultdata = CommFunClass.getUTF8String(is);
                            msgType = 1;

                        } else {
                            msgType = -4;//服务器故障
                        }
                    } else {
                        msgType = -1;//当前无网络
                    }

                } catch (Exception E) {
                    E.printStackTrace();
                    msgType = -3;//系统故障
                }
                // The outcome is handed to the handler created on the calling thread, which then
                // runs the callback parsing the response.
                Message msg = getHomehandler.obtainMessage();
                msg.what = msgType;
                msg.obj = resultdata;
                getHomehandler.sendMessage(msg);
            }
        }.start();
    }

    private void getForumList() {
        // 请求的游标在发出时取定，回复按自己的游标处理
        final String cursor = ForumID;
        // The callbacks compare against the captured cursor, not the field, so a reply is
        // classified by the request that produced it even if ForumID changed meanwhile.
        final HttpHandler getForumListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result, int flag) {
                try {
                    XmlForumList data = new XmlForumList();
                    ByteArrayInputStream in = new ByteArrayInputStream(result.toString().getBytes());
                    List<?> lstData = XmlUtils.streamText2ModelList(in, data);

                    // A first entry whose ForumID is "noData" marks the end of the data; in that
                    // case the list, adapter and cursor are left unchanged.
                    if (lstData != null && !(((XmlForumList) lstData.get(0)).ForumID).equals("noData")) {
                        if (cursor.equals("0")) {
                            // For a first page, the old adapter's playback is stopped before it is
                            // discarded, and the cursor moves to the last post. For example, posts
                            // with ids 50 down to 41 leave ForumID at "41", which the next pull-up
                            // sends.
                            forumDataList = (List<XmlForumList>) lstData;
                            if (forumlistAdapter != null) forumlistAdapter.StopMuisc();
                            forumlistAdapter = new ForumListAdapter(getActivity(), (List<XmlForumList>) lstData);
                            lvDatalist.setAdapter(forumlistAdapter);
                            ForumID = forumDataList.get(forumDataList.size() - 1).ForumID;
                        } else {
                            //表示读取到更多的数据
                            if (lstData.size() > 0) {
                                for (int i = 0; i < lstData.size(); i++) {
                                    forumDataList.add((XmlForumList) lstData.get(i));
                                }
                                forumlistAdapter.notifyDataSetChanged();
                                ForumID = forumDataList.get(forumDataList.size() - 1).ForumID;

                                //刷新后返回刚刚刷新的界面
                                prsDataList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prsDataList.getRefreshableView().scrollBy(
                                                0,
                                                prsDataList.getScrollY() + CommFunClass
                                                        .dip2px(getActivity(), 100));
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The refresh indicator is cleared after every response, including one the parse
                // step rejected or threw on.
                new ListViewRefresh().execute();
            }

            @Override
            public void mHandlerFair(boolean result) {
                // 无网络或服务器出错时同样结束刷新提示
                new ListViewRefresh().execute();
            }
        });
        // Same request and result-code pattern as getHomeData, but the only parameter is the
        // cursor captured above.
        new Thread() {
            public void run() {
                int msgType = -2;
                String resultdata = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> map = new HashMap<>();
                        // The cursor taken when the request was started.
                        map.put("ForumID", cursor);
                        String httpDatas = CommFunClass.getHttpRequestXML(map);
                        String strUrl = AppConstants.App_AppOprUrl + "SGuoxue/getForumList/" + httpDatas;
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            resultdata = CommFunClass.getUTF8String(is);
                            msgType = 1;

                        } else {
                            msgType = -4;//服务器故障
                        }
                    } else {
                        msgType = -1;//当前无网络
                    }

                } catch (Exception E) {
                    E.printStackTrace();
                    msgType = -3;//系统故障
                }
                Message msg = getForumListhandler.obtainMessage();
                msg.what = msgType;
                msg.obj = resultdata;
                getForumListhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Asks the server for the current user's forum message count and keeps the forum warning flag
     * and the menu icon in step with it.
     */
    private void getMessageNum() {
        final HttpHandler messagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result, int flag) {
                try {
                    XmlGetReturn xgr = new XmlGetReturn();
                    ByteArrayInputStream in = new ByteArrayInputStream(result.toString().getBytes());
                    XmlUtils.streamText2Model(in, xgr);
                    // A Return of "0" means nothing unread, so the warning is cleared. Otherwise
                    // it is stored, and the menu shows the "new" icon if the stored warning reads
                    // back as set.
                    if (xgr.Return.equals("0")) {
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
                    } else {
                        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.forum);
                        if (AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum)) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.nav_ic_forum_new);
                            tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean result) {
            }
        });
        new Thread() {
            public void run() {
                int msgType = -2;
                String resultdata = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> map = new HashMap<>();
                        // The count is requested for the user id held in the app config.
                        map.put("UserID", baseAppConfig.getSysID());
                        String httpDatas = CommFunClass.getHttpRequestXML(map);
                        String strUrl = AppConstants.App_AppOprUrl + "SGuoxue/getForumMessageNum/" + httpDatas;
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            resultdata = CommFunClass.getUTF8String(is);
                            msgType = 1;

                        } else {
                            msgType = -4;//服务器故障
                        }
                    } else {
                        msgType = -1;//当前无网络
                    }

                } catch (Exception E) {
                    E.printStackTrace();
                    msgType = -3;//系统故障
                }

                Message msg = messagehandler.obtainMessage();
                msg.what = msgType;
                msg.obj = resultdata;
                messagehandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onPause() {
        // Stops any adapter audio when the fragment leaves the foreground; the adapter may still
        // be null if no page has loaded yet.
        if (forumlistAdapter != null) {
            forumlistAdapter.StopMuisc();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 切换到别的页时同样停止播放
        if (hidden && forumlistAdapter != null) forumlistAdapter.StopMuisc();
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every call, with no check of any state.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The background step does nothing. The task exists so that onRefreshComplete runs in
     * onPostExecute, which AsyncTask invokes on the UI thread after doInBackground returns.
     */
    private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            prsDataList.onRefreshComplete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

}
