/*
 * Shows the page named by the "http" extra in a WebView and sets the title from the "dialog"
 * extra: 10 for the registration agreement, 20 for about us.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;

public class WebServiceActivity extends BaseMainActivity {
	private WebView webView;

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_webservice);
		webView = (WebView) findBaseMainViewById(R.id.xieyi);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				webView.loadUrl(url);
				return true;
			}
		});
		Intent intent = getIntent();
		String url = intent.getStringExtra("http");
		// A missing extra gives 0, which falls to default and leaves the title unchanged.
		int titleType = intent.getIntExtra("dialog", 0);
		switch (titleType) {
		case 10:
			setTitle("注册协议");
			break;
		case 20:
			setTitle("关于我们");
			break;
		default:
			break;
		}

		webView.loadUrl(url);
		webView.requestFocus();
	}

}
