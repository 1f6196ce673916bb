/*
 * Lets the user see whether they have already accepted an invitation, and enter an invite code if
 * not. onCreate binds views and clicks, creates invitehandler and fetches the current invite
 * status on a background thread; submitting a code starts a second thread. Both threads post to
 * the same handler, so one reply parser decides the screen. NoData shows the input, Error and fail
 * show a toast, and any other reply is taken as the inviter's name and switches to the accepted
 * view.
 */
package com.zaldevel.guoxue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 输入邀请码
 */
public class InviteinputActivity extends BaseActivity {

	TextView tvBack; // 返回
	TextView tvContext; // 显示文字
	ImageView ivImageType; // 显示图像
	EditText edtContext; // 输入邀请码
	Button btnInputInviteuser;

	/**
	 * Shared by getInviteUser and setInviteUser; replies are parsed the same way whichever request
	 * sent them.
	 */
	Handler invitehandler = null;
	/**
	 * 页面初始化函数
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviteinput);

		initView();
		initClick();
		// The handler must exist before getInviteUser starts, because the thread posts to it when
		// done.
		initHandler();
		getInviteUser();
	}

	/**
	 * 页面控件初使化
	 */
	private void initView(){
		tvBack = findViewById(R.id.tvBack);
		tvContext = findViewById(R.id.tvContext);
		ivImageType = findViewById(R.id.ivImageType);
		edtContext = findViewById(R.id.edtContext);
		btnInputInviteuser = findViewById(R.id.btnInputInviteuser);
	}


	/**
	 * 鼠标点击事件
	 */
	private void initClick(){
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnInputInviteuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the code is sent as typed, and the server's
				// reply decides whether it is accepted.
				String strCode = edtContext.getText().toString();
				if ( CommFunClass.IsEmpty(strCode)){
					CommFunClass.showShortToast("您没有输入邀请码。");
				} else {
					setInviteUser(strCode);
				}
			}
		});
	}

	/**
	 * 消息处理函数
	 */
	private void initHandler(){

		invitehandler = new HttpHandler<Object>(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object mObject, int mWhat) {
				try {
					XmlGetReturn xmlObj = new XmlGetReturn();
					ByteArrayInputStream stream = new ByteArrayInputStream(mObject.toString().getBytes());
					XmlUtils.streamText2Model(stream, xmlObj);
					// Return values are compared case-sensitively; NoData means no invitation yet,
					// so the input box and button are shown with the plain invite icon.
					if (xmlObj.Return.equals("NoData")){
						btnInputInviteuser.setVisibility(View.VISIBLE);
						edtContext.setVisibility(View.VISIBLE);
						tvContext.setVisibility(View.GONE);
						ivImageType.setImageResource(R.mipmap.yaoqin);
					} else if (xmlObj.Return.equals("Error")){
						CommFunClass.showShortToast("输入的邀请码错误");
					} else if (xmlObj.Return.equals("fail")){
						CommFunClass.showShortToast("验证邀请出现错误");
					} else {
						btnInputInviteuser.setVisibility(View.GONE);
						edtContext.setVisibility(View.GONE);
						tvContext.setVisibility(View.VISIBLE);
						tvContext.setText("已经接受「" + xmlObj.Return + "」的邀请");
						ivImageType.setImageResource(R.mipmap.yaoqincheck);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isFair) {

			}
		});
	}

	/**
	 * 访问URL读取邀请信息
	 */
	private void getInviteUser( ) {

		new Thread() {
			public void run() {
				// Codes posted: 1 with the body on HTTP 200, -4 on other statuses, -1 when
				// offline, -3 on any exception; mObject is null except on success.
				int mWhat = -1;
				String mObject = null;
				try {
					// 判断网络是否已经连接
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig mPCAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("UserID", mPCAppConfig.getSysID());
						// The parameters are turned into a string and appended to the URL path;
						// the POST has no body.
						String str = CommFunClass.getHttpRequestXML(hashMap);
						String urlStr = AppConstants.App_AppComUrl + "Myself/getInviteInfo/" + str;

						URL url = new URL(urlStr);
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setRequestMethod("POST");
						urlConn.setReadTimeout(5 * 1000);
						if (urlConn.getResponseCode() == 200){
							mObject = CommFunClass.getUTF8String( urlConn.getInputStream());
							mWhat = 1;
						} else {
							mWhat = -4;
						}
						urlConn.disconnect();
					} else {
						mWhat = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					mWhat = -3;
				}
				Message msg = invitehandler.obtainMessage();
				msg.what = mWhat;
				msg.obj = mObject;
				invitehandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 访问URL提交邀请码
	 */
	private void setInviteUser(final String strCode) {

		new Thread() {
			public void run() {
				int mWhat = -1;
				String mObject = null;
				try {
					// 判断网络是否已经连接
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig mPCAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("UserID", mPCAppConfig.getSysID());
						// The typed code is sent under the WorkUnit key, next to the user's SysID.
						hashMap.put("WorkUnit", strCode);
						String str = CommFunClass.getHttpRequestXML(hashMap);
						String urlStr = AppConstants.App_AppComUrl + "Myself/setInviteInfo/" + str;

						URL url = new URL(urlStr);
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setRequestMethod("POST");
						urlConn.setReadTimeout(5 * 1000);
						if (urlConn.getResponseCode() == 200){
							mObject = CommFunClass.getUTF8String( urlConn.getInputStream());
							mWhat = 1;
						} else {
							mWhat = -4;
						}
						urlConn.disconnect();
					} else {
						mWhat = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					mWhat = -3;
				}
				// Posts to the same handler as getInviteUser, so the reply updates the screen
				// through the same branches.
				Message msg = invitehandler.obtainMessage();
				msg.what = mWhat;
				msg.obj = mObject;
				invitehandler.sendMessage(msg);
			}
		}.start();
	}
}
