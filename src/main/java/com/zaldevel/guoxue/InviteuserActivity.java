/*
 * Offers three invitation actions on one screen: sharing an invite link, opening
 * InviteinputActivity to enter a code, and opening a web page that lists invited users. Each link
 * is built from the current user's SysID, read from the app config when the button is clicked.
 */
package com.zaldevel.guoxue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * 活动邀请页面
 */
public class InviteuserActivity extends BaseActivity {
	
	TextView tvBack; // 返回
	Button btnGotoInviteuser;
	Button btnInputInviteuser;
	Button btnListInviteuser;
	
	/**
	 * 页面初始化函数
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviteuser);

		/**
		 * 鼠标点击事件
		 */
		tvBack = findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnGotoInviteuser = findViewById(R.id.btnGotoInviteuser);
		btnGotoInviteuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalApp  mGlobalApp = GlobalApp.getGlobalApp();
				BaseAppConfig mPCAppConfig = mGlobalApp.GetBaseAppConfig();
				String imageUrl = AppConstants.App_ShareImageUrl;
				String strTitle = getString(R.string.app_name) + "【邀请加入】";
				// App_ShareUserUrl is used as a format string, and String.format puts the user's
				// SysID into it, so each shared link carries the sharer's id.
				String mUrl =  String.format(AppConstants.App_ShareUserUrl,mPCAppConfig.getSysID());
				mGlobalApp.setOneKeyShare(strTitle,
						getString(R.string.app_share), mUrl, imageUrl);
			}
		});

		btnInputInviteuser = findViewById(R.id.btnInputInviteuser);
		btnInputInviteuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteuserActivity.this,InviteinputActivity.class);
				startActivity(intent);
			}
		});


		btnListInviteuser = findViewById(R.id.btnListInviteuser);
		btnListInviteuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication mApp = BaseApplication.getInstance();
				BaseAppConfig mPCAppConfig = mApp.GetBaseAppConfig();

				// The userid query parameter is filled by String.format with the SysID before the
				// page opens in WeburlActivity.
				String mUrl =  AppConstants.App_HomePage + "indexrun.php?s=/Bstage/WxStat/InviteuserList.html&userid=%s";
				String strAuthUrl = String.format(mUrl,mPCAppConfig.getSysID());
				WeburlActivity.openUrl( InviteuserActivity.this, strAuthUrl, "邀请列表");
			}
		});
	}


}
