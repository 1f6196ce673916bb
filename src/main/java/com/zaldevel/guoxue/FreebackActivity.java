/*
 * Shows the feedback page, which asks the user to follow an account whose name and QR image are
 * fetched from the server, and checks the storage permissions needed to cache that image. onCreate
 * starts the permission chain, binds views and clicks, builds the two HttpHandlers and then
 * launches two background requests. Each request thread posts a status code and the raw XML reply
 * to its own handler, whose callback parses the Return value into gzhName or the QR ImageView.
 * Permission results flow through setPermissionHandler and onRequestPermissionsResult into
 * getShowPermission, which updatePermissions renders one second later.
 */
package com.zaldevel.guoxue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 意见反馈
 */
public class FreebackActivity  extends BaseActivity {
	
	Button btnClose; // 返回前一页面
	TextView tvGzhName;
	ImageView ivGzhImage;
	
	/**
	 * Receive the results of the name and image request threads; both are assigned in initHandler.
	 */
	HttpHandler getGzhNamehandler = null;
	HttpHandler getGzhImagehandler = null;
	
	/**
	 * Empty until the name reply is parsed; the name label's click handler refuses to copy while
	 * it is still empty.
	 */
	String gzhName = ""; // 公众号名称
	String gzhImage = ""; // 公众号二维码图片
	
	/**
	 * 页面初始化函数
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; this works because setPermissionHandler is a field
		// initializer, already built when the instance was constructed. Reading is checked first,
		// and writing is only checked after reading is granted or reported as set.
		PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeback);

		initView();
		initClick();
		// The handlers must exist before the requests start, since each worker thread posts to
		// them when done; the two requests run in parallel and may finish in either order.
		initHandler();
		getGzhName();
		getGzhImage();
	}

	/**
	 * 页面控件初使化
	 */
	private void initView(){
		btnClose = findViewById(R.id.btnClose);
		tvGzhName = findViewById(R.id.tvGzhName);
		ivGzhImage = findViewById(R.id.ivGzhImage);
	}


	/**
	 * 鼠标点击事件
	 */
	private void initClick(){
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvGzhName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the name request succeeds there is no name to copy.
				if (CommFunClass.IsEmpty(gzhName)) {
					CommFunClass.showShortToast("公众号名称还没有读取到，请稍后再试");
					return;
				}
				// Copies the fetched name so the user can paste it into a search; nothing else is
				// sent anywhere.
				ClipboardManager cmb = (ClipboardManager) getSystemService(FreebackActivity.this.CLIPBOARD_SERVICE);
				cmb.setText(gzhName);
				CommFunClass.showShortToast("公众号名称已经拷贝，请在微信里搜索粘贴，搜索关注公众号");
			}
		});
	}

	/**
	 * 消息处理函数
	 */
	private void initHandler(){
		getGzhNamehandler = new HttpHandler<Object>(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object mObject, int mWhat) {
				try {
					// The reply body is XML and only its parsed Return field is used, here as the
					// account name shown in the label.
					XmlGetReturn xmlObj = new XmlGetReturn();
					ByteArrayInputStream stream = new ByteArrayInputStream(mObject.toString().getBytes());
					XmlUtils.streamText2Model(stream, xmlObj);
					gzhName = xmlObj.Return;
					tvGzhName.setText("关注微信公众号，并且绑定APP，在公众号中反馈问题，公众号名:【"+gzhName+"】");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isFair) {

			}

		});

		getGzhImagehandler = new HttpHandler<Object>(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object mObject, int mWhat) {
				try {
					XmlGetReturn xmlObj = new XmlGetReturn();
					ByteArrayInputStream stream = new ByteArrayInputStream(mObject.toString().getBytes());
					XmlUtils.streamText2Model(stream, xmlObj);
					// The reply holds only a file name, which is appended to the site's image
					// folder; for example, a Return of q.jpg gives App_HomePage +
					// BSkin/AppRes/images/q.jpg.
					gzhImage = AppConstants.App_HomePage + "BSkin/AppRes/images/"+xmlObj.Return;
					setGzhImage(ivGzhImage,gzhImage);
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
	 * 访问URL读取公众号名称
	 */
	private void getGzhName( ) {

		new Thread() {
			public void run() {
				// Status codes posted with the message: 1 with the body on HTTP 200, -4 on any
				// other status, -1 when offline, -3 when any exception occurs; mObject stays null
				// except on success.
				int mWhat = -1;
				String mObject = null;
				try {
					// 判断网络是否已经连接
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication mApp = BaseApplication.getInstance();
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("UserID", mApp.GetBaseAppConfig().getSysID());
						// The parameters, here only the user's SysID, are turned into a string by
						// getHttpRequestXML and appended to the URL path; the POST carries no
						// body.
						String str = CommFunClass.getHttpRequestXML(hashMap);
						String urlStr = AppConstants.App_AppComUrl + "Main/getGzhName/" + str;

						URL url = new URL(urlStr);
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setRequestMethod("POST");
						// 5 * 1000 gives a 5 second read timeout; exceeding it throws, and the
						// catch turns that into -3.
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
				// The message is sent on failure too, so the handler receives exactly one outcome
				// per request.
				Message msg = getGzhNamehandler.obtainMessage();
				msg.what = mWhat;
				msg.obj = mObject;
				getGzhNamehandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 访问URL读取公众号二维码图片名
	 */
	private void getGzhImage( ) {

		// Same request flow and status codes as getGzhName, but against the getGzhImage endpoint;
		// the reply is the QR image's file name.
		new Thread() {
			public void run() {
				int mWhat = -1;
				String mObject = null;
				try {
					// 判断网络是否已经连接
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication mApp = BaseApplication.getInstance();
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("UserID", mApp.GetBaseAppConfig().getSysID());
						String str = CommFunClass.getHttpRequestXML(hashMap);
						String urlStr = AppConstants.App_AppComUrl + "Main/getGzhImage/" + str;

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
				Message msg = getGzhImagehandler.obtainMessage();
				msg.what = mWhat;
				msg.obj = mObject;
				getGzhImagehandler.sendMessage(msg);
			}
		}.start();
	}


	/**
	 * 设置公众号二维码，本地已缓存时直接读取缓存文件
	 * @param ivHeadIcon
	 * @param headIconName 二维码图片地址
	 */
	public void setGzhImage(final ImageView ivHeadIcon, String headIconName) {
		// The cache uses one fixed file name under the ImageHead directory, so once that file
		// exists the headIconName URL is not fetched again.
		String imageDir = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
		final String imagePath = imageDir + "gzh.jpg" + "_";
		File pathFile = new File(imagePath);
		if (!pathFile.exists()){
			// Downloads asynchronously; only what == 1 counts as a loaded Bitmap, which is shown
			// first and then written to the cache path.
			OssHelper.getUrlToImage(headIconName, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1){
						Bitmap bitmap = (Bitmap) msg.obj;
						ivHeadIcon.setImageBitmap(bitmap);
						BitmapUtil.saveBitmap(bitmap, imagePath);
					}
				}
			});
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 2 decodes the cached file at half width and half height; for example, a
			// 400x400 file becomes a 200x200 bitmap with a quarter of the pixels.
			opt.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
			ivHeadIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * 消息处理句柄的定义
	 */
	Handler setPermissionHandler = new Handler() {
		// msg.obj carries the Activity, and msg.what encodes both the permission code and the kind
		// of callback. An odd value is a settings callback for code what - 1, and an even value
		// reports a missing permission; for example, 7 is a settings callback for code 6, while 6
		// reports code 6 as missing.
		public void handleMessage(android.os.Message msg) {
			Activity mActivity = (Activity) msg.obj;
			Boolean isSetting = false;
			int what = 0;
			if (msg.what % 2 == 0){
				isSetting = false;
				what = msg.what;
			}else{
				isSetting = true;
				what = msg.what - 1;
			}
			if (isSetting) {
				//设置权限的回调
				if (what == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
					// Once reading is settled, the write check follows, keeping the
					// read-then-write order.
					PermissionNewUtils.settingPermissionNew(mActivity,PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE,setPermissionHandler);//判断是否有写SD卡权限
				}
			} else {
				//缺少权限时显示说明
				if (what == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
					getShowPermission = "<strong>获取读取权限说明</strong>：内容反馈，需要读取缓存文件。";
				}
				else if (what == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
					getShowPermission = "<strong>获取存储权限说明</strong>：内容反馈，需要存储缓存文件。";
				}
				// Any other code leaves getShowPermission as it was; here the panel is shown at
				// once, without the one-second delay used after a permission dialog.
				LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
				TextView tvShowMsg = findViewById(R.id.tvShowMsg);
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
	/**
	 * Shared by the permission handler, onRequestPermissionsResult and updatePermissions; an empty
	 * value hides the explanation panel.
	 */
	String getShowPermission = ""; // 权限说明文字
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		//申请被中断时返回空数组
		if (permissions.length == 0 || grantResults.length == 0) return;
		// Only the first entry of each array is examined, so any further permissions in the same
		// result are ignored.
		String permission = permissions[0];
		int result = grantResults[0];
		if (result == PackageManager.PERMISSION_GRANTED){
			//授权成功
			if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
				PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE,setPermissionHandler);//判断是否有写SD卡权限
			}
			else {
				getShowPermission = "";
			}
		} else {
			//授权失败
			if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
				getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
			} else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
				getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
			}
		}
		// The panel update is posted 1000 ms later on a new Handler bound to this thread's Looper.
		new Handler().postDelayed(updatePermissions, 1000);
	}
	//先让运行缺少的权限提示
	Runnable updatePermissions = new Runnable() {
		@Override
		public void run() {
			LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
			TextView tvShowMsg = findViewById(R.id.tvShowMsg);
			// Reads getShowPermission when the runnable runs, not when it was posted, so the
			// latest message wins.
			if (CommFunClass.IsEmpty(getShowPermission)){
				layoutPermission.setVisibility(View.GONE);
			} else {
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
}
