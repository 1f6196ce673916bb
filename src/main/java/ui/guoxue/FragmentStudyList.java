/*
 * Shows one paged list of items for the given id, plus a banner for the last-read item, both
 * fetched from the server. onCreateView restores the id and title from the arguments, then
 * initData resets to page 1 and starts two independent requests. getGuoxueLastRead fills readId,
 * readTitle and the banner, and getGuoxueDetailList fills or extends dataList. Each request runs
 * on its own thread and sends its status code and raw XML through an HttpHandler, whose callback
 * parses the XML and updates the views. Pull-down repeats initData, pull-up fetches only the next
 * page, and the two responses can arrive in either order.
 */
package ui.guoxue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.GuoxueDetailAdapter;
import data.entity.XmlLangduList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentStudyList extends Fragment {

    /**
     * Page number sent as PageIndex, starting at 1. The detail callback reads it when the response
     * arrives: 1 replaces the whole list and any larger value appends to it.
     */
    int pageIndex = 1;
    String guoxueId;
    String guoxueTitle;
    LinearLayout layout_Read;
    TextView tvReadTitle, tvShowNoData;

    PullToRefreshScrollView prsDataList;
    MyListView lvDatalist;
    GuoxueDetailAdapter gxDetailAdapter;
    /**
     * The same list object the adapter holds. Later pages are added to it in place so that
     * notifyDataSetChanged picks them up, and it stays null until the first page loads.
     */
    List<XmlLangduList> dataList;

    /**
     * Both are "0" when the server reports no last-read record; otherwise they are the two halves
     * of the returned "id#title" string. They are null until that response is handled.
     */
    String readId;
    String readTitle;

    // The system rebuilds the fragment through this constructor; the ids come back from the arguments.
    public FragmentStudyList() {
    }

    /**
     * Stores the values in the arguments Bundle as well as in the fields, because onCreateView
     * reads them only from the arguments, which survive recreation of the fragment.
     */
    public FragmentStudyList(String guoxueId, String guoxueTitle) {
        this.guoxueId = guoxueId;
        this.guoxueTitle = guoxueTitle;
        Bundle args = new Bundle();
        args.putString("guoxueId", guoxueId);
        args.putString("guoxueTitle", guoxueTitle);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guoxueId = getArguments().getString("guoxueId");
        guoxueTitle = getArguments().getString("guoxueTitle");
        View v = inflater.inflate(R.layout.guoxue_fragmentlist, container, false);
        // Views must be bound before initData, whose callbacks write to them, and before
        // initClick, which attaches listeners to them.
        initView(v);
        initData();
        initClick();
        return v;
    }

    private void initView(View v) {
        layout_Read = v.findViewById(R.id.layout_Read);
        tvReadTitle = v.findViewById(R.id.tvReadTitle);
        tvShowNoData = v.findViewById(R.id.tvShowNoData);

        prsDataList = v.findViewById(R.id.prsDataList);
        lvDatalist = v.findViewById(R.id.lvDatalist);

    }

    private void initClick() {
        layout_Read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the last-read id together with the whole loaded list, including any
                // appended pages.
                StudyShowActivity.openStudyShow(getActivity(), guoxueId, guoxueTitle, readId, dataList);
            }
        });
        prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Starting over means going back to page 1 and sending both requests again, so the
                // list is replaced rather than extended.
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number advances before the request, so the next response is treated as
                // an append; for example, a pull-up while on page 3 asks for page 4.
                pageIndex++;
                getGuoxueDetailList();
            }
        });
    }

    private void initData() {
        pageIndex = 1;
        getGuoxueLastRead();
        getGuoxueDetailList();
    }

    private void getGuoxueLastRead() {

        HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object objXml, int msgType) {
                try {
                    String codeStr = objXml.toString();
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(codeStr.getBytes());
                    XmlUtils.streamText2Model(in, xgr);
                    // "0" means there is no last-read record: the banner is hidden and both fields
                    // are set to "0".
                    if (xgr.Return.equals("0")) {
                        readId = "0";
                        readTitle = "0";
                        layout_Read.setVisibility(View.GONE);
                    } else {
                        // Return has the form "readId#readTitle"
                        String[] r = xgr.Return.split("#");
                        // readId is assigned before r[1] is read. A value with no '#' therefore
                        // updates readId and then throws into the catch below, leaving the title
                        // and banner unchanged.
                        readId = r[0];
                        readTitle = r[1];
                        tvReadTitle.setText(readTitle);
                        layout_Read.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {
                    // Any parse failure, including a null response object, is only logged.
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean faild) {
            }
        });
        // The handler is created before the thread starts, on the thread that called this method.
        // The worker only builds and sends the message.
        new Thread() {
            public void run() {
                String codeStr = null;
                int msgType = -1;
                try {
                    // Without network, no request is made and -1 is sent with a null body.
                    // Otherwise the code is 1 with the body on HTTP 200, -4 on any other status,
                    // and -3 when anything throws.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mAppConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();
                        Map<String, String> mp = new HashMap<String, String>();
                        mp.put("UserID", mAppConfig.getSysID());
                        mp.put("GuoxueId", guoxueId);

                        // The parameters are encoded by getHttpRequestXML and appended to the URL
                        // path. The POST writes no body of its own.
                        String webUrl = AppConstants.App_AppOprUrl + "SGuoxue/getLastRead/" + CommFunClass.getHttpRequestXML(mp);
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

    private void getGuoxueDetailList() {
        HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object objXml, int msgType) {
                try {
                    String codeStr = objXml.toString();
                    XmlLangduList xglist = new XmlLangduList();
                    InputStream in = new ByteArrayInputStream(codeStr.getBytes());
                    List<XmlLangduList> tempList = XmlUtils.streamText2ModelList(in, xglist);
                    // An empty list throws at get(0) and lands in the catch. A first element with
                    // SysID "noData" marks an empty page, and the views and dataList are then left
                    // as they were.
                    if (tempList != null && !tempList.get(0).SysID.equals("noData")) {
                        tvShowNoData.setVisibility(View.GONE);
                        lvDatalist.setVisibility(View.VISIBLE);
                        // Page 1 builds a new adapter around the fresh list; later pages reuse the
                        // existing adapter and append to its list.
                        if (pageIndex == 1) {
                            dataList = tempList;
                            gxDetailAdapter = new GuoxueDetailAdapter(getActivity(), dataList, guoxueId, guoxueTitle);
                            lvDatalist.setAdapter(gxDetailAdapter);
                        } else if (tempList.size() > 0) {
                            for (int i = 0; i < tempList.size(); i++) {
                                dataList.add(tempList.get(i));
                            }
                            gxDetailAdapter.notifyDataSetChanged();
                            prsDataList.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls down by the current offset plus 100 dp converted to
                                    // pixels. For example, at scrollY 300 with dip2px giving 200,
                                    // the view moves a further 500 px.
                                    prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px(getActivity(), 100));

                                }
                            });
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after both a successful and a failed parse, so the pull indicator is
                // released either way.
                ListViewRefresh lv = new ListViewRefresh();
                lv.execute();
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
                        BaseAppConfig mAppConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();
                        Map<String, String> mp = new HashMap<String, String>();
                        // Logged-out users send an empty UserID, and the list is still requested.
                        if (BaseApplication.getInstance().ifLogin())
                            mp.put("UserID", mAppConfig.getSysID());
                        else
                            mp.put("UserID", "");
                        // The id goes out as LangduID here, while getGuoxueLastRead sends it as
                        // GuoxueId.
                        mp.put("LangduID", guoxueId);
                        mp.put("PageIndex", pageIndex + "");

                        String webUrl = AppConstants.App_AppOprUrl + "SGuoxue/getGuoxueDetailList/" + CommFunClass.getHttpRequestXML(mp);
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

    /**
     * The background step does nothing; onPostExecute then runs on the main thread and ends the
     * pull-to-refresh animation. A new instance is created per response because an AsyncTask can
     * execute only once.
     */
    private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            prsDataList.onRefreshComplete();
        }
    }


}
