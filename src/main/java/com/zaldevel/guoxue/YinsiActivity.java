/*
 * Privacy consent screen. Two links open the user agreement and privacy policy pages in
 * WeburlActivity. Agreeing stores the consent flag that BaseAppConfig.getYinsi reads and closes
 * the screen; refusing finishes the recorded activities through exitApp.
 */
package com.zaldevel.guoxue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * 隐私政策确认
 */
public class YinsiActivity extends BaseActivity {

	TextView tvXieyi, tvYinsi;
	Button btnAgree, btnRefuse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinsi);

		tvXieyi = findViewById(R.id.tvXieyi);
		tvYinsi = findViewById(R.id.tvYinsi);
		btnAgree = findViewById(R.id.btnAgree);
		btnRefuse = findViewById(R.id.btnRefuse);

		tvXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same news page URL format as ads, filled with the agreement page id.
				String url = String.format(AppConstants.App_ShownewsUrl, AppConstants.New_XieyiID);
				WeburlActivity.openUrl(YinsiActivity.this, url, "用户协议");
			}
		});

		tvYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same format again, filled with the policy page id.
				String url = String.format(AppConstants.App_ShownewsUrl, AppConstants.New_YisiID);
				WeburlActivity.openUrl(YinsiActivity.this, url, "隐私政策");
			}
		});

		// 同意：记录后关闭本页
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved with a synchronous commit before finishing, so the screen underneath sees
				// consent as soon as it resumes.
				BaseApplication.getInstance().SaveYinsi(true);
				finish();
			}
		});

		// 不同意：退出应用
		btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent stays unset, and each activity recorded by BaseApplication is finished,
				// this one included.
				BaseApplication.getInstance().exitApp(YinsiActivity.this);
			}
		});
	}
}
