package com.belmevel.velneza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorisation page from the auth_url extra. When the page goes to the callback
 * address, returns its oauth_verifier to the share screen and finishes.
 */
public class TwitterLogin extends Activity {

	private static final String TAG = "TwitterLogin";
	private static final String CALLBACK_URL = "myapp://oauth";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);

		WebView webView = (WebView) findViewById(R.id.twitterlogin);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				Log.d(TAG, "callback " + url);
				Intent result = new Intent();
				result.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, result);
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getExtras().getString("auth_url"));
	}
}
