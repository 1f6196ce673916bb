/*
 * Shows a web page whose address and title come from the launching Intent. openUrl is the entry
 * point: it packs the "url" and "title" extras and starts this screen, and the back label simply
 * finishes it.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.guoxue.R;

/**
 * 显示网页，标题由调用者给出
 */
public class WeburlActivity extends BaseActivity {

	TextView tvBack, tvTitle;
	WebView wvWeburl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weburl);

		tvBack = findViewById(R.id.tvBack);
		tvTitle = findViewById(R.id.tvTitle);
		wvWeburl = findViewById(R.id.wvWeburl);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle.setText(getIntent().getStringExtra("title"));
		// 页面内的链接仍在本页打开
		wvWeburl.setWebViewClient(new WebViewClient());
		wvWeburl.loadUrl(getIntent().getStringExtra("url"));
	}

	public static void openUrl(Activity curActivity, String url, String title) {
		Intent intent = new Intent(curActivity, WeburlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		curActivity.startActivity(intent);
	}
}
