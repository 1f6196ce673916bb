/*
 * Hosts the app's four-tab main screen and starts its background server checks. onCreate prepares
 * the local database, builds the TabHost tabs and their RadioButton switches, opens the welcome
 * screen for a result, and schedules a version check and a message-count check. Each server call
 * runs on its own Thread and sends a POST to a path under AppConstants.App_AppComUrl, with
 * parameters built by CommFunClass.getHttpRequestXML. The reply either goes to an HttpHandler
 * callback or sets AppWarnHelper flags directly. initMainWarn reads those flags on create and on
 * every resume to badge the myself tab, and openFragment tracks the visible tab so back presses
 * reach the matching registered fragment.
 */
package com.zaldevel.guoxue;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.BackKeyInterface;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.InitDBUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements BackKeyInterface{
	private TabHost						tabHost;
	private RadioButton					rbTabHome,rbTabRecord,rbTabForum,rbTabMyself;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
	 * the first press always fall outside the 2000 ms window.
	 */
	long 								firstTime = 0;
	/**
	 * Filled in by setSelectedFragment when a tab's fragment registers itself. They stay null
	 * until then, and onBackPressed checks for that.
	 */
	private BackKeyFragment				mHomeFragment,mRecordFragment,mForumFragment;
	/**
	 * Selected tab code: 1 home, 2 record, 3 forum, 0 myself. It starts at 1 to match the home tab
	 * that initView selects. Any other value makes onBackPressed skip fragment routing.
	 */
	int									openFragment = 1;					

	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the database is ready before any
		// fragment in the layout is created. Exceptions are swallowed inside initDataBase.
		initDataBase();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initView();
		initClick();
		initMain();
		// The version check waits 6000 ms, while the message-count check below runs after only 6
		// ms. Both are posted to a Handler made here on the UI thread.
		new Handler().postDelayed(runAppNewVer, 6000);
		new Handler().postDelayed(runAppMessageNun, 6);
		initMainWarn();
		getUserMember();
		
	}
	
	Runnable runAppNewVer = new Runnable() {
		public void run() {
			initAppNewVer();
		}
	};
	
	/**
	 * Refreshes the message warning flag. A logged-in user gets a server count for their SysID.
	 * Otherwise any stored message warning is deleted, so a logged-out user never keeps a stale
	 * badge.
	 */
	Runnable runAppMessageNun = new Runnable() {
		public void run() {
			BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
			if(BaseApplication.getInstance().ifLogin()){
				initAppMessageNum(config.getSysID());
			}else{
				AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);
			}
		}
	};
	
	/**
	 * Called by fragments to register for back-key routing. entry must be exactly "home", "record"
	 * or "forum". Any other string, including "myself", is ignored, and a null entry throws.
	 */
	public void setSelectedFragment(BackKeyFragment backKeyFragment, String entry) {
		if(entry.equals("home")){
			this.mHomeFragment = backKeyFragment;
		}else if(entry.equals("record")){
			this.mRecordFragment = backKeyFragment;
		}else if(entry.equals("forum")){
			this.mForumFragment = backKeyFragment;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// First offers the press to the current tab's fragment. If that fragment is missing or
		// returns false, the activity's default back handling runs when the fragment back stack is
		// empty.
		if(openFragment == 1){
			if (mHomeFragment == null || !mHomeFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mHomeFragment.onBackPressed();
				}
			}
		}else if(openFragment == 2){
			if (mRecordFragment == null || !mRecordFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mRecordFragment.onBackPressed();
				}
			}
		}else if(openFragment == 3){
			if (mForumFragment == null || !mForumFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mForumFragment.onBackPressed();
				}
			}
		}
		// The double-press exit runs after the routing above on every press. Example: firstTime 0
		// and a press at 10000 ms gives 10000 > 2000, so the toast shows and firstTime becomes
		// 10000. A press at 11500 gives 1500, so the activity finishes.
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) { 
			CommFunClass.showShortToast(MainActivity.this, "再按一次退出程序");
			firstTime = secondTime;
		} else {
			finish();
		}
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the badge check on each resume, so flags changed by the background threads or by
		// other screens appear once the user returns here.
		initMainWarn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped without calling super, including those for
		// request codes other than 102.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// 102 is the request code passed in initMain when the welcome screen is opened.
			case 102:
				// Opens YinsiActivity only while the stored config flag is false.
				if (!BaseApplication.getInstance().GetBaseAppConfig().getYinsi()) {
					initYinsi();
				}
				// The user-stat report is sent 200 ms later on its own thread.
				new Handler().postDelayed(updateUserStat, 200);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	Runnable updateUserStat = new Runnable() {
		public void run() {
			getPostUserStat();
		}
	};
	
	public void initYinsi() {
		Intent intent = new Intent(this, YinsiActivity.class);
		startActivity(intent);
	}
	
	public void initDataBase(){
		try {
			InitDBUtil.getInstance(getBaseContext()).initDB();
		} catch (Exception e) {}
	}
	
	public void initView(){
		rbTabHome = findViewById(R.id.rbTabHome);
		rbTabRecord = findViewById(R.id.rbTabRecord);
		rbTabForum = findViewById(R.id.rbTabForum);
		rbTabMyself = findViewById(R.id.rbTabMyself);
		Resources res = getResources();
		tabHost = findViewById(android.R.id.tabhost);
		// setup() must come before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabHost.setup();
		
		// The tags "home", "record", "forum" and "myself" must match the strings used in initClick
		// and in the tab-change listener.
		tabHost.addTab(tabHost.newTabSpec("home")
				.setIndicator(res.getText(R.string.main_button_home),res.getDrawable(R.drawable.main_button_home)).setContent(R.id.TabHome));
		
		tabHost.addTab(tabHost.newTabSpec("record")
				.setIndicator(res.getText(R.string.main_button_record),res.getDrawable(R.drawable.main_button_home)).setContent(R.id.TabRecord));
		
		tabHost.addTab(tabHost.newTabSpec("forum")
				.setIndicator(res.getText(R.string.main_button_forum),res.getDrawable(R.drawable.main_button_home)).setContent(R.id.TabForum));
		
		tabHost.addTab(tabHost.newTabSpec("myself")
				.setIndicator(res.getText(R.string.main_button_myself),res.getDrawable(R.drawable.main_button_myself)).setContent(R.id.TabMyself));
		
		// This runs before initClick installs the tab-change listener, so this first selection
		// does not show or hide the forum fragment.
		tabHost.setCurrentTabByTag("home");
	}
	
	public void initClick(){
		// Each radio button switches the TabHost tab, sets its own checked state and clears the
		// other three by hand. It also sets openFragment to the code onBackPressed uses for that
		// tab.
		rbTabHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("home");
				rbTabHome.setChecked(true);
				rbTabRecord.setChecked(false);
				rbTabForum.setChecked(false);
				rbTabMyself.setChecked(false);
				openFragment = 1;
			}
		});
		
		rbTabRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("record");
				rbTabHome.setChecked(false);
				rbTabRecord.setChecked(true);
				rbTabForum.setChecked(false);
				rbTabMyself.setChecked(false);
				openFragment = 2;
			}
		});
		
		rbTabForum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("forum");
				rbTabHome.setChecked(false);
				rbTabRecord.setChecked(false);
				rbTabForum.setChecked(true);
				rbTabMyself.setChecked(false);
				openFragment = 3;
			}
		});
		
		rbTabMyself.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("myself");
				rbTabHome.setChecked(false);
				rbTabRecord.setChecked(false);
				rbTabForum.setChecked(false);
				rbTabMyself.setChecked(true);
				openFragment = 0;
			}
		});
		// 离开论坛页时隐藏论坛Fragment(它随之停止帖子录音的播放)
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Looks up the forum fragment by its layout id on every tab change.
				Fragment forum = getSupportFragmentManager().findFragmentById(R.id.fragmentForum);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				(tabId.equals("forum") ? ft.show(forum) : ft.hide(forum)).commitNow();
			}
		});
	}
	
	public void initMain(){
		Intent intent = new Intent(MainActivity.this,WelcomeActivity.class);
		// Its result comes back in onActivityResult under code 102, which then triggers the
		// privacy screen and the user-stat report.
		startActivityForResult(intent, 102);
	}

	public void initMainWarn(){
		try {
			// Not logged in leaves the myself tab icon as it is.
			if(BaseApplication.getInstance().ifLogin()){
				boolean newver = false;
				if(!newver){
					newver = AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver);
				}
				if(newver){
					// setCompoundDrawables uses the bounds set on the drawable, so setBounds to
					// its minimum size is needed or the top icon would have no size.
					Drawable drawable = getResources().getDrawable(R.drawable.main_button_myself_new); 
		            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		            rbTabMyself.setCompoundDrawables(null, drawable, null, null);
				}else{
					Drawable drawable = getResources().getDrawable(R.drawable.main_button_myself); 
		            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		            rbTabMyself.setCompoundDrawables(null, drawable, null, null);
				}
			}	
		} catch (Exception e) { }
	}
	
	private void getUserMember(){
		if(BaseApplication.getInstance().ifLogin()){
			// Created here, before the worker thread starts. On success it parses the XML reply
			// into XmlGetRegAppLogin and stores it with SaveUserMember, and parse errors are only
			// printed.
			HttpHandler memberhandler = new HttpHandler(new HandlerCallback() {
				@Override
				public void mHandlerSuccess(Object result, int type) {
					try {
						XmlGetRegAppLogin xmluser = new XmlGetRegAppLogin();
						ByteArrayInputStream tInputStringStm = new ByteArrayInputStream(result.toString().getBytes());
						XmlUtils.streamText2Model(tInputStringStm, xmluser);
						BaseApplication.getInstance().SaveUserMember(xmluser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void mHandlerFair(boolean rel) {}
			});
			
			new Thread(){
				public void run() {
					String reson = null;
					String murl = null;
					// Status passed to the handler in msg.what: 1 for HTTP 200 with the body in
					// obj, -1 for no cached network, -4 for any other HTTP code, -3 for any
					// exception. For every status other than 1, obj is null.
					int error = 0;
					try {
						if(NetworkUtils.getCacheNetState()){
							BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
							Map<String, String>mParam = new HashMap<String,String>();
							mParam.put("UserID", config.getSysID());
			    			
			    			// The parameters go into the URL path. The POST sends no body.
			    			murl = AppConstants.App_AppComUrl + "Main/getUserMember/" +  CommFunClass.getHttpRequestXML(mParam);
			    			URL url = new URL(murl);
			    			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    			urlConn.setRequestMethod("POST");
			    			// Only the read timeout is set, to 5000 ms, so connecting uses the
			    			// connection's default timeout.
			    			urlConn.setReadTimeout(5 * 1000);
			    			if (urlConn.getResponseCode() == 200){ 
			    				InputStream inStream = urlConn.getInputStream();
				    			reson = CommFunClass.getUTF8String(inStream);
			    				error = 1;
			    			}else{ 
			    				error = -4;
			    			}
						}else{
							error = -1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = -3;
					}
					Message msg = memberhandler.obtainMessage();
					msg.what = error;
					msg.obj = reson; 
					memberhandler.sendMessage(msg);
				}
			}.start();
		}
	} 
	
	/**
	 * Checks the server's version record for AppConstants.ServerAppID against the installed
	 * version name. A match deletes the newver warning. A mismatch inserts it, which initMainWarn
	 * turns into the new-version icon on the myself tab.
	 */
	private void initAppNewVer(){
		HttpHandler settinghandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object result, int type) {
				try {
					XmlGetAppver xmlver = new XmlGetAppver();
					byte[] buffer = result.toString().getBytes();
					ByteArrayInputStream tInputStringStm = new ByteArrayInputStream(buffer);
					XmlUtils.streamText2Model(tInputStringStm, xmlver);
					String oldver = CommFunClass.getAppVerName(MainActivity.this, getPackageName());
					if(xmlver.VerName.equals(oldver)){
						AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
					}else{
						AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
						String downurl = xmlver.DownUrl;
						// Only UpdateType "1" forces the dialog. Other values leave just the
						// badge.
						if(xmlver.UpdateType.equals("1")){
							new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("升级")
							.setContentText("你的程序版本比较低，需要去应用市场下载最新版本，才可以使用？")
							.setCancelText("取消")
							.setConfirmText("升级")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// Declining the required update exits the whole app through
									// BaseApplication.
									BaseApplication.getInstance().exitApp(getBaseContext());
									sDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// Opens the app's own market listing by package name.
									// FLAG_ACTIVITY_NEW_TASK starts it as a separate task before
									// this activity finishes.
									Uri uri = Uri.parse("market://details?id=" + getPackageName());  
						            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
						            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						            startActivity(intent);
						            finish();
									sDialog.dismiss();
								}
							})
							.show();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void mHandlerFair(boolean rel) {}
		});
		new Thread(){
			public void run() {
				String reson = null;
				String murl = null;
				int error = 0;
				try {
					if(NetworkUtils.getCacheNetState()){
						Map<String, String>mParam = new HashMap<String,String>();
						mParam.put("AppID", AppConstants.ServerAppID);
		    			
		    			murl = AppConstants.App_AppComUrl + "Main/GetAppVer/" +  CommFunClass.getHttpRequestXML(mParam);
		    			URL url = new URL(murl);
		    			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		    			urlConn.setRequestMethod("POST");
		    			urlConn.setReadTimeout(5 * 1000);
		    			if (urlConn.getResponseCode() == 200){ 
		    				InputStream inStream = urlConn.getInputStream();
			    			reson = CommFunClass.getUTF8String(inStream);
		    				error = 1;
		    			}else{ 
		    				error = -4;
		    			}
					}else{
						error = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = -3;
				}
				Message msg = settinghandler.obtainMessage();
				msg.what = error;
				msg.obj = reson; 
				settinghandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Unlike the other requests, this one parses the reply on the worker thread and has no
	 * handler. A Return of "0" clears the message warning, and any other value sets it.
	 */
	private void initAppMessageNum(final String userid){
		new Thread(){
			public void run() {
				String reson = null;
				String murl = null;
				try {
					if(NetworkUtils.getCacheNetState()){
						Map<String, String>mParam = new HashMap<String,String>();
						mParam.put("UserID", userid);
		    			
		    			murl = AppConstants.App_AppComUrl + "Main/getMessageNum/" +  CommFunClass.getHttpRequestXML(mParam);
		    			URL url = new URL(murl);
		    			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		    			urlConn.setRequestMethod("POST");
		    			urlConn.setReadTimeout(5 * 1000);
		    			// A non-200 reply or no network leaves the stored message warning
		    			// unchanged.
		    			if (urlConn.getResponseCode() == 200){ 
		    				InputStream inStream = urlConn.getInputStream();
			    			reson = CommFunClass.getUTF8String(inStream);
			    			byte[] buffer = reson.getBytes();
							ByteArrayInputStream tInputStringStm = new ByteArrayInputStream(buffer);
			    			XmlGetReturn xreturn = new XmlGetReturn();
			    			XmlUtils.streamText2Model(tInputStringStm, xreturn);
			    			if(xreturn.Return.equals("0")){
			    				AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);
			    			}else{
			    				AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.message);
			    			}
		    			}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Reports this login to the server with device details from BaseApplication.phoneinfo, the
	 * user's SysID and the installed version name. The response is never read.
	 */
	private void getPostUserStat(){
		new Thread(){
			public void run() {
				try {
					if(NetworkUtils.getCacheNetState()){
						CommFunClass.PhoneInfo phoneInfo = BaseApplication.phoneinfo;
						GlobalApp app =	GlobalApp.getGlobalApp();
						Map<String, String>mParam = new HashMap<String,String>();
						mParam.put("LoginType", "安卓国学");
						mParam.put("IMEI", phoneInfo.IMEI);
						mParam.put("IMSI", phoneInfo.IMSI);
						mParam.put("MAC", phoneInfo.MAC);
						mParam.put("SDK", phoneInfo.SDK);
						mParam.put("Model", phoneInfo.Model);
						mParam.put("Release", phoneInfo.Release);
						mParam.put("CreateID", app.GetBaseAppConfig().getSysID());
						String ver = CommFunClass.getAppVerName(MainActivity.this, getPackageName());
    					mParam.put("AppVer", ver);
    					mParam.put("Remark","为你朗读国学登录");
		    			String murl = AppConstants.App_AppComUrl + "Main/UserStat/" +  CommFunClass.getHttpRequestXML(mParam);
		    			URL url = new URL(murl);
		    			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		    			urlConn.setRequestMethod("POST");
		    			// A 1000 ms read timeout keeps the thread short. getResponseCode is what
		    			// actually sends the request, and its value is discarded.
		    			urlConn.setReadTimeout(1 * 1000);
		    			urlConn.getResponseCode();
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}.start();
	}
}
