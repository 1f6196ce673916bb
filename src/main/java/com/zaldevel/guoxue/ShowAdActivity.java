/*
 * Shows an ad's detail page in a WebView. openAd starts the screen with an ad id, which is
 * formatted into the news page URL.
 */
package com.zaldevel.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;

/**
 * 显示广告内容页面
 */
public class ShowAdActivity extends BaseActivity {

	TextView tvBack, tvTitle;
	WebView wvShowAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showad);

		tvBack = findViewById(R.id.tvBack);
		tvTitle = findViewById(R.id.tvTitle);
		wvShowAd = findViewById(R.id.wvShowAd);
		tvTitle.setText("活动详情");
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 广告ID对应新闻页面
		String adId = getIntent().getStringExtra("adId");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external app.
		wvShowAd.setWebViewClient(new WebViewClient());
		// adId fills the placeholder in App_ShownewsUrl; without the extra it is null.
		wvShowAd.loadUrl(String.format(AppConstants.App_ShownewsUrl, adId));
	}

	public static void openAd(Activity curActivity, String adId) {
		Intent intent = new Intent(curActivity, ShowAdActivity.class);
		intent.putExtra("adId", adId);
		curActivity.startActivity(intent);
	}
}
