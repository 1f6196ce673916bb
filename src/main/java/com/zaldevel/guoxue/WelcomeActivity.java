/*
 * Splash screen that finishes itself with RESULT_OK after 1.5 seconds.
 */
package com.zaldevel.guoxue;

import android.os.Bundle;
import android.os.Handler;

import com.zaldevel.baseclass.BaseActivity;

/**
 * 启动欢迎页，停留片刻后返回主界面
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// 1.5秒后返回RESULT_OK，主界面据此检查隐私协议
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, because the Handler was created there in onCreate.
				setResult(RESULT_OK);
				finish();
			}
		}, 1500);
	}
}
