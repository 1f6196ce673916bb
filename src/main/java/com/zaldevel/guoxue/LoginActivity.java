/*
 * Login screen that checks the typed name and password, then sends them as URL-encoded XML to the
 * getRegAppLogin endpoint on a worker thread. The status code and body go to loginhandler on the
 * main thread. A reply is parsed into XmlGetRegAppLogin; a non-zero SysID is saved through
 * BaseApplication and the activity finishes with RESULT_OK. Third-party login only fetches the
 * platform nickname into the name field and asks for a password, so it also ends in the same
 * name-and-password request. initHandler must run before any request, because the worker sends to
 * loginhandler.
 */
package com.zaldevel.guoxue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import ui.dialog.Dialog_OpenLogin;

/**
 * 用户登录，新用户名由服务器自动注册
 */
public class LoginActivity extends BaseActivity {

	TextView tvBack, tvTitle;
	EditText edtUserName, edtPassWord;
	Button btnLogin, btnOtherLogin;

	/**
	 * Raw HttpHandler, created in initHandler and null until then.
	 */
	HttpHandler loginhandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		initClick();
		// Created last in onCreate, but before any click can start a request that sends to it.
		initHandler();
	}

	private void initView() {
		tvBack = findViewById(R.id.tvBack);
		tvTitle = findViewById(R.id.tvTitle);
		edtUserName = findViewById(R.id.edtUserName);
		edtPassWord = findViewById(R.id.edtPassWord);
		btnLogin = findViewById(R.id.btnLogin);
		btnOtherLogin = findViewById(R.id.btnOtherLogin);
		tvTitle.setText("用户登录");
	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed; the password is kept exactly as typed, and only its
				// emptiness check ignores whitespace.
				String userName = edtUserName.getText().toString().trim();
				String passWord = edtPassWord.getText().toString();
				// 用户名或密码为空时不发送请求
				if (CommFunClass.IsEmpty(userName)) {
					CommFunClass.showShortToast("请输入用户名");
				} else if (CommFunClass.IsEmpty(passWord)) {
					CommFunClass.showShortToast("请输入密码");
				} else {
					getRegAppLogin(userName, passWord);
				}
			}
		});

		btnOtherLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog_OpenLogin.getObject(LoginActivity.this, openLoginHandler).showMenuBottom(v);
			}
		});
	}

	private void initHandler() {
		loginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int what) {
				try {
					XmlGetRegAppLogin xmluser = new XmlGetRegAppLogin();
					// The reply text is wrapped as a byte stream so XmlUtils can fill xmluser.
					XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xmluser);
					// SysID为"0"表示密码错误
					if (CommFunClass.IsEmpty(xmluser.SysID) || xmluser.SysID.equals("0")) {
						CommFunClass.showShortToast("用户名或密码错误");
					} else {
						// Saved before finishing, so the caller can check ifLogin as soon as it
						// receives RESULT_OK.
						BaseApplication.getInstance().SaveUserMember(xmluser);
						CommFunClass.showShortToast("登录成功");
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					// A reply that fails to parse is only logged, and the screen stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean result) {
				// Every failure code, including -1 for no network, shows the same message.
				CommFunClass.showShortToast("网络连接失败，请稍后再试");
			}
		});
	}

	/**
	 * 登录方式选择：1 QQ，2 微信，3 微博，4 本应用账号
	 */
	Handler openLoginHandler = new Handler() {
		// Built with the no-argument constructor while the activity is created on the main thread,
		// so it runs there.
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 3 start platform login, code 4 moves focus to the name field for account
			// login, and other codes are ignored.
			if (msg.what == 1) {
				openLogin(QQ.NAME);
			} else if (msg.what == 2) {
				openLogin(Wechat.NAME);
			} else if (msg.what == 3) {
				openLogin(SinaWeibo.NAME);
			} else if (msg.what == 4) {
				edtUserName.requestFocus();
			}
		}
	};

	/**
	 * 第三方登录结果，回调可能不在主线程：1 成功(obj为昵称)，其它失败
	 */
	Handler platformHandler = new Handler(Looper.getMainLooper()) {
		// Platform callbacks may arrive off the main thread, so views are touched only through
		// this main-looper handler.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 第三方账号取得昵称后，设置密码完成注册登录
				edtUserName.setText((String) msg.obj);
				edtPassWord.requestFocus();
				CommFunClass.showShortToast("请设置密码完成登录");
			} else {
				CommFunClass.showShortToast("登录失败");
			}
		}
	};

	/**
	 * 第三方平台授权并读取用户资料
	 */
	private void openLogin(String platformName) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				Message msg = platformHandler.obtainMessage();
				msg.what = 1;
				// String.valueOf turns a missing nickname into the text "null".
				msg.obj = String.valueOf(hashMap.get("nickname"));
				platformHandler.sendMessage(msg);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// Error and cancel both reach the handler's failure branch.
				platformHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				platformHandler.sendEmptyMessage(0);
			}
		});
		// Results arrive through the listener set above.
		platform.showUser(null);
	}

	/**
	 * 访问URL登录，用户名不存在时服务器注册新用户
	 */
	private void getRegAppLogin(final String userName, final String passWord) {
		new Thread() {
			public void run() {
				// Starts at -1, the no-network code. Each branch below overwrites it, so the
				// handler receives one message per request.
				int mWhat = -1;
				String mObject = null;
				try {
					if (NetworkUtils.getCacheNetState()) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("UserName", userName);
						hashMap.put("PassWord", passWord);
						// The XML segment is appended to the URL path, as in
						// .../Main/getRegAppLogin/%3Cxml%3E..., and HashMap iteration order
						// decides the element order.
						String urlStr = AppConstants.App_AppComUrl + "Main/getRegAppLogin/" + CommFunClass.getHttpRequestXML(hashMap);

						URL url = new URL(urlStr);
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
						// POST is sent with no body; all the data travels in the URL.
						urlConn.setRequestMethod("POST");
						// Only the read wait is limited, to 5 seconds.
						urlConn.setReadTimeout(5 * 1000);
						if (urlConn.getResponseCode() == 200) {
							// The whole body is read as UTF-8 text and becomes the message obj.
							mObject = CommFunClass.getUTF8String(urlConn.getInputStream());
							mWhat = 1;
						} else {
							mWhat = -4;
						}
					} else {
						mWhat = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception, such as a failed URL build or an I/O error, reports -3 with a
					// null body.
					mWhat = -3;
				}
				// Sent from the worker thread; loginhandler is bound to the main looper, so the
				// callbacks run on the UI thread.
				Message msg = loginhandler.obtainMessage();
				msg.what = mWhat;
				msg.obj = mObject;
				loginhandler.sendMessage(msg);
			}
		}.start();
	}
}
