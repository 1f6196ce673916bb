/*
 * Builds the settings screen and attaches its actions: going back, opening permission settings,
 * sharing an invitation, opening the service agreement and privacy pages through
 * WeburlActivity.openUrl, and switching the home-page top display flag. All the wiring happens in
 * onCreate. The toggle saves its new value through BaseApplication and then recreates the
 * activity, so onCreate rebuilds the label and listener from the saved flag.
 */
package com.zaldevel.guoxue;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

public class SettingActivity extends BaseActivity {

	TextView tvBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		tvBack = findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		LinearLayout LayoutPermission = findViewById(R.id.LayoutPermission);
		LayoutPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PermissionNewUtils.settingAllPermission(SettingActivity.this);
			}
		});

		LinearLayout LayoutShare = findViewById(R.id.LayoutShare);
		LayoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The invitation link puts the current user's SysID into App_ShareUserUrl, so each
				// user shares a link of their own. The title, description, link and image URL are
				// passed to setOneKeyShare in that order.
				GlobalApp globalApp = GlobalApp.getGlobalApp();
				BaseAppConfig baseAppConfig = globalApp.GetBaseAppConfig();
				String imagePath = AppConstants.App_ShareImageUrl;
				String title = getString(R.string.app_name) + "【邀请加入】";
				String content = String.format(AppConstants.App_ShareUserUrl, baseAppConfig.getSysID());
				String contentText = getString(R.string.app_share);
				globalApp.setOneKeyShare(title, contentText, content, imagePath);

			}
		});

		LinearLayout LayoutXieyi = findViewById(R.id.LayoutXieyi);
		LayoutXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// New_XieyiID and New_YisiID fill the App_ShownewsUrl placeholder. The two pages differ only by
				// this id.
				String url = String.format(AppConstants.App_ShownewsUrl, AppConstants.New_XieyiID);
				WeburlActivity.openUrl(SettingActivity.this, url, "软件服务协议");
			}
		});

		LinearLayout LayoutYinsi = findViewById(R.id.LayoutYinsi);
		LayoutYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = String.format(AppConstants.App_ShownewsUrl, AppConstants.New_YisiID);
				WeburlActivity.openUrl(SettingActivity.this, url, "隐私政策");
			}
		});


		LinearLayout LayoutClose = findViewById(R.id.LayoutClose);
		// Declared final so the dialog listeners below can change its text.
		final TextView tvClose = findViewById(R.id.tvClose);
		// The toggle row is hidden only when the configured issue value is exactly "I". Its label
		// and listener are set up either way.
		if(BaseApplication.getInstance().GetBaseAppConfig().getTheIssue().equals("I")){
			LayoutClose.setVisibility(View.GONE);
		}else{
			LayoutClose.setVisibility(View.VISIBLE);

		}
		// The label and the value to save are chosen from the flag read here. Each branch's dialog
		// saves one value, true here and false below, then recreates the screen so that the next
		// tap offers the other.
		if(!BaseApplication.getInstance().GetBaseAppConfig().getTuijian()){
			tvClose.setText(Html.fromHtml("顶部显示(<font color='#ff0000'>已关闭</font>)"));
			LayoutClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("关闭显示")
							.setContentText("你确定要关闭首页顶部显示功能，关闭后重新打开应用，首页不在显示信息栏？")
							.setCancelText("取消").setConfirmText("开启").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									// This label is short-lived, because recreate() rebuilds the
									// screen from the saved flag; the save therefore has to come
									// before recreate().
									tvClose.setText(Html.fromHtml("顶部显示(<font color='#ff0000'>未关闭</font>)"));
									BaseApplication.getInstance().SaveIfTuijian(true);
									sweetAlertDialog.dismiss();
									recreate();

								}
							}).show();

				}
			});


		}else{
			tvClose.setText(Html.fromHtml("顶部显示(<font color='#ff0000'>未关闭</font>)"));
			LayoutClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both dialogs share the title and message text; only the confirm button label
					// and the saved value differ.
					new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("关闭显示")
							.setContentText("你确定要关闭首页顶部显示功能，关闭后重新打开应用，首页不在显示信息栏？")
							.setCancelText("取消").setConfirmText("关闭").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									tvClose.setText(Html.fromHtml("顶部显示(<font color='#ff0000'>已关闭</font>)"));
									// Saving false makes the rebuilt screen take the first branch
									// above, showing the closed label.
									BaseApplication.getInstance().SaveIfTuijian(false);
									sweetAlertDialog.dismiss();
									recreate();
								}
							}).show();
				}
			});
		}
	}
}
