/*
 * Shows the user's reading history or favourites as a paged list under two tabs, with pull-down to
 * reload and pull-up to load the next page. Tab taps and pulls set showType and pageIndex and then
 * call getGuoxueList, which captures both as the request's type and page, fetches on a background
 * thread and handles the reply in an HttpHandler callback. Replies for a type no longer shown, or
 * for a later page that has been superseded, are dropped. Page 1 replaces the list and adapter,
 * while later pages append to dataList. Each applied reply or failure ends the pull indicator
 * through ListViewRefresh.
 */
package ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.GuoxueRecordAdapter;
import data.entity.XmlGuoxueList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRecord extends BackKeyFragment {

	private TextView tvTitle;
	private TextView tvrecord;
	private TextView tvcollect;
	private View vlcollect;
	private View vlrecord;
	private LinearLayout tab_record;
	private LinearLayout tab_collect;
	
	TextView tvShowNoData;
	PullToRefreshScrollView prsDataList;
	MyListView lvDatalist;
	GuoxueRecordAdapter gxRecordAdapter;
	/**
	 * The adapter made on page 1 is built on this list, and later pages append to the same list,
	 * so it has to be set by a page-1 reply before any later page is applied.
	 */
	List<XmlGuoxueList> dataList;
	
	/**
	 * The next page to request: reset to 1 by tab switches and pull-down, raised by pull-up, and
	 * lowered again when that request fails.
	 */
	int pageIndex = 1;
	int showType = 0;		//记录类型，0阅读，1收藏
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_record, container,true);
		fragmenttype = "record";
		
		tvTitle = rootView.findViewById(R.id.tvTitle);
		tvTitle.setText("我的足迹");
		
		tab_record = rootView.findViewById(R.id.tab_record);
		tab_collect = rootView.findViewById(R.id.tab_collect);
		tvrecord = rootView.findViewById(R.id.tvrecord);
		tvcollect = rootView.findViewById(R.id.tvcollect);
		vlcollect = rootView.findViewById(R.id.vlcollect);
		vlrecord = rootView.findViewById(R.id.vlrecord);
		tvShowNoData = rootView.findViewById(R.id.tvShowNoData);
		prsDataList = rootView.findViewById(R.id.prsDataList);
		lvDatalist = rootView.findViewById(R.id.lvDatalist);
		
		initClick();
		selectFragment(showType);
		return rootView;
	}
	
	/**
	 * Pull-down reloads page 1 of the current type; pull-up raises pageIndex first so the new
	 * request carries the next page.
	 */
	private void initClick() {
		tab_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFragment(0);
			}
		});

		tab_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFragment(1);
			}
		});
		
		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageIndex = 1;
				getGuoxueList(showType);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageIndex++;
				getGuoxueList(showType);
			}
		});
	}
	
	/**
	 * Highlights the chosen tab and shows its underline, then records the type and reloads page 1.
	 * An index other than 0 or 1 changes no styling but is still stored and fetched, and
	 * getGuoxueList treats it as the reading list.
	 */
	private void selectFragment(int index)
	{
		switch (index) {
		case 0:
			tvrecord.setTextColor(Color.parseColor("#FECC65"));
			tvcollect.setTextColor(Color.parseColor("#2B5553"));
			vlrecord.setVisibility(View.VISIBLE);
			vlcollect.setVisibility(View.GONE);
			break;
		case 1:
			tvcollect.setTextColor(Color.parseColor("#FECC65"));
			tvrecord.setTextColor(Color.parseColor("#2B5553"));
			vlcollect.setVisibility(View.VISIBLE);
			vlrecord.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		showType = index;
		pageIndex = 1;
		getGuoxueList(index);
	}
	
	private void getGuoxueList(final int getType)
	{
		// 请求的页在发出时取定，回复按自己的类型和页处理
		final int page = pageIndex;
		// Both callbacks are created per request and capture getType and page, so each reply is
		// judged against the state at the moment it arrives. For example, two quick pull-ups send
		// pages 2 and 3; when page 2's reply arrives pageIndex is 3, so it is dropped, while a
		// page-1 reply of the current type is always applied.
		final HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object valueobj, int errcode) {
				// 已切换类型，或已在其后翻页的旧回复不再显示
				if(getType!=showType || page>1 && page!=pageIndex) return;
				try {
					XmlGuoxueList xmlHelper = new XmlGuoxueList();
					InputStream inputStream = new ByteArrayInputStream(valueobj
							.toString().getBytes());
					List<XmlGuoxueList> xmlList = XmlUtils
							.streamText2ModelList(inputStream, xmlHelper);
					
					if(xmlList!=null)
					{
						// A list counts as data only when its first item has a non-empty SysID;
						// otherwise the reply falls to the empty branch.
						if(xmlList.size()>0 && !CommFunClass.IsEmpty(xmlList.get(0).SysID))
						{
							tvShowNoData.setVisibility(View.GONE);
							lvDatalist.setVisibility(View.VISIBLE);
							if(page==1)
							{
								// Page 1 takes the parsed list itself as the backing list and
								// creates a fresh adapter, which drops any earlier pages.
								dataList = xmlList;
								gxRecordAdapter = new GuoxueRecordAdapter(getActivity(), dataList);
								lvDatalist.setAdapter(gxRecordAdapter);
							}else{
								if(xmlList.size()>0)
								{
									for(int i=0;i<xmlList.size();i++)
									{
										dataList.add(xmlList.get(i));
									}
									gxRecordAdapter.notifyDataSetChanged();
									prsDataList.post(new Runnable() {
										@Override
										public void run() {
											// Posted so it runs after this callback; it scrolls
											// the inner view by the pull view's current offset
											// plus the pixel value dip2px gives for 100.
											prsDataList.getRefreshableView().scrollBy(0,prsDataList.getScrollY()+CommFunClass.dip2px(getActivity(), 100));
										}
									});
								}
							}
						}else{
							// With nothing returned, page 1 shows the empty-state text, and later
							// pages keep the rows already shown, or that text if page 1 had none.
							if(page==1 || lvDatalist.getVisibility()!=View.VISIBLE)
							{
								tvShowNoData.setVisibility(View.VISIBLE);
								lvDatalist.setVisibility(View.GONE);
							}else{
								tvShowNoData.setVisibility(View.GONE);
								lvDatalist.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing throws, so the pull indicator stops with the reply to the
				// current request. The completion is delivered through an AsyncTask, so it happens
				// after this callback returns.
				new ListViewRefresh().execute();
			}
			
			@Override
			public void mHandlerFair(boolean resultcommand) {
				// 当前请求失败：退回上拉所加的页，并结束刷新提示
				if(getType!=showType || page>1 && page!=pageIndex) return;
				// For example, a pull-up moved pageIndex from 2 to 3 and page 3 failed, so
				// pageIndex goes back to 2 and the next pull-up asks for page 3 again.
				if(page>1) pageIndex--;
				new ListViewRefresh().execute();
			}
		});
		
		new Thread() {
			@Override
			public void run() {
				// Whatever the outcome, the code and text go to this request's own handler;
				// urlData stays null unless the status was 200.
				String urlData = null;
				int resCode;// -1:缓存无网络连接；-3：服务器异常；-4：返回异常
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig config = GlobalApp.getGlobalApp().GetBaseAppConfig();
						String methodName = "";
						Map<String, String> reqMap = new HashMap<String, String>();
						reqMap.put("UserID", config.getSysID());
						// The page taken when the request was started.
						reqMap.put("PageIndex", page+"");
						if(getType==1)
						{
							// Type 1 requests favourites and any other type requests the reading
							// list; both go to an SGuoxue path with the parameters as an XML
							// string.
							methodName = "getGuoxueCollectList";
						}else{
							methodName = "getGuoxueReadList";
						}
						
						String url = AppConstants.App_AppOprUrl + "SGuoxue/" + methodName + "/" + CommFunClass.getHttpRequestXML(reqMap);
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							urlData = CommFunClass.getUTF8String(is);
							resCode = 1;
						} else {
							resCode = -4;
						}

					} else {
						resCode = -1;
					}
				} catch (Exception e) {
					resCode = -3;
					e.printStackTrace();
				}
				
				Message message = getDatahandler.obtainMessage();
				message.what = resCode;
				message.obj = urlData;
				getDatahandler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * doInBackground does nothing; the task is there so that onPostExecute calls onRefreshComplete
	 * on the UI thread.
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true for every back press.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

}
