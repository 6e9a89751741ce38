/*
 * Shows a web page in a WebView under a title bar, with the URL and title taken from the launching
 * intent's extras. For the tags "learndata" and "ThemeSetting", a right-hand title button opens
 * AttachmentActivity with the same ID and tag. The back key walks the WebView's history before it
 * leaves the activity.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

/**
 * 网页详情：在WebView中打开RequestUrl，标题为TitleName。
 * tag为learndata或ThemeSetting时标题栏右侧显示“附件”，打开AttachmentActivity(ID, tag)。
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		// getExtras is not null-checked, so the activity expects RequestUrl, ID, TitleName and tag
		// to be supplied.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("RequestUrl");
		// getInt returns 0 when ID is absent.
		ID = bundle.getInt("ID");
		tag = bundle.getString("tag");

		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(bundle.getString("TitleName"));

		// 有附件的详情页：学习资料、主题
		if ("learndata".equals(tag) || "ThemeSetting".equals(tag)) {
			ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
			ivTitleBtnText.setText("附件");
			ivTitleBtnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WebViewActivity.this, AttachmentActivity.class);
					intent.putExtra("ID", ID);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}
			});
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a previous page exists, back goes to it; on the first page the default handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
