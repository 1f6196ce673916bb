/*
 * Shows the current user's sent messages in a pull-to-refresh list and loads them from a server
 * one page at a time. onCreate sets up the views, click listeners and response handler, then loads
 * the first page. Pull-down reloads from the start and pull-up fetches the next page. A worker
 * thread sends each HTTP result to getMessagehandler, whose success callback parses the XML and
 * then either replaces the list or adds to it, depending on MessageID. Both threads share
 * MessageID as the paging cursor, and every success callback ends by closing the refresh
 * animation.
 */
package com.zaldevel.guoxue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.MessageListAdapter;
import data.entity.XmlMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dialog.Dialog_SendMessage;

public class MessageActivity extends BaseActivity {

	TextView tvBack,tvMenu,tvHint,tvShowNoData;

	PullToRefreshScrollView prsDataList;
	MyListView lvDatalist;

	LinearLayout layoutHint;

	MessageListAdapter messageAdapter;
	/**
	 * The adapter is built on this list, so rows added to it appear after notifyDataSetChanged
	 * without a new adapter.
	 */
	List<XmlMessage> dataList;

	HttpHandler getMessagehandler = null;

	/**
	 * Paging cursor: "0" asks for the first page and makes the next response replace the list;
	 * otherwise it holds the SysID of the last message loaded, so after a page ending with SysID
	 * 57 the next pull-up sends 57.
	 */
	String MessageID = "0";

	/**
	 * Hides the hint bar; onCreate posts it once, to run 1 * 60 * 1000 = 60000 ms later.
	 */
	Runnable CloseHint = new Runnable() {

		@Override
		public void run() {
			layoutHint.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initView();
		initClick();
		initHandler();

		// The first load must come after initHandler, because the request thread sends its result
		// to getMessagehandler.
		getFirstSendMessage();

		new Handler().postDelayed(CloseHint, 1 * 60 * 1000);

	}

	@Override
	protected void onDestroy() {
		// 关闭仍显示的回复窗口，静态窗口不再留住已关闭的界面
		if (Dialog_SendMessage.popupWin != null)
			Dialog_SendMessage.popupWin.dismiss();
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvBack = findViewById(R.id.tvBack);
		tvMenu = findViewById(R.id.tvMenu);
		tvHint = findViewById(R.id.tvHint);
		layoutHint = findViewById(R.id.layoutHint);
		tvShowNoData = findViewById(R.id.tvShowNoData);
		prsDataList = findViewById(R.id.prsDataList);
		lvDatalist = findViewById(R.id.lvDatalist);

	}

	/**
	 * 加载返回处理
	 */
	private void initHandler(){
		getMessagehandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int nResultType) {
				// Any exception from parsing or updating is caught and printed, so execution still
				// reaches the refresh completion below.
				try {
					XmlMessage xmlData = new XmlMessage();

					byte[] xmlbyte = obj.toString().getBytes();


					InputStream inputStream = new ByteArrayInputStream(xmlbyte);

					List<XmlMessage> xmlList = XmlUtils.streamText2ModelList(inputStream, xmlData);

					if (xmlList != null){
						// A first row whose SysID is "noData" marks an empty result, and in that
						// case the list and the no-data view keep their current visibility.
						if (!xmlList.get(0).SysID.equals("noData")) {
							tvShowNoData.setVisibility(View.GONE);
							lvDatalist.setVisibility(View.VISIBLE);

							// A cursor still at "0" means this answers a first-page request, so
							// the list and the adapter are rebuilt instead of extended.
							if (MessageID.equals("0")){
								dataList = xmlList;
								messageAdapter = new MessageListAdapter(MessageActivity.this, dataList, BaseApplication.getInstance().GetBaseAppConfig().getSysID());
								lvDatalist.setAdapter(messageAdapter);
								MessageID = xmlList.get(xmlList.size()-1).SysID;
							}else {
								if (xmlList.size() > 0){
									for (int i=0;i<xmlList.size();i++){
										dataList.add(xmlList.get(i));
									}
									messageAdapter.notifyDataSetChanged();
									MessageID = xmlList.get(xmlList.size()-1).SysID;
									// The scroll is posted so it runs after the new rows are laid
									// out; it moves by the outer view's scroll offset plus 100 dp
									// converted to pixels.
									prsDataList.post(new Runnable() {
										@Override
										public void run() {
											prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px(MessageActivity.this, 100));
										}
									});
								}
							}
						}
					}

				} catch (Exception em) {
					em.printStackTrace();
				}


				// The task's onPostExecute calls onRefreshComplete on the UI thread after this
				// callback returns, releasing the pull indicator whichever branch ran.
				new ListViewRefresh().execute();
			}

			@Override
			public void mHandlerFair(boolean result) {

			}
		});
	}

	/**
	 * 点击事件处理
	 */
	private void initClick(){
       tvBack.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   finish();
		   }
	   });

       tvHint.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   Intent intent = new Intent(MessageActivity.this, FreebackActivity.class);
			   startActivity(intent);
		   }
	   });

       tvMenu.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   Dialog_SendMessage.getObject(MessageActivity.this,"10000", BaseApplication.getInstance().GetBaseAppConfig().getSysID(),1).showMenuBottom(view);
		   }
	   });


		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getFirstSendMessage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getSendMessage();
			}
		});



	}

	/**
	 * 从第一页重新获取留言列表数据
	 */
	private void getFirstSendMessage(){
		// Resetting the cursor first does two things: the request asks for the first page, and the
		// response handler replaces the list instead of adding to it.
		MessageID = "0";
		getSendMessage();
	}

	/**
	 * 获取留言列表数据
	 */
	private void getSendMessage(){
		// Message.what carries the result code: 1 for HTTP 200 with the body in obj, -4 for any
		// other status, -1 when the cached network state is offline, and -3 on an exception. In
		// every case except 1, obj stays null.
		new Thread(){
			@Override
			public void run() {
				String result = null;
				int nResultType = -3;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication applicationTool = BaseApplication.getInstance();
						Map<String, String> requestText = new HashMap<>();
						requestText.put("UserID",applicationTool.GetBaseAppConfig().getSysID());
						// The worker thread reads MessageID at the moment the request is built, so
						// a later change on the UI thread does not affect this call.
						requestText.put("MessageID", MessageID);

						// getHttpRequestXML serializes the parameters and appends them to the
						// path; the POST writes no request body.
						String apiurl = AppConstants.App_AppComUrl + "Main/getSendMessage/" + CommFunClass.getHttpRequestXML(requestText);
						URL url = new URL(apiurl);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("POST");
						con.setReadTimeout(5 * 1000);
						int responseCode = con.getResponseCode();
						if (responseCode == 200) {
							nResultType = 1;
							InputStream is = con.getInputStream();
							result = CommFunClass.getUTF8String(is);
						} else {
							nResultType = -4;
						}
					} else {
						nResultType = -1;
					}
				} catch (Exception em) {
					em.printStackTrace();
					nResultType = -3;
				}
				// A message is sent for every outcome, including failures, so the handler hears
				// back from each request.
				Message informationMessage = getMessagehandler.obtainMessage();
				informationMessage.what = nResultType;
				informationMessage.obj = result;
				getMessagehandler.sendMessage(informationMessage);
			}
		}.start();
	}

	/**
	 * 结束下拉刷新
	 */
	private class ListViewRefresh extends
			AsyncTask<Void, Void, Void> {

		/**
		 * No background work is done; the task only exists to defer onPostExecute to a later turn
		 * of the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			prsDataList.onRefreshComplete();
		}
	}
	
}
